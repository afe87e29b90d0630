package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.network.APIConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The moderation reference shown beside a content moderation question: the community guidelines
 * (HTML) and the list of objectionable words, from the module's clientAdditionalProperties.
 */
public class ContentModerationClientPropertyModel implements Parcelable {

    private String communityGuidelines;
    private ArrayList<String> objectionableWords = new ArrayList<>();

    /**
     * Reads the module's clientAdditionalProperties object:
     * {"communityGuidelines":"<p>…</p>","objectionableWords":["word1","word2"]}.
     */
    public static ContentModerationClientPropertyModel parseModdel(JSONObject propertiesObject) {
        ContentModerationClientPropertyModel model = new ContentModerationClientPropertyModel();
        model.communityGuidelines = propertiesObject.optString(APIConstants.COMMUNITY_GUIDELINES);
        JSONArray words = propertiesObject.optJSONArray(APIConstants.OBJECTIONABLE_WORDS);
        for (int i = 0; words != null && i < words.length(); i++) {
            model.objectionableWords.add(words.optString(i));
        }
        return model;
    }

    private ContentModerationClientPropertyModel() {
    }

    public String getCommunityGuidelines() {
        return communityGuidelines;
    }

    public ArrayList<String> getObjectionableWords() {
        return objectionableWords;
    }

    protected ContentModerationClientPropertyModel(Parcel in) {
        communityGuidelines = in.readString();
        objectionableWords = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(communityGuidelines);
        dest.writeStringList(objectionableWords);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentModerationClientPropertyModel> CREATOR = new Creator<ContentModerationClientPropertyModel>() {
        @Override
        public ContentModerationClientPropertyModel createFromParcel(Parcel in) {
            return new ContentModerationClientPropertyModel(in);
        }

        @Override
        public ContentModerationClientPropertyModel[] newArray(int size) {
            return new ContentModerationClientPropertyModel[size];
        }
    };
}

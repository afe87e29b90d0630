package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norrolio.commonslib.utils.AMLog;

/**
 * One piece of question content: its type ("TEXT", "IMAGE", "VIDEO" or an audio file tag), its
 * data (text or URL) and, once downloaded, the local path of the file.
 */
public class TagData implements Parcelable {

    private String type;
    private String data;
    private String imageSavedPath;

    public TagData() {
    }

    public TagData(String type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Reads the JSON that toString writes. Returns null for null or malformed text.
     */
    public static TagData fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, TagData.class);
        } catch (JsonSyntaxException e) {
            AMLog.e(e);
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImageSavedPath() {
        return imageSavedPath;
    }

    public void setImageSavedPath(String imageSavedPath) {
        this.imageSavedPath = imageSavedPath;
    }

    /**
     * The JSON form, e.g. {"type":"IMAGE","data":"a.png"}, which is what the database stores.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    protected TagData(Parcel in) {
        type = in.readString();
        data = in.readString();
        imageSavedPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(data);
        dest.writeString(imageSavedPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TagData> CREATOR = new Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel in) {
            return new TagData(in);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };
}

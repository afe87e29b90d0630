package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A question of a spoken (svar) module: its section title, the section intro text and audio, the
 * question and passage audio, how long the answer is recorded (seconds) and the least speaking
 * time, and whether it is the practice item. Audio files are TagData whose data is the URL and
 * whose imageSavedPath is the downloaded file.
 */
public class SvrCBTModel extends Question {

    private String questionSectionTitle;
    private String preQuestionMessage;
    private ArrayList<TagData> preQuestionPlayFile;
    private ArrayList<TagData> questionPlayFile;
    private ArrayList<TagData> passagePlayFiles;
    private int questionTimeOut;
    private int minSpeakingTime;
    private boolean isTestingQuestion;

    public SvrCBTModel(Question question) {
        super(question);
    }

    /**
     * Reads the svar fields of a pre-load-questions record on top of the parsed question:
     * sectionTitle, sectionDirectionText, sectionDirectionFile, questionPlayFiles and stimulus
     * (arrays of audio URLs), questionTimeOut, minSpeakingTime and isTestingQuestion (0/1).
     */
    public static SvrCBTModel parseData(CustomJsonObject questionObject, Question question) {
        SvrCBTModel svrCBTModel = new SvrCBTModel(question);
        svrCBTModel.questionSectionTitle = questionObject.getString(APIConstants.SECTION_TITLE);
        svrCBTModel.preQuestionMessage = questionObject.getString(APIConstants.SECTION_DIRECTION_TEXT);
        svrCBTModel.preQuestionPlayFile = parsePlayFiles(questionObject.optJSONArray(APIConstants.SECTION_DIRECTION_FILE));
        svrCBTModel.questionPlayFile = parsePlayFiles(questionObject.optJSONArray(APIConstants.QUESTION_PLAY_FILES));
        svrCBTModel.passagePlayFiles = parsePlayFiles(questionObject.optJSONArray(APIConstants.STIMULUS));
        svrCBTModel.questionTimeOut = questionObject.optInt(APIConstants.QUESTION_TIMEOUT);
        svrCBTModel.minSpeakingTime = questionObject.optInt(APIConstants.MIN_SPEAKING_TIME);
        svrCBTModel.isTestingQuestion = questionObject.optInt(APIConstants.IS_TESTING_QUESTION) == 1;
        return svrCBTModel;
    }

    private static ArrayList<TagData> parsePlayFiles(JSONArray files) {
        ArrayList<TagData> playFiles = new ArrayList<>();
        for (int i = 0; files != null && i < files.length(); i++) {
            playFiles.add(new TagData("AUDIO", files.optString(i)));
        }
        return playFiles;
    }

    public String getQuestionSectionTitle() {
        return questionSectionTitle;
    }

    public String getPreQuestionMessage() {
        return preQuestionMessage;
    }

    public ArrayList<TagData> getPreQuestionPlayFile() {
        return preQuestionPlayFile;
    }

    public ArrayList<TagData> getQuestionPlayFile() {
        return questionPlayFile;
    }

    public ArrayList<TagData> getPassagePlayFiles() {
        return passagePlayFiles;
    }

    public int getQuestionTimeOut() {
        return questionTimeOut;
    }

    public int getMinSpeakingTime() {
        return minSpeakingTime;
    }

    public boolean isTestingQuestion() {
        return isTestingQuestion;
    }

    protected SvrCBTModel(Parcel in) {
        super(in);
        questionSectionTitle = in.readString();
        preQuestionMessage = in.readString();
        preQuestionPlayFile = in.createTypedArrayList(TagData.CREATOR);
        questionPlayFile = in.createTypedArrayList(TagData.CREATOR);
        passagePlayFiles = in.createTypedArrayList(TagData.CREATOR);
        questionTimeOut = in.readInt();
        minSpeakingTime = in.readInt();
        isTestingQuestion = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(questionSectionTitle);
        dest.writeString(preQuestionMessage);
        dest.writeTypedList(preQuestionPlayFile);
        dest.writeTypedList(questionPlayFile);
        dest.writeTypedList(passagePlayFiles);
        dest.writeInt(questionTimeOut);
        dest.writeInt(minSpeakingTime);
        dest.writeByte((byte) (isTestingQuestion ? 1 : 0));
    }

    public static final Creator<SvrCBTModel> CREATOR = new Creator<SvrCBTModel>() {
        @Override
        public SvrCBTModel createFromParcel(Parcel in) {
            return new SvrCBTModel(in);
        }

        @Override
        public SvrCBTModel[] newArray(int size) {
            return new SvrCBTModel[size];
        }
    };
}

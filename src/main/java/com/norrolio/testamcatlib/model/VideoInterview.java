/*
 * Models a single video interview question that adds timing, attempt and media settings to the
 * fields inherited from Question. An instance is built in one of two ways: parseQestionDetails
 * copies a Question and then fills the extra fields from JSON, or the protected Parcel constructor
 * restores one. writeToParcel and the Parcel constructor must handle the subclass fields in the
 * same order, after the superclass has handled its own. filePath is never read from JSON; only
 * setFilePath or a Parcel sets it.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * Java model for storing the single rereord video interview type questions
 */

public class VideoInterview extends Question {

    /**
     * Every value here is an int copied from JSON or from a Parcel as it arrives, with no range
     * checks, and each defaults to 0 when the JSON path is skipped.
     */
    private int speakingTime, thinkingTime, minSpeakingTime, isTestingQuestion, reRecordCount;

    private String filePath, url, compressionPreset;
    /**
     * The skip and repeat permissions are kept as raw ints, and isSkipQuestionAllowed and
     * isRepeatQuestionAllowed return those ints rather than booleans, so callers have to compare
     * the values themselves.
     */
    private int skipQuestionAllowed;
    private int repeatQuestionAllowed;
    private int questionFormat;

    /**
     * Delegates to the protected Parcel constructor, so the field order it reads is the one
     * writeToParcel produced.
     */
    public static VideoInterview createFromParcel(Parcel in) {
        return new VideoInterview(in);
    }

    public static VideoInterview[] newArray(int size) {
        return new VideoInterview[size];
    }

    public int getSpeakingTime() {
        return speakingTime;
    }

    public int isSkipQuestionAllowed() {
        return skipQuestionAllowed;
    }

    public int isRepeatQuestionAllowed() {
        return repeatQuestionAllowed;
    }

    public void setSpeakingTime(int speakingTime) {
        this.speakingTime = speakingTime;
    }


    public int getRerecordCount() {
        return reRecordCount;
    }

    public void setRerecordCount(int reRecordCount) {
        this.reRecordCount = reRecordCount;
    }

    public int getThinkingTime() {
        return thinkingTime;
    }

    public String getCompressionPreset() {
        return compressionPreset;
    }

    public void setThinkingTime(int thinkingTime) {
        this.thinkingTime = thinkingTime;
    }

    public int getQuestionFormat() {
        return questionFormat;
    }

    public void setQuestionFormat(int questionFormat) {
        this.questionFormat = questionFormat;
    }

    /**
     * The superclass reads its fields first. The subclass fields then follow in exactly the order
     * writeToParcel writes them, ints and strings interleaved, so reordering either side shifts
     * every later value.
     */
    protected VideoInterview(Parcel in) {
        super(in);
        thinkingTime = in.readInt();
        speakingTime = in.readInt();
        minSpeakingTime = in.readInt();
        isTestingQuestion = in.readInt();
        filePath = in.readString();
        url = in.readString();
        compressionPreset = in.readString();
        repeatQuestionAllowed = in.readInt();
        skipQuestionAllowed = in.readInt();
        reRecordCount = in.readInt();
        questionFormat = in.readInt();
    }

    /**
     * If the JSON is null, the result keeps only the fields copied from the Question, with every
     * int at 0 and every string null.
     */
    public static VideoInterview parseQestionDetails(Question question, CustomJsonObject jsonObject) {
        VideoInterview videoInterview = new VideoInterview(question);
        if (jsonObject == null) {
            return videoInterview;
        }

        CustomJsonObject jsonData = jsonObject;

        // The details may be nested under "questionDetails" or sit at the top level; the nested
        // object is used whenever that key exists.
        if (jsonObject.has("questionDetails")) {
            jsonData = jsonObject.getJSONObject("questionDetails");
        }

        videoInterview.setSpeakingTime(jsonData.getInt("speakingTime"));
        videoInterview.setThinkingTime(jsonData.getInt("thinkingTime"));
        videoInterview.setMinSpeakingTime(jsonData.getInt("minSpeakingTime"));
        videoInterview.setIsTestingQuestion(jsonData.getInt("isTestingQuestion"));
        videoInterview.setCompressionPreset(jsonData.getString("compressionPreset"));
        videoInterview.setQuestionFormat(jsonData.getInt("questionFormat"));
        videoInterview.setRepeatQuestionAllowed(jsonData.getInt("repeatQuestionAllowed"));
        videoInterview.setSkipQuestionAllowed(jsonData.getInt("skipQuestionAllowed"));
        videoInterview.setRerecordCount(jsonData.getInt("reRecordCount"));
        videoInterview.setUrl(jsonData.getString("url"));

        // questionNumber is read from the outer object rather than jsonData, so it is found only
        // at the top level and never inside "questionDetails".
        if(jsonObject.has("questionNumber")){
            videoInterview.setQuestionNumber(jsonObject.getInt("questionNumber"));
        }

        return videoInterview;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only the Question part is taken from the argument; the video fields start at Java defaults
     * until setters or the parser fill them.
     */
    public VideoInterview(Question question) {
        super(question);
    }

    public void setSkipQuestionAllowed(int skipQuestionAllowed) {
        this.skipQuestionAllowed = skipQuestionAllowed;
    }

    public void setRepeatQuestionAllowed(int repeatQuestionAllowed) {
        this.repeatQuestionAllowed = repeatQuestionAllowed;
    }

    public int getMinSpeakingTime() {
        return minSpeakingTime;
    }

    public void setMinSpeakingTime(int minSpeakingTime) {
        this.minSpeakingTime = minSpeakingTime;
    }

    public int getIsTestingQuestion() {
        return isTestingQuestion;
    }

    public void setIsTestingQuestion(int isTestingQuestion) {
        this.isTestingQuestion = isTestingQuestion;
    }

    public void setCompressionPreset(String compressionPreset) {
        this.compressionPreset = compressionPreset;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Writes the subclass fields after the superclass fields, in the same order the Parcel
     * constructor reads them: thinkingTime, speakingTime, minSpeakingTime, isTestingQuestion,
     * filePath, url, compressionPreset, repeatQuestionAllowed, skipQuestionAllowed, reRecordCount,
     * questionFormat.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(thinkingTime);
        dest.writeInt(speakingTime);
        dest.writeInt(minSpeakingTime);
        dest.writeInt(isTestingQuestion);
        dest.writeString(filePath);
        dest.writeString(url);
        dest.writeString(compressionPreset);
        dest.writeInt(repeatQuestionAllowed);
        dest.writeInt(skipQuestionAllowed);
        dest.writeInt(reRecordCount);
        dest.writeInt(questionFormat);
    }
}

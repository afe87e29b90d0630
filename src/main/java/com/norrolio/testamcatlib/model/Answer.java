/*
 * Models one answer submission, which travels between Android components as a Parcelable and goes
 * to a server as JSON. toJson serializes only the @Expose fields. Local bookkeeping such as pid,
 * upload status, retry count, image path, module id and answer numbers is therefore left out of
 * the payload but still crosses parcels. writeToParcel and the Parcel constructor must write and
 * read the same fields in the same order. Each nullable Integer is framed by a presence byte, 0
 * for null and 1 for a value. answerResponse is stored as an Object but crosses a parcel only as a
 * String or null, through getAnswerResponse.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class Answer implements Parcelable {

    @Expose
    private Integer sid;

    @Expose
    private Integer timeTaken;

    @Expose
    private String submitTime;

    /**
     * Stored as an Object so that either a map or a plain value can be kept. Gson serializes it by
     * its runtime type in toJson, while getAnswerResponse and the parcel flatten it to a String.
     */
    @Expose
    private Object answerResponse;

    @Expose
    private Integer questionType;

    @Expose
    private Integer nextLangId;

    @Expose
    private Integer prevLangId;

    @Expose
    private Integer moduleTimeLeft;

    @Expose
    private Integer questionState;


    private String moduleId;

    public static final Creator<Answer> CREATOR = new Creator<Answer>()
    {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    /**
     * Sets only sid and nextLangId, leaving timeTaken, questionType and the other Integer fields
     * null.
     */
    public Answer(Integer sid, int nextLangId) {
        this(sid);
        this.nextLangId = nextLangId;
    }

    /**
     * Reads in exactly the order writeToParcel writes. answerResponse comes back as a String (JSON
     * text when it was a map), not the original object, so after a round trip toJson emits it as a
     * quoted JSON string instead of a nested object.
     */
    protected Answer(Parcel in) {
        // pid is read first and has no presence byte because it is a primitive int.
        pid = in.readInt();
        if (in.readByte() == 0) {
            sid = null;
        } else {
            sid = in.readInt();
        }
        if (in.readByte() == 0) {
            timeTaken = null;
        } else {
            timeTaken = in.readInt();
        }
        submitTime = in.readString();
        answerResponse = in.readString();
        if (in.readByte() == 0) {
            questionType = null;
        } else {
            questionType = in.readInt();
        }
        if (in.readByte() == 0) {
            nextLangId = null;
        } else {
            nextLangId = in.readInt();
        }
        if (in.readByte() == 0) {
            prevLangId = null;
        } else {
            prevLangId = in.readInt();
        }
        if (in.readByte() == 0) {
            moduleTimeLeft = null;
        } else {
            moduleTimeLeft = in.readInt();
        }
        // From here on, Strings and primitives are read directly, because readString/writeString
        // carry null themselves and primitives cannot be null.
        answerProofImagePath = in.readString();
        uploadStatus = in.readInt();
        moduleId = in.readString();
        uploadRetryCount = in.readInt();
        answerNo = in.readInt();
        preloadable = in.readByte() != 0;
        isCompressionFailed = in.readByte() != 0;
        nextAnswerNo = in.readInt();
        if (in.readByte() == 0) {
            questionState = null;
        } else {
            questionState = in.readInt();
        }
        reRecordUseCount = in.readInt();
    }

    public Integer getModuleTimeLeft() {
        return moduleTimeLeft;
    }

    public void setModuleTimeLeft(int moduleTimeLeft) {
        this.moduleTimeLeft = moduleTimeLeft;
    }

    public Integer getNextLangId() {
        return nextLangId;
    }

    public void setNextLangId(int nextLangId) {
        this.nextLangId = nextLangId;
    }

    public Integer getPrevLangId() {
        return prevLangId;
    }

    public void setPrevLangId(int prevLangId) {
        this.prevLangId = prevLangId;
    }

    /**
     * Takes a String response and chains into the Object-based five-argument constructor, then
     * fills the module time and language ids.
     */
    public Answer(Integer sid, int timeTaken, String submitTime, String answerResponse, int questionType, int nextLangId, int prevLangId, int moduleTimeLeft) {
        this(sid, timeTaken, submitTime, answerResponse, questionType);
        this.moduleTimeLeft = moduleTimeLeft;
        this.nextLangId = nextLangId;
        this.prevLangId = prevLangId;
    }

    /**
     * Same result as the String overload; an Object argument that is not statically a String
     * selects this one.
     */
    public Answer(Integer sid, int timeTaken, String submitTime, Object answerResponse, int questionType, int nextLangId, int prevLangId, int moduleTimeLeft) {
        this(sid, timeTaken, submitTime, answerResponse, questionType);
        this.moduleTimeLeft = moduleTimeLeft;
        this.nextLangId = nextLangId;
        this.prevLangId = prevLangId;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * A HashMap is rendered as JSON text through Gson, so a map holding "a" to 1 yields {"a":1}.
     * Any other value goes through string concatenation, so a null response becomes the text
     * "null".
     */
    public String getAnswerResponse() {
        if (answerResponse instanceof HashMap) {
            Gson gson = new Gson();
            return gson.toJson(answerResponse);
        }
        return answerResponse + "";
    }

    public void setAnswerResponse(Object answerResponse) {

        this.answerResponse = answerResponse;
    }

    public Answer(Integer sid) {
        this.sid = sid;
    }

    public Answer(Integer sid, int timeTaken, String submitTime, Object answerResponse, int questionType) {
        this.sid = sid;
        this.timeTaken = timeTaken;
        this.submitTime = submitTime;
        this.answerResponse = answerResponse;
        this.questionType = questionType;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public Answer() {}

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public String toJson()
    {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        String answerJson = gson.toJson(this);

        AMLog.d("Answer JSON Submitted : " + answerJson);

        return answerJson;
    }

    private int pid;

    private String answerProofImagePath;

    private int uploadStatus;

    private int uploadRetryCount = 0; //number of times upload retry is attempted for Answer

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getAnswerProofImagePath() {
        return answerProofImagePath;
    }

    public void setAnswerProofImagePath(String answerProofImagePath) {
        this.answerProofImagePath = answerProofImagePath;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getUploadRetryCount() {
        return uploadRetryCount;
    }

    public void setUploadRetryCount(int uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    private int answerNo; // answer no of a question
    public int getAnswerNo() {
        return answerNo;
    }

    public void setAnswerNo(int answerNo) {
        this.answerNo = answerNo;
    }

    @Override
    public String toString() {
        return "no : " + answerNo + " sid : " + sid + " " + uploadStatus;
    }

    /**
     * Equality depends on sid alone; every other field, including answerNo and uploadStatus, is
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        Answer that = (Answer) obj;
        return this.sid.equals(that.getSid());
    }

    @Override
    public int hashCode() {
        return 3811 + (getSid() == null ? 0 : sid ^ (sid >>> 32));
    }

    private boolean preloadable;

    public boolean isPreloadable() {
        return preloadable;
    }

    public void setPreloadable(boolean preloadable) {
        this.preloadable = preloadable;
    }

    /**
     * Starts true, so a new Answer counts as compression-failed until setCompressionFailed(false)
     * is called. The value is preserved across parcels.
     */
    private boolean isCompressionFailed = true; //flag represents if the compression fined of original image is not possible

    public boolean isCompressionFailed() {
        return isCompressionFailed;
    }

    public void setCompressionFailed(boolean compressionFailed) {
        isCompressionFailed = compressionFailed;
    }

    private int nextAnswerNo; // answer no of a next question

    public int getNextAnswerNo() {
        return nextAnswerNo;
    }

    public void setNextAnswerNo(int nextAnswerNo) {
        this.nextAnswerNo = nextAnswerNo;
    }

    private int reRecordUseCount; // Number of times re record is used in each answer response

    public void setReRecordUseCount(int reRecordUseCount) {
        this.reRecordUseCount = reRecordUseCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable Integer is written as byte 1 followed by the int when present, or byte 0
        // alone when null. For example, sid 42 writes 1 then 42, and a null sid writes only 0.
        dest.writeInt(pid);
        if (sid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sid);
        }
        if (timeTaken == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(timeTaken);
        }
        dest.writeString(submitTime);
        // The null check keeps a missing response null in the parcel. Calling getAnswerResponse on
        // null would produce the text "null".
        dest.writeString(answerResponse == null ? null : getAnswerResponse());
        if (questionType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(questionType);
        }
        if (nextLangId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(nextLangId);
        }
        if (prevLangId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(prevLangId);
        }
        if (moduleTimeLeft == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(moduleTimeLeft);
        }
        dest.writeString(answerProofImagePath);
        dest.writeInt(uploadStatus);
        dest.writeString(moduleId);
        dest.writeInt(uploadRetryCount);
        dest.writeInt(answerNo);
        dest.writeByte((byte) (preloadable ? 1 : 0));
        // The boolean flags are written as one byte each (1 true, 0 false), matching the
        // readByte() != 0 checks in the Parcel constructor.
        dest.writeByte((byte) (isCompressionFailed ? 1 : 0));
        dest.writeInt(nextAnswerNo);
        if (questionState == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(questionState);
        }
        dest.writeInt(reRecordUseCount);
    }

    public int getReRecordUseCount() {
        return reRecordUseCount;
    }

    public Integer getQuestionState() {
        return questionState;
    }

    public void setQuestionState(Integer questionState) {
        this.questionState = questionState;
    }
}

package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A started test the candidate may resume: its amcatId, the candidate's name and email, and the
 * security question to answer; selected marks the one picked in the list.
 */
public class ResumableTest implements Parcelable {

    private String amcatId;
    private String name;
    private String emailId;
    private SecurityQuestion securityQuestion;
    private boolean selected;

    /**
     * Reads the resumableTests array of user/list-resumable-tests: [{"amcatId","name","emailId",
     * "securityQuestion":{"<questionId>":{"en":"…","hi":"…"}}}].
     */
    public static ArrayList<ResumableTest> parseResumableTests(JSONArray testsArray) throws JSONException, CriticalValueInvalidException {
        ArrayList<ResumableTest> tests = new ArrayList<>();
        for (int i = 0; i < testsArray.length(); i++) {
            CustomJsonObject testObject = new CustomJsonObject(testsArray.getJSONObject(i));
            ResumableTest test = new ResumableTest();
            test.amcatId = testObject.getString(APIConstants.AMCAT_ID);
            test.name = testObject.getString(APIConstants.NAME);
            test.emailId = testObject.getString(APIConstants.EMAIL_ID);
            ArrayList<SecurityQuestion> questions = SecurityQuestion.parseSecurityQuestionListApi(
                    testObject.getJSONObject(APIConstants.PARAM_SECURITY_QUESTION));
            if (questions != null && !questions.isEmpty()) {
                test.securityQuestion = questions.get(0);
            }
            tests.add(test);
        }
        return tests;
    }

    private ResumableTest() {
    }

    public String getAmcatId() {
        return amcatId;
    }

    public String getName() {
        return name;
    }

    public String getEmailId() {
        return emailId;
    }

    public SecurityQuestion getSecurityQuestion() {
        return securityQuestion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected ResumableTest(Parcel in) {
        amcatId = in.readString();
        name = in.readString();
        emailId = in.readString();
        securityQuestion = in.readParcelable(SecurityQuestion.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amcatId);
        dest.writeString(name);
        dest.writeString(emailId);
        dest.writeParcelable(securityQuestion, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResumableTest> CREATOR = new Creator<ResumableTest>() {
        @Override
        public ResumableTest createFromParcel(Parcel in) {
            return new ResumableTest(in);
        }

        @Override
        public ResumableTest[] newArray(int size) {
            return new ResumableTest[size];
        }
    };
}

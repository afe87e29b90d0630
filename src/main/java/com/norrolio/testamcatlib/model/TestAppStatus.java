package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.enums.ModuleStatus;

import java.util.ArrayList;

/**
 * The app's saved state between screens and launches, kept as JSON in the shared preference
 * TEST_AMCAT_PREF / PREF_KEY_TEST_APP_STATUS: the login kind and domain, the screen to resume
 * (resumeActivity) and to open at launch (launcherActivity), test flags, the rating, the pause
 * reminder ("duration:trigger" millis) and the resume answer (authInfo).
 */
public class TestAppStatus implements Parcelable {

    private static final String PREF_NAME = "TEST_AMCAT_PREF";
    private static final String PREF_KEY_TEST_APP_STATUS = "PREF_KEY_TEST_APP_STATUS";

    private boolean isSvarIdLogin;
    private String resumeActivity;
    private String launcherActivity;
    private String loginDomain;
    private boolean testStarted;
    private boolean firstStart;
    private boolean nonInitialModule;
    private boolean audioModule;
    private boolean cameraModule;
    private int doScoringStatus;
    private float appRating;
    private String timeNotificationSchedule;
    private String authInfo;
    private String previousModuleId;
    private ModuleStatus previousModuleStatus;
    private String amcatScoreCandidateName;
    private String amcatScoreCandidateId;
    private String amcatScoreCandidateEmail;
    private ArrayList<Integer> tutorialDisplayed = new ArrayList<>();

    public TestAppStatus(boolean isSvarIdLogin, String resumeActivity) {
        this.isSvarIdLogin = isSvarIdLogin;
        this.resumeActivity = resumeActivity;
    }

    /**
     * Reads the JSON that save writes. Returns null for null, empty or malformed text.
     */
    public static TestAppStatus fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, TestAppStatus.class);
        } catch (JsonSyntaxException e) {
            AMLog.e(e);
            return null;
        }
    }

    /**
     * Writes this status as JSON into the preference that fromJson callers read back.
     */
    public void save(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_TEST_APP_STATUS, new Gson().toJson(this)).apply();
    }

    public boolean isSvarIdLogin() {
        return isSvarIdLogin;
    }

    public void setIsSvarIdLogin(boolean isSvarIdLogin) {
        this.isSvarIdLogin = isSvarIdLogin;
    }

    public String getResumeActivity() {
        return resumeActivity;
    }

    public void setResumeActivity(String resumeActivity) {
        this.resumeActivity = resumeActivity;
    }

    public String getLauncherActivity() {
        return launcherActivity;
    }

    public void setLauncherActivity(String launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    public String getLoginDomain() {
        return loginDomain;
    }

    public void setLoginDomain(String loginDomain) {
        this.loginDomain = loginDomain;
    }

    public boolean isTestStarted() {
        return testStarted;
    }

    public void setTestStarted(boolean testStarted) {
        this.testStarted = testStarted;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    public boolean isNonInitialModule() {
        return nonInitialModule;
    }

    public void setNonInitialModule(boolean nonInitialModule) {
        this.nonInitialModule = nonInitialModule;
    }

    public boolean isAudioModule() {
        return audioModule;
    }

    public void setAudioModule(boolean audioModule) {
        this.audioModule = audioModule;
    }

    public void setCameraModule(boolean cameraModule) {
        this.cameraModule = cameraModule;
    }

    public void setDoScoringStatus(int doScoringStatus) {
        this.doScoringStatus = doScoringStatus;
    }

    public float getAppRating() {
        return appRating;
    }

    public void setAppRating(float appRating) {
        this.appRating = appRating;
    }

    public String getTimeNotificationSchedule() {
        return timeNotificationSchedule;
    }

    public void setTimeNotificationSchedule(String timeNotificationSchedule) {
        this.timeNotificationSchedule = timeNotificationSchedule;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getPreviousModuleId() {
        return previousModuleId;
    }

    public ModuleStatus getPreviousModuleStatus() {
        return previousModuleStatus;
    }

    public String getAmcatScoreCandidateName() {
        return amcatScoreCandidateName;
    }

    public void setAmcatScoreCandidateName(String amcatScoreCandidateName) {
        this.amcatScoreCandidateName = amcatScoreCandidateName;
    }

    public String getAmcatScoreCandidateId() {
        return amcatScoreCandidateId;
    }

    public void setAmcatScoreCandidateId(String amcatScoreCandidateId) {
        this.amcatScoreCandidateId = amcatScoreCandidateId;
    }

    public String getAmcatScoreCandidateEmail() {
        return amcatScoreCandidateEmail;
    }

    public void setAmcatScoreCandidateEmail(String amcatScoreCandidateEmail) {
        this.amcatScoreCandidateEmail = amcatScoreCandidateEmail;
    }

    /**
     * Marks the tutorial of this question type as shown.
     */
    public void setTutorialDisplayed(int questionType) {
        if (!tutorialDisplayed.contains(questionType)) {
            tutorialDisplayed.add(questionType);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestAppStatus> CREATOR = new Creator<TestAppStatus>() {
        @Override
        public TestAppStatus createFromParcel(Parcel in) {
            return fromJson(in.readString());
        }

        @Override
        public TestAppStatus[] newArray(int size) {
            return new TestAppStatus[size];
        }
    };
}

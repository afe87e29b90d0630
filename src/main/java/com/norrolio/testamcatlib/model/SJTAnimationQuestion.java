package com.norrolio.testamcatlib.model;

/**
 * One downloaded animated situational-judgement question (module class 2) as stored in
 * sjtQuestionDetailTable; its scenes and characters are stored under the same sid.
 */
public class SJTAnimationQuestion {

    private long pid;
    private int sid;
    private String questionAudio;

    public int getSid() {
        return sid;
    }

    public String getQuestionAudio() {
        return questionAudio;
    }
}

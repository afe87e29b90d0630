package com.norrolio.testamcatlib.model;

/**
 * The state of one question in the question navigator: 1 not attempted, 2 marked for review,
 * 3 answered, -5 skipped.
 */
public class QuestionState {

    private int state;
    private int questionNo;

    public QuestionState(int state, int questionNo) {
        this.state = state;
        this.questionNo = questionNo;
    }

    public int getState() {
        return state;
    }

    public int getQuestionNo() {
        return questionNo;
    }
}

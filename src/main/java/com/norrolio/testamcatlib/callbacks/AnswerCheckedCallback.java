package com.norrolio.testamcatlib.callbacks;

/**
 * Tells the owner of an answer option that it was ticked or unticked.
 */
public interface AnswerCheckedCallback {

    void answerChecked();

    void answerUnchecked();
}

/*
 * Receives taps on a question number and toggles of the question-number view.
 */
package com.norrolio.testamcatlib.callbacks;

public interface QuestionStatesClickListener {
    void onClickOfQuestionNumber(int tag, int sectionImportance);
    void onToggleOfQuestionNoView(boolean toogleState);
}

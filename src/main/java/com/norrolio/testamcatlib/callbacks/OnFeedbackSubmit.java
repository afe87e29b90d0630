package com.norrolio.testamcatlib.callbacks;

/**
 * Text typed into the feedback dialog.
 */
public interface OnFeedbackSubmit {

    void onTextChanged(String text);
}

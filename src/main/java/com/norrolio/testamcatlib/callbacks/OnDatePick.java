package com.norrolio.testamcatlib.callbacks;

/**
 * The date picked in a date dialog, as text.
 */
public interface OnDatePick {

    void setDate(String date);
}

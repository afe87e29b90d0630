package com.norrolio.testamcatlib.callbacks;

/**
 * Whether the candidate has not done a diploma, which decides if the diploma group of the
 * registration form is asked.
 */
public interface DiplomaFlowDeciderCallback {

    void haveDoneDiploma(Boolean isNotDoneDiploma);
}

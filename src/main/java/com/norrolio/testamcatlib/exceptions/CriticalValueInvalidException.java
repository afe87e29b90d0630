package com.norrolio.testamcatlib.exceptions;

/**
 * A value the app cannot do without is missing or invalid in the reply data.
 */
public class CriticalValueInvalidException extends Exception {

    public CriticalValueInvalidException(String message) {
        super(message);
    }
}

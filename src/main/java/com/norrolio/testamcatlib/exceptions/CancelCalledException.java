package com.norrolio.testamcatlib.exceptions;

/**
 * The user cancelled a running transfer.
 */
public class CancelCalledException extends Exception {

    public CancelCalledException(String message) {
        super(message);
    }
}

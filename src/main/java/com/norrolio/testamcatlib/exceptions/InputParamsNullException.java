package com.norrolio.testamcatlib.exceptions;

/**
 * A request parameter or header, or the map of them, is null.
 */
public class InputParamsNullException extends Exception {

    public InputParamsNullException(String message) {
        super(message);
    }
}

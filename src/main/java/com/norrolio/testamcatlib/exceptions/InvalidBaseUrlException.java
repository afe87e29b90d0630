package com.norrolio.testamcatlib.exceptions;

/**
 * The server said (code 1001) that the base URL in use is wrong; its message is this
 * exception's message.
 */
public class InvalidBaseUrlException extends Exception {

    public InvalidBaseUrlException(BaseTestAmcatException cause) {
        super(cause.getMessage(), cause);
    }
}

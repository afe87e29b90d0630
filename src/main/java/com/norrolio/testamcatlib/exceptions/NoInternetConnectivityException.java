package com.norrolio.testamcatlib.exceptions;

/**
 * The device has no network connection, so the request was not sent.
 */
public class NoInternetConnectivityException extends Exception {

    public NoInternetConnectivityException(String message) {
        super(message);
    }
}

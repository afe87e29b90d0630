package com.norrolio.testamcatlib.exceptions;

import com.norrolio.testamcatlib.network.ApiResponse;

/**
 * The server answered with an error; its message is this exception's message.
 */
public class ServerFaultException extends Exception {

    private final ApiResponse apiResponse;

    public ServerFaultException(BaseTestAmcatException cause) {
        super(cause.getMessage(), cause);
        this.apiResponse = cause.getApiResponse();
    }

    /**
     * The server's reply (status, code, message, data).
     */
    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}

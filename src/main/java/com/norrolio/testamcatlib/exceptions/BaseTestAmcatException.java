package com.norrolio.testamcatlib.exceptions;

import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.network.ApiResponse;

import org.json.JSONException;

/**
 * A failed API call: the server's message, its debug message and, when there is one, the reply.
 * Wrapped by ServerFaultException and InvalidBaseUrlException. handleException routes any
 * exception of an API call to the matching ApiExceptionHandlerCallBack method.
 */
public class BaseTestAmcatException extends Exception {

    /**
     * Code of the ApiResponse made for an invalid value in the reply data, as for a fault of the
     * server.
     */
    private static final int CODE_INVALID_DATA = 503;
    /**
     * Code the server sends when the base URL in use is wrong.
     */
    private static final int CODE_INVALID_BASE_URL = 1001;

    private final String debugMessage;
    private final ApiResponse apiResponse;

    public BaseTestAmcatException(String message, String debugMessage) {
        this(message, debugMessage, null);
    }

    public BaseTestAmcatException(String message, String debugMessage, ApiResponse apiResponse) {
        super(message);
        this.debugMessage = debugMessage;
        this.apiResponse = apiResponse;
    }

    ApiResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * NoInternetConnectivityException -> noInterNetConnectivity(message);
     * InputParamsNullException -> inputParamsNull(message);
     * InvalidBaseUrlException -> changeBaseUrl(ApiResponse with code 1001 and the message);
     * ServerFaultException -> serverFault(the reply);
     * CriticalValueInvalidException or JSONException (bad reply data) -> criticalValueInvalid(
     * ApiResponse with code 503 and the message);
     * anything else -> somethingWentWrong(message).
     */
    public static void handleException(ApiExceptionHandlerCallBack callBack, Exception exception) {
        if (exception instanceof NoInternetConnectivityException) {
            callBack.noInterNetConnectivity(exception.getMessage());
        } else if (exception instanceof InputParamsNullException) {
            callBack.inputParamsNull(exception.getMessage());
        } else if (exception instanceof InvalidBaseUrlException) {
            callBack.changeBaseUrl(makeFailureApiResponse(CODE_INVALID_BASE_URL, exception.getMessage()));
        } else if (exception instanceof ServerFaultException) {
            callBack.serverFault(((ServerFaultException) exception).getApiResponse());
        } else if (exception instanceof CriticalValueInvalidException || exception instanceof JSONException) {
            callBack.criticalValueInvalid(makeFailureApiResponse(CODE_INVALID_DATA, exception.getMessage()));
        } else {
            callBack.somethingWentWrong(exception.getMessage());
        }
    }

    /**
     * A failure reply made on the device, with no data.
     */
    public static ApiResponse makeFailureApiResponse(int code, String message) {
        return new ApiResponse("failure", code, null, message);
    }

    @Override
    public String toString() {
        return super.toString() + " (debugMessage: " + debugMessage + ")";
    }
}

package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.network.ApiResponse;

/**
 * What a screen does for each kind of API failure; BaseTestAmcatException.handleException picks
 * the method.
 */
public interface ApiExceptionHandlerCallBack {

    void noInterNetConnectivity(String message);

    void inputParamsNull(String message);

    /**
     * @return true when the screen handled the fault itself
     */
    boolean serverFault(ApiResponse apiResponse);

    void criticalValueInvalid(ApiResponse apiResponse);

    void changeBaseUrl(ApiResponse apiResponse);

    void somethingWentWrong(String message);
}

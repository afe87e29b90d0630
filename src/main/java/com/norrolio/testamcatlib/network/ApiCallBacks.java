/*
 * Adapts the RequestComplete success and failure callbacks into two abstract hooks, onApiSuccess
 * and onApiError, that subclasses implement. Each ResponseObject is turned into an ApiResponse by
 * makeApiResponseFromResponseObject. After the result is decided, each path also passes the
 * request and response to ApiUtil.saveDataOnServer, writes a timestamped line through
 * CommonUtils.writeToFile, and saves a log entry to the database.
 */
package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.InvalidBaseUrlException;
import com.norrolio.testamcatlib.exceptions.ServerFaultException;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiCallBacks implements RequestComplete{

    @Override
    public void requestSuccess(ResponseObject responseObject, RequestParams apiRequestParams) {
        // The subclass hook runs before any logging, so if onApiSuccess throws, the file, server
        // and database records for this response are skipped.
        ApiResponse apiResponse = makeApiResponseFromResponseObject(responseObject);
        onApiSuccess(apiResponse);

        CommonUtils.writeToFile(BaseApplication.getApplication(), "\n" + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") + " : " + apiResponse.toString(), shouldWrite());
        ApiUtil.saveDataOnServer(true,apiRequestParams,apiResponse.toString());
        CommonUtils.saveLogIntoDB(TestAmcatLibApp.getContext(),"API CALL - Request Success","Response: "+apiResponse.toString(),"info","", false,"");
    }

    /**
     * Returns false, so false is the flag passed to every writeToFile call in this class.
     */
    static boolean shouldWrite() {
        return false;
    }

    public abstract void onApiSuccess(ApiResponse response);

    public abstract void onApiError(Exception exception);

    @Override
    public void requestFailed(ResponseObject responseObject, RequestParams apiRequestParams) {
        // The response is passed to saveDataOnServer before the error hook runs, so that call
        // happens even when onApiError throws.
        ApiUtil.saveDataOnServer(false,apiRequestParams,responseObject.toString());
        // 1001: the configured base url is invalid
        if(responseObject.getApiStatusCode() == 1001){
            String message = responseObject.getMessage();
            onApiError(new InvalidBaseUrlException(new BaseTestAmcatException(message, responseObject.getDebugMessage())));
        }else {
            String message = responseObject.getMessage();
            // Only this branch attaches a converted ApiResponse to the exception; the 1001 branch
            // carries just the message and debug message.
            onApiError(new ServerFaultException(new BaseTestAmcatException(message, responseObject.getDebugMessage(), makeApiResponseFromResponseObject(responseObject))));
        }
        CommonUtils.writeToFile(BaseApplication.getApplication(), "\n" + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") + " : Api response Error : " + responseObject.toString(), shouldWrite());
        CommonUtils.saveLogIntoDB(TestAmcatLibApp.getContext(),"API CALL - Request FAILED","Response: "+responseObject.toString(),"info","", false,"");
    }

    /**
     * Data is normalised before the ApiResponse is built: null, or anything whose text form is
     * "null", becomes null; a JSONObject or JSONArray becomes its JSON text; any other type is
     * passed through unchanged. For example, a JSONArray holding 1 and 2 becomes the string [1,2].
     */
    public ApiResponse makeApiResponseFromResponseObject(ResponseObject responseObject) {
        String message = responseObject.getMessage();
        Object data = responseObject.getData();

        // Because We get "null" when data is not present
        if (responseObject.getData() == null || responseObject.getData().toString().equals("null")) {
            data = null;
        } else {
            data = responseObject.getData();
        }

        if (data instanceof JSONObject) {
            data = data.toString();
        } else if (data instanceof JSONArray) {
            data = data.toString();
        }

        return new ApiResponse(responseObject.getApiStatus(), responseObject.getApiStatusCode(), data, message);
    }
}

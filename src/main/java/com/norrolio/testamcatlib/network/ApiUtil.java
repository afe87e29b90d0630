/*
 * Builds signed POST requests for the test APIs (auto-proctoring upload, logout, next question,
 * question preload) and runs them through one shared execution path. Each builder adds its
 * parameter pairs first, then computes a signature over the parameter map, URL and HTTP method
 * with ApiSignature, and attaches it with the auth token as headers. The request is then turned
 * into tagged RequestParams, bound to a Retrofit call from ApiUrlInterface, and handed to
 * executePostRequest. That method checks connectivity and null entries before dispatching through
 * ApiCall.stringRequest, and relays every outcome to the caller's ApiCallBacks.
 */
package com.norrolio.testamcatlib.network;

import android.app.AlertDialog;
import android.content.Context;

import com.norrolio.commonslib.network.ApiCall;
import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.InputParamsNullException;
import com.norrolio.testamcatlib.exceptions.NoInternetConnectivityException;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ApiUtil {
    private static AlertDialog alertDialog;

    /**
     * Creates a new ApiUrlInterface proxy from RequestManager's client on every call, so callers
     * always get a fresh Retrofit service object.
     */
    public static ApiUrlInterface getRetrofitInterface() {
        return RequestManager.getClient().create(ApiUrlInterface.class);
    }

    /**
     * Sends the whole model as one Gson JSON string in the "data" parameter, and executes with the
     * application context rather than the passed context.
     */
    public static void sendAutoProctoringData(final Context context, String amcatId, int moduleId, String authToken, String authSecret, AutoProcApiModel autoProcApiModel, String baseUrl, final ApiCallBacks apiCallBacks) {

        String json = new Gson().toJson(autoProcApiModel);

        AMLog.d("monitor Amcat ID : " + amcatId);
        AMLog.d("monitor Module ID: " + moduleId);
        AMLog.d("monitor Auto Proctoring data Object : " + json);

        ApiParams apiParams = new ApiParams(1, new ApiUrl(context, baseUrl).getURL("URL_AUTO_PROCTURING"));
        // String.valueOf turns a null amcatId into the text "null", so the request still passes
        // the null check in executePostRequest.
        apiParams.addParamPair("amcatId", String.valueOf(amcatId));
        apiParams.addParamPair("data", json);

        //Create Signature
        String signature = ApiSignature.createSignature(authToken, authSecret, apiParams.getParamMap(), apiParams.
                getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("monitor Auto Proctoring screen capture signature key : " + signature);

        // The signature must be computed after the last addParamPair, because it covers only the
        // parameter map present at signing time; headers are not part of it.
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        RequestParams params = apiParams.createRequestParams("AUTO_PROCTORING_TAG");
        Call<ResponseBody> call = getRetrofitInterface().captureAutoProctoring(params.getHeaders(), params.getParameters());
        executePostRequest(context.getApplicationContext(), call, params, apiCallBacks);
    }

    public static void runLogoutApi(final Context context, String amcatId, int exitCode, String baseUrl, final ApiCallBacks apiCallBacks) {
        AMLog.d("monitor : calling logout");
        ApiParams api = new ApiParams(1, new ApiUrl(context, baseUrl).getURL("URL_USER_LOGOUT"));
        // Credentials come from the stored auth details, not from the arguments as in the other
        // builders.
        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(context);

        //Add logout code and amcatId
        api.addParamPair("logoutCode", String.valueOf(exitCode));
        api.addParamPair("amcatId", amcatId);

        // A null token is signed as an empty string, but the header below receives the raw value,
        // so a null token makes checkParamsForNull reject the request and report it through
        // onApiError.
        String signature = ApiSignature.createSignature(authDetails.getApiToken() != null ? authDetails.getApiToken() : "",
                authDetails.getApiSecretKey(), api.getParamMap(), api.getUrl(), Utility.getHttpMethodString(api.getHttpMethod()));
        //Add auth token
        api.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
        api.addHeaderPair("X-Api-Signature", signature);

        RequestParams params = api.createRequestParams("RUN_LOGOUT_TAG");
        Call<ResponseBody> call = getRetrofitInterface().logout(params.getHeaders(), params.getParameters());
        executePostRequest(context, call, params, apiCallBacks);
    }

    public static void runNextQuestionApi(final Context context, String baseUrl, String authToken, String authSecret,
                                          String amcatId, String moduleId, String sid, String answerObject, final ApiCallBacks apiCallBacks, String nextQuestionNumber) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(context, baseUrl).getURL("URL_NEXT_QUESTION"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("sid", sid);
        apiParams.addParamPair("answerObject", answerObject);
        // The optional question number is added before signing, so the signed map contains it only
        // when it is present.
        if (nextQuestionNumber != null)
            apiParams.addParamPair("nextQuestionNumber", nextQuestionNumber);

        //Add auth token
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(authToken, authSecret, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams params = apiParams.createRequestParams("RUN_NEXT_QUESTION_TAG");

        Call<ResponseBody> call = getRetrofitInterface().getNextQuestion(params.getHeaders(), params.getParameters());
        executePostRequest(context, call, params, apiCallBacks);
    }

    /**
     * Only builds and signs the parameters; the caller must create RequestParams and execute the
     * call itself.
     */
    public static ApiParams getAPIParamsForPreloadQuestionAPI(Context context, boolean applyOffset, String baseUrl, String authToken, String authSecret, String amcatId, String moduleId) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(context, baseUrl).getURL("URL_PRE_LOAD"));
        apiParams.addParamPair("amcatId", String.valueOf(amcatId));
        apiParams.addParamPair("moduleId", moduleId);
        // When the flag is false the key is omitted entirely rather than sent as "false".
        if (applyOffset)
            apiParams.addParamPair("applyOffset", "true");

        //Add auth token
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(authToken, authSecret, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod())));

        return apiParams;
    }

    /**
     * Throws on the first entry whose key or value is null; an empty map passes.
     */
    public static void checkParamsForNull(HashMap<String, String> paramsMap) throws InputParamsNullException{
        if(paramsMap==null) throw new InputParamsNullException("ParamMap is null");
        for(Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if(null==entry.getKey()|| null==entry.getValue())
                throw new InputParamsNullException("Param or key is null");
        }
    }

    /**
     * Rejects a null RequestParams, then checks the parameters before the headers, so a null
     * parameter is reported even if the headers are also bad.
     */
    public static void checkParamsForNull(RequestParams requestParams) throws InputParamsNullException {
        if (requestParams == null) throw new InputParamsNullException("ParamMap is null");
        StringBuilder paramsString = new StringBuilder(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
        checkParamsForNull(requestParams.getParameters());
        checkParamsForNull(requestParams.getHeaders());
    }

    /**
     * Produces a timestamped line with the URL, the parameters, then the headers; the null case
     * throws instead of returning the partial text.
     */
    public static String getRequestParamsString(RequestParams requestParams) throws InputParamsNullException{
        StringBuilder paramsString = new StringBuilder("\n" + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
        if(requestParams==null) {
            paramsString.append("request params are null \n");
            throw new InputParamsNullException("ParamMap is null");
        }
        paramsString.append(" :   " ).append("URL: "+ requestParams.getUrl())
                .append(" :   " ).append(getHashmapString(requestParams.getParameters()))
                .append(getHashmapString(requestParams.getHeaders()));
        return paramsString.toString();
    }

    /**
     * Keys and values are joined with no separator between them; for example, {amcatId=42} yields
     * "\nKey: amcatIdValue: 42 , ".
     */
    public static String getHashmapString(HashMap<String, String> paramsMap) throws InputParamsNullException{
        if(paramsMap==null) throw new InputParamsNullException("ParamMap is null");
        StringBuilder paramsString = new StringBuilder("\n");
        for(Map.Entry<String, String> entry: paramsMap.entrySet()) {
            if(null==entry.getKey()|| null==entry.getValue())
                throw new InputParamsNullException("Param or key is null" + "key: "+ entry.getKey() + "Value : " + entry.getValue());
            paramsString.append("Key: "  )
                    .append(entry.getKey())
                    .append("Value: ")
            .append(entry.getValue())
            .append(" , ");
        }
        return paramsString.toString();
    }

    public static void writeApiLogsToFile(Context context, RequestParams requestParams) throws InputParamsNullException {
    }

    /**
     * Steps run in a fixed order: connectivity, then null validation, then dispatch. Each failure
     * reports onApiError exactly once and returns before any network call is made.
     */
    public static void executePostRequest(final Context context, Call<ResponseBody> call, RequestParams requestParams, final ApiCallBacks
            apiCallBacks) {
        /**
         * If there is no Internet Connectivity returns No Internet Exception
         */
        if (!Utility.isConnectingToInternet(context)) {
            apiCallBacks.onApiError(new NoInternetConnectivityException(CommonUtils.findString("internetUnavailable",
                    R.string.internetUnavailable)));
            return;
        }

        try {
            writeApiLogsToFile(context, requestParams);
            // Runs after the logging hook, so a null RequestParams reaches the hook before it is
            // rejected here.
            checkParamsForNull(requestParams);
        } catch (InputParamsNullException e) {
            e.printStackTrace();
            AMLog.e(e);
            apiCallBacks.onApiError(e);
            return;
        }

        // The anonymous callback only forwards to the caller's callbacks, so the caller sees
        // whatever ApiCall reports, unchanged.
        ApiCall.stringRequest(requestParams, call, new ApiCallBacks() {

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                apiCallBacks.onApiSuccess(apiResponse);
            }

            @Override
            public void onApiError(Exception error) {
                apiCallBacks.onApiError(error);
            }
        });
    }

    /**
     * Writes a log row through CommonUtils.saveLogIntoDB with the application context; only the
     * title differs between success and failure, and a null requestParams is logged as "Params:
     * null".
     */
    public static void saveDataOnServer(boolean isApiSuccess, RequestParams requestParams, String response) {
        String params = null;
        if (requestParams != null)
            params = requestParams.toString();
        if (isApiSuccess) {
            CommonUtils.saveLogIntoDB(TestAmcatLibApp.getContext(), "RETROFIT API CALL - SUCCESS",
                    "Params: " + params, "info", "\nResponse: " + response, false, "");
        } else {
            CommonUtils.saveLogIntoDB(TestAmcatLibApp.getContext(), "RETROFIT API CALL - FAILED",
                    "Params: " + params, "info", "\nResponse: " + response, false, "");
        }
    }

    /**
     * Unlike executePostRequest, there are no parameters to validate here, and null is passed to
     * ApiCall.stringRequest in place of RequestParams.
     */
    public static void executeMultipartRequest(final Context context, Call<ResponseBody> call, final ApiCallBacks apiCallBacks) {
        /**
         * If there is no Internet Connectivity returns No Internet Exception
         */
        if (!Utility.isConnectingToInternet(context)) {
            apiCallBacks.onApiError(new NoInternetConnectivityException(CommonUtils.findString("internetUnavailable",
                    R.string.internetUnavailable)));
            return;
        }

        ApiCall.stringRequest(null, call, new ApiCallBacks() {

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                apiCallBacks.onApiSuccess(apiResponse);
            }

            @Override
            public void onApiError(Exception error) {
                apiCallBacks.onApiError(error);
            }
        });
    }

}

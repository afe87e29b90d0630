package com.norrolio.testamcatlib.network;

import android.content.Context;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.ResponseHandler;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the form parameters and files of a FileRequestParams as one multipart/form-data POST
 * through the shared client of RequestManager, and reports the reply to the ApiCallBacks.
 */
public class MultipartRequestHandler {

    private static final MediaType FILE_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private final Context context;
    private final String url;
    private final FileRequestParams fileRequestParams;
    private final boolean isAuthRequired;
    private final ApiCallBacks apiCallBacks;

    /**
     * @param isAuthRequired when true, X-Api-AuthToken and X-Api-Signature are set from the stored
     *                       auth details over the form parameters, the URL and POST
     */
    public MultipartRequestHandler(Context context, String url, FileRequestParams fileRequestParams,
                                   boolean isAuthRequired, ApiCallBacks apiCallBacks) {
        this.context = context;
        this.url = url;
        this.fileRequestParams = fileRequestParams;
        this.isAuthRequired = isAuthRequired;
        this.apiCallBacks = apiCallBacks;
    }

    /**
     * Blocks until the reply is read, so it must not run on the main thread. The callbacks run on
     * this same thread: HTTP 200 goes through ResponseHandler to onApiSuccess, any other code with
     * a JSON body to onApiError (ServerFaultException); a transport failure or a reply that is not
     * JSON reaches onApiError too.
     */
    public void doInBackground() {
        HashMap<String, String> headers = new HashMap<>(fileRequestParams.getHeaders());
        if (isAuthRequired) {
            AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(context);
            headers.put("X-Api-AuthToken", authDetails.getApiToken());
            headers.put("X-Api-Signature", ApiSignature.createSignature(authDetails.getApiToken(),
                    authDetails.getApiSecretKey(), fileRequestParams.getParameters(), url, "POST"));
        }

        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : fileRequestParams.getParameters().entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, String> filePart : fileRequestParams.getFiles().entrySet()) {
            File file = new File(filePart.getValue());
            body.addFormDataPart(filePart.getKey(), file.getName(), RequestBody.create(file, FILE_MEDIA_TYPE));
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(body.build())
                .build();

        String responseBody;
        int httpCode;
        try (Response response = RequestManager.getHttpClient().newCall(request).execute()) {
            httpCode = response.code();
            responseBody = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            AMLog.e(e);
            apiCallBacks.onApiError(e);
            return;
        }
        AMLog.d("Multipart upload reply " + httpCode + ": " + responseBody);

        if (httpCode == 200) {
            ResponseHandler.handleSuccessResponse(responseBody, apiCallBacks, ResponseHandler.ApiType.AM_API, fileRequestParams);
        } else {
            try {
                ResponseHandler.handleFailureResponse(httpCode, new JSONObject(responseBody), apiCallBacks,
                        ResponseHandler.ApiType.AM_API, fileRequestParams);
            } catch (JSONException e) {
                AMLog.e(e);
                apiCallBacks.onApiError(e);
            }
        }
    }
}

package com.norrolio.commonslib.network;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Turns a reply body of the backend into a ResponseObject and reports it to RequestComplete.
 *
 * The body is the envelope {"status":s,"code":i,"message":s,"debugMessage":s?,"data":any?}. A
 * "data" object or array is passed on as its JSON text, any other value as it is (String,
 * Boolean, Integer, ..., JSONObject.NULL for null); a missing "data" gives null.
 */
public class ResponseHandler {

	/**
	 * Which envelope the reply uses.
	 */
	public enum ApiType {
		/** The test backend's envelope described above. */
		AM_API
	}

	private static final String KEY_STATUS = "status";
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_DEBUG_MESSAGE = "debugMessage";
	private static final String KEY_DATA = "data";

	/**
	 * For a reply with HTTP 200. A body that is not JSON is reported as a failure with code 6001,
	 * as ConnectNetwork does.
	 */
	public static void handleSuccessResponse(String body, RequestComplete requestComplete, ApiType apiType,
			RequestParams requestParams) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(body);
		} catch (JSONException e) {
			AMLog.e(e);
			requestComplete.requestFailed(new ResponseObject(200, 6001, "Something went wrong. please try again later.",
					"error", "Response isn't json", body), requestParams);
			return;
		}
		requestComplete.requestSuccess(makeResponseObject(200, jsonObject, apiType), requestParams);
	}

	/**
	 * For a reply with any other HTTP code whose error body was parsed into jsonObject.
	 */
	public static void handleFailureResponse(Response<ResponseBody> response, JSONObject jsonObject,
			RequestComplete requestComplete, ApiType apiType, RequestParams requestParams) {
		handleFailureResponse(response.code(), jsonObject, requestComplete, apiType, requestParams);
	}

	/**
	 * The same for a reply read without Retrofit.
	 */
	public static void handleFailureResponse(int httpCode, JSONObject jsonObject, RequestComplete requestComplete,
			ApiType apiType, RequestParams requestParams) {
		requestComplete.requestFailed(makeResponseObject(httpCode, jsonObject, apiType), requestParams);
	}

	/**
	 * A missing "code" takes the HTTP code.
	 */
	private static ResponseObject makeResponseObject(int httpCode, JSONObject jsonObject, ApiType apiType) {
		AMLog.d(apiType + " response: " + jsonObject);
		Object data = jsonObject.opt(KEY_DATA);
		if (data instanceof JSONObject || data instanceof JSONArray) {
			data = data.toString();
		}
		return new ResponseObject(httpCode,
				jsonObject.optInt(KEY_CODE, httpCode),
				jsonObject.optString(KEY_MESSAGE, null),
				jsonObject.optString(KEY_STATUS, null),
				jsonObject.optString(KEY_DEBUG_MESSAGE, null),
				data);
	}
}

package com.norrolio.commonslib.network;

import java.net.HttpURLConnection;

import android.content.Intent;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCall {

	private static final String API_KEY_FORCE_UPDATE = "forceUpdate";
	private static final String API_KEY_DATA = "data";

	public final static String EXTRA_FORCE_UPDATE_INFO = "EXTRA_FORCE_UPDATE_INFO";

	public static Call<ResponseBody> stringRequest(final RequestParams requestParam, Call<ResponseBody> call,
			final RequestComplete requestComplete) {
		if (call != null) {
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					String body = null;
					try {
						// Only an exact 200 counts as success; every other code, including other
						// 2xx, goes to handleError.
						if (response.code() == HttpURLConnection.HTTP_OK) {
							body = response.body().string();
							ResponseHandler.handleSuccessResponse(body,
									requestComplete,
									ResponseHandler.ApiType.AM_API,
									requestParam);
						} else {
							handleError(response, requestComplete, requestParam);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (response.code() == HttpURLConnection.HTTP_OK && body == null) {
							ResponseHandler.handleFailureResponse(response,
									new JSONObject(),
									requestComplete,
									ResponseHandler.ApiType.AM_API,
									requestParam);
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// A network failure or timeout reaches the failure callback with no HTTP code.
					AMLog.e(t.getMessage());
					requestComplete.requestFailed(new ResponseObject(0, 0, "Please check your network connection.",
							"error", t.getMessage(), null), requestParam);
				}
			});
		} else {
			AMLog.e("API trace: StringRequest is NULL!!");
		}

		// The same call is returned, null included.
		return call;
	}

	private static void handleError(Response<ResponseBody> response, RequestComplete requestComplete,
			RequestParams requestParams) {
		JSONObject jsonObject = null;
		try {
			// With no error body, the failure callback gets an empty JSON object.
			if (response != null && response.errorBody() != null) {
				String errorBody = response.errorBody().string();
				// A non-JSON error body throws here and ends in the catch, which reports the failure.
				jsonObject = new JSONObject(errorBody);
				String result = checkForceUpdate(jsonObject);
				if (result != null) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_FORCE_UPDATE_INFO, result);
					// If the application handles the force update, requestComplete gets no
					// callback at all.
					if (!BaseApplication.getApplication().handleForceUpdate(intent)) {
						ResponseHandler.handleFailureResponse(response,
								jsonObject,
								requestComplete,
								ResponseHandler.ApiType.AM_API,
								requestParams);
					}
				} else {
					ResponseHandler.handleFailureResponse(response,
							jsonObject,
							requestComplete,
							ResponseHandler.ApiType.AM_API,
							requestParams);
				}
			} else {
				jsonObject = new JSONObject();
				ResponseHandler.handleFailureResponse(response,
						jsonObject,
						requestComplete,
						ResponseHandler.ApiType.AM_API,
						requestParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (jsonObject == null) {
				ResponseHandler.handleFailureResponse(response,
						new JSONObject(),
						requestComplete,
						ResponseHandler.ApiType.AM_API,
						requestParams);
			}
		}
	}

	/**
	 * Returns "data" only when "forceUpdate" is a positive int, e.g. {"forceUpdate":1,"data":"x"}
	 * gives "x"; 0 or a non-numeric value gives null.
	 */
	private static String checkForceUpdate(JSONObject response) {
		if (response != null) {
			try {
				AMLog.d("Force" + response);
				if (response.has(API_KEY_FORCE_UPDATE)) {
					int forceUpdate = response.optInt(API_KEY_FORCE_UPDATE, 0);
					if (forceUpdate > 0) {
						return response.optString(API_KEY_DATA, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}

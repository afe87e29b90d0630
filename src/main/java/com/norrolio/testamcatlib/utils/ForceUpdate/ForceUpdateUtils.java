package com.norrolio.testamcatlib.utils.ForceUpdate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.BuildConfig;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which app version is the oldest still allowed (reply data
 * {"version": lowest allowed version code, "url": store page}) and, when this build is older,
 * blocks the screen with a dialog whose button opens the store.
 */
public class ForceUpdateUtils {

    /**
     * May be called off the main thread; the progress dialog, if given, is dismissed once the
     * server has answered.
     */
    public static void showForceUpdateIfRequired(final AppCompatActivity activity, String locale, final Dialog progressDialog) {
        ApiParams apiParams = new ApiParams(0, new ApiUrl(activity, locale).getURL("URL_FORCE_UPDATE"));
        RequestParams requestParams = apiParams.createRequestParams("FORCE_UPDATE_TAG");
        ApiUtil.executePostRequest(activity.getApplicationContext(), ApiUtil.getRetrofitInterface().forceUpdate(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(final ApiResponse response) {
                activity.runOnUiThread(() -> {
                    dismiss(activity, progressDialog);
                    String storeUrl = getStoreUrlIfUpdateRequired(activity, response);
                    if (storeUrl != null && !activity.isFinishing()) {
                        showUpdateDialog(activity, storeUrl);
                    }
                });
            }

            @Override
            public void onApiError(Exception exception) {
                AMLog.e(exception);
                activity.runOnUiThread(() -> dismiss(activity, progressDialog));
            }
        });
    }

    /**
     * The store address when this build is older than the server allows, otherwise null.
     */
    private static String getStoreUrlIfUpdateRequired(AppCompatActivity activity, ApiResponse response) {
        if (response.getData() == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(String.valueOf(response.getData()));
            if (BuildConfig.VERSION_CODE >= data.optLong(APIConstants.VERSION, 0)) {
                return null;
            }
            String url = data.optString(APIConstants.URL, "");
            return TextUtils.isEmpty(url) ? "market://details?id=" + activity.getPackageName() : url;
        } catch (JSONException e) {
            AMLog.e(e);
            return null;
        }
    }

    private static void showUpdateDialog(final AppCompatActivity activity, final String storeUrl) {
        // Not cancelable and not dismissed by its button: the app cannot be used until updated.
        TestUtil.showAlertDialog(activity,
                CommonUtils.findString("force_update_title", R.string.force_update_title),
                CommonUtils.findString("force_update_message", R.string.force_update_message),
                CommonUtils.findString("force_update_button", R.string.force_update_button),
                true, false, false, view -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                    } catch (ActivityNotFoundException e) {
                        AMLog.e(e);
                    }
                });
    }

    private static void dismiss(AppCompatActivity activity, Dialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }
}

package com.norrolio.testamcatlib.utils;

import android.content.Context;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.testamcatlib.callbacks.SpeedTestCallback;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiUrl;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Measures download speed by fetching a speaker-test file of the backend, then hands both speeds
 * to the callback. Runs after UploadSpeedTest, which passes its result on.
 */
public class DownloadSpeedTest extends BackgroundTaskExecutor<Void, Void, String> {

    /** The speaker-test file whose download is timed. */
    static final String SPEED_TEST_FILE = "speed-test.wav";

    private final SpeedTestCallback callback;
    private final String uploadSpeed;
    private final Context contextRef;
    private final Boolean isSvar;
    private final String amcatId;

    public DownloadSpeedTest(SpeedTestCallback callback, String uploadSpeed, Context contextRef, Boolean isSvar, String amcatId) {
        this.callback = callback;
        this.uploadSpeed = uploadSpeed;
        this.contextRef = contextRef;
        this.isSvar = isSvar;
        this.amcatId = amcatId;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(contextRef, "PREF_KEY_TEST_APP_STATUS"));
            String url = new ApiUrl(contextRef, testAppStatus.getLoginDomain()).getURL("URL_SVAR_CLARITY_AUDIO") + SPEED_TEST_FILE;
            long startTime = System.currentTimeMillis();
            try (Response response = RequestManager.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                double sizeInKB = (body == null ? 0 : body.bytes().length) / 1024.0;
                CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test doInBackground", "info",
                        "HTTP " + response.code() + " FILE SIZE: " + sizeInKB, isSvar, amcatId);
                // Only a file that arrived is timed.
                return response.isSuccessful() ? CommonUtils.calculateInternetSpeed(startTime, sizeInKB) : null;
            }
        } catch (Exception e) {
            // Like the upload test, a failure is only logged and gives no speed.
            CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test doInBackground EXCEPTION", "info", e.getMessage(), isSvar, amcatId);
            AMLog.d("Exception: == " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String downloadSpeed) {
        super.onPostExecute(downloadSpeed);
        CommonUtils.saveLogIntoDB(contextRef, "InternetSpeedTest", "Internet Speed", "info", "Download Internet Speed: " + downloadSpeed, isSvar, amcatId);
        if (callback != null) {
            callback.getInternetSpeed(uploadSpeed, downloadSpeed);
        }
    }
}

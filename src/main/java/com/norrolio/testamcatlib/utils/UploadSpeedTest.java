/*
 * Measures upload speed by sending a generated digit file as a multipart request, then passes the
 * result on to a download speed test. doInBackground reads the stored test app status to get the
 * login domain, builds the request parameters, records the start time and runs the upload through
 * startUpload. Upload errors reported to apiCallBacks and exceptions caught in doInBackground both
 * set uploadFailed. onPostExecute then works out the speed from startTime and the file size, logs
 * it, deletes the sample file and starts DownloadSpeedTest with that speed, which may be null.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.testamcatlib.callbacks.SpeedTestCallback;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class UploadSpeedTest extends BackgroundTaskExecutor<Void, Void, String> {

    private Context contextRef;
    /**
     * The sample file lives in the app's internal files directory and is reused if it already
     * exists when the upload starts.
     */
    private File path, file;
    /**
     * Taken just before startUpload and passed with the file size to calculateInternetSpeed once
     * onPostExecute runs.
     */
    private long startTime;
    private final SpeedTestCallback callback;
    private String amcatId;
    private Boolean isSvar;
    /**
     * Volatile because onApiError may set it on a different thread from the one that reads it in
     * onPostExecute.
     */
    private volatile boolean uploadFailed;

    public UploadSpeedTest(Context contextRef, SpeedTestCallback callback, String amcatId, Boolean isSvar) {
        this.contextRef = contextRef;
        this.isSvar = isSvar;
        this.amcatId = amcatId;
        this.callback = callback;
        path = contextRef.getFilesDir();
        file = new File(path, "pdffile.txt");
    }

    @Override
    protected String doInBackground(Void... params) {
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(contextRef, "PREF_KEY_TEST_APP_STATUS"));
        try {
            ApiParams mParams = new ApiParams(1, new ApiUrl(contextRef, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"));
            // The header and parameter maps built here are passed into the multipart request in
            // startUpload, together with the file entry.
            mParams.addParamPair("shouldAnalyze", "");
            mParams.addParamPair("fieldName", "avTesting");
            mParams.addParamPair("fileType", "pdf");

            AMLog.d("Start time: == " + System.currentTimeMillis());
            startTime = System.currentTimeMillis();
            startUpload(mParams);
        } catch (Exception e) {
            // Failures are logged and flagged, so onPostExecute reports no upload speed.
            uploadFailed = true;
            CommonUtils.saveLogIntoDB(contextRef, "UploadSpeedTest", "Upload speed test doInBackground EXCEPTION", "info", e.getMessage(), isSvar, amcatId);
            AMLog.d("Exception: == " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        AMLog.d("End time: == " + System.currentTimeMillis());
        // File.length() is 0 when the file is missing, so a run where writing failed logs size 0.
        // With the generated sample, 4,335,000 bytes gives about 4233.4 KB.
        double sizeInKB = Double.parseDouble(String.valueOf(file.length() / 1024.0));
        CommonUtils.saveLogIntoDB(contextRef, "UploadSpeedTest", "Upload speed test onPostExecute", "info", "FILE SIZE: " + sizeInKB, isSvar, amcatId);
        AMLog.d("File size == " + sizeInKB);
        // A failed upload leaves speed null, and that null is still logged and handed to
        // DownloadSpeedTest.
        String speed = uploadFailed ? null : CommonUtils.calculateInternetSpeed(startTime, sizeInKB);
        CommonUtils.saveLogIntoDB(contextRef, "InternetSpeedTest", "Internet Speed", "info", "Upload Internet Speed: " + speed, isSvar, amcatId);
        // Runs after the size is read, so the logged size still reflects the uploaded file.
        CommonUtils.deleteTemporaryFiles(file.getPath());
        CommonUtils.saveLogIntoDB(contextRef, "UploadSpeedTest", "Upload speed test onPostExecute", "info", "DELETED TEMP FILE", isSvar, amcatId);
        DownloadSpeedTest downloadSpeedTest = new DownloadSpeedTest(callback, speed, contextRef, isSvar, amcatId);
        downloadSpeedTest.executeAsyncBgTask();
    }

    private void startUpload(ApiParams mParams) {
        HashMap<String, String> map = new HashMap<>();
        // The file is written only when absent, so a leftover from an earlier run is uploaded
        // unchanged.
        if (!file.exists()) writeToFile(contextRef);
        // The key matches the fieldName parameter set in doInBackground.
        map.put("avTesting", file.getAbsolutePath());
        FileRequestParams upload_params = new FileRequestParams(1, new ApiUrl(contextRef, TestAppStatus.fromJson(PrefUtil.readString(contextRef, "PREF_KEY_TEST_APP_STATUS")).getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"), mParams.getHeaderMap(), mParams.getParamMap(), map, "upload testing video.");
        MultipartRequestHandler handler = new MultipartRequestHandler(contextRef, new ApiUrl(contextRef, TestAppStatus.fromJson(PrefUtil.readString(contextRef, "PREF_KEY_TEST_APP_STATUS")).getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"), upload_params, true, apiCallBacks);
        CommonUtils.saveLogIntoDB(contextRef, "SpeedTest: startUpload():  Uploading start for testing speed: ", " ", "info", "", isSvar, amcatId);
        // A plain method call on this task's background thread, not a separately executed task.
        handler.doInBackground();
    }

    // Writes a dummy payload of repeated digits used as the upload sample
    private void writeToFile(Context ctx) {
        StringBuilder data = new StringBuilder();
        String str = "";
        // Appending 0 through 999 gives a 2,890-character string: 10 one-digit, 90 two-digit and
        // 900 three-digit numbers.
        for (int i = 0; i < 1000; i++) {
            str = str + i;
        }
        // Repeating it 1500 times gives 4,335,000 characters; each pass builds a new StringBuilder
        // from all the text so far.
        for (int j = 0; j < 1500; j++)
            data = new StringBuilder(data + str);

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // Android's default charset is UTF-8, so each digit becomes one byte.
                fOut.write(data.toString().getBytes());
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            // A write failure is only logged; the upload still goes ahead with whatever file
            // exists.
            AMLog.d("File write failed: " + e.toString());
        }
    }

    /**
     * Success changes nothing; only errors affect the outcome, through uploadFailed.
     */
    private ApiCallBacks apiCallBacks = new ApiCallBacks() {
        @Override
        public void onApiSuccess(ApiResponse response) {

        }

        @Override
        public void onApiError(Exception error) {
            uploadFailed = true;
            AMLog.d("Upload failed: " + error);
        }
    };

}

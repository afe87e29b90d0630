package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

/**
 * Base of the screens of a running test. While offFocusFlag is 1 and off-focus proctoring is on,
 * leaving the screen stores the moment in the DeviceOrientation preferences
 * ("offFocusStartTime"); coming back reports the interval (checkAutoProcOffFocusStatus). It also
 * owns the is-alive ping handler (message 2 every 60 s, posted by the subclasses).
 */
public abstract class MonitorOffFocusStatusActivity extends AmcatBaseActivity {

    public Handler aliveHandler;
    public CandidateDetails candidateDetails;
    public ProctoringDetail proctoringDetail;
    public Intent imageCaptureIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageCaptureIntent = new Intent(this, ImageCaptureService.class);
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        candidateDetails = getIntent().getParcelableExtra("EXTRA_CANDIDATE_DETAILS");
        if (candidateDetails == null) {
            candidateDetails = UserDatabaseHelper.fetchCandidateDetails(getApplicationContext());
        }
        proctoringDetail = getIntent().getParcelableExtra("EXTRA_PROCTURING_DETAILS");
        if (proctoringDetail == null) {
            proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
        }
    }

    /**
     * Message 2 pings is-alive with the module time left from the resume status.
     */
    public void initialiseHandler() {
        aliveHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2 && authDetail != null && testAppStatus != null) {
                    runIsAliveApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), getAmcatId(),
                            String.valueOf(resumeStatus != null ? resumeStatus.getModuleTimeLeft() : 0), testAppStatus.getLoginDomain());
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * The reply is only logged.
     */
    public void runIsAliveApi(String apiToken, String apiSecretKey, String amcatId, String moduleTimeLeft, String loginDomain) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_IS_ALIVE"));
        apiParams.addParamPair(APIConstants.AMCAT_ID, amcatId);
        apiParams.addParamPair(APIConstants.MODULE_TIME_LEFT, moduleTimeLeft);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));
        RequestParams requestParams = apiParams.createRequestParams("RUN_IS_ALIVE_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), ApiUtil.getRetrofitInterface().isAlive(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("is alive : " + apiResponse.getData());
            }
        });
    }

    /**
     * Monitoring is on once the test has started (test status 1) and off-focus proctoring is set.
     */
    public boolean isOffFocusActivated(ResumeStatus resumeStatus) {
        return proctoringDetail != null && proctoringDetail.isOffFocus() && resumeStatus != null
                && resumeStatus.getTestStatus() != null && resumeStatus.getTestStatus().getStatus() == 1;
    }

    /**
     * Switches the app locale and starts the named screen again; trigger goes in as "default".
     */
    public void changeAppLanguage(String languageCode, int trigger, String className, boolean isByUser) {
        TestUtil.changeLocaleLanguageConversion(this, languageCode, getAmcatId(), isSvarIdLogin(), isByUser);
        relaunch(className, trigger);
    }

    public void getInternetSpeed(String uploadInternetSpeed, String downloadInternetSpeed) {
        CommonUtils.saveLogIntoDB(getApplicationContext(), "InternetSpeedTest", "Internet Speed", "info",
                "Download Internet Speed: " + downloadInternetSpeed + " Upload Internet Speed: " + uploadInternetSpeed, isSvarIdLogin(), getAmcatId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAutoProcOffFocusStatus();
    }

    /**
     * The first leave is kept: a start time already stored is not moved.
     */
    @Override
    protected void onPause() {
        if (offFocusFlag == 1 && isOffFocusActivated(resumeStatus)) {
            SharedPreferences preferences = getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
            if (preferences.getLong("offFocusStartTime", 0) == 0) {
                preferences.edit().putLong("offFocusStartTime", System.currentTimeMillis()).apply();
                AMLog.d("monitor : off focus started");
            }
        }
        super.onPause();
    }
}

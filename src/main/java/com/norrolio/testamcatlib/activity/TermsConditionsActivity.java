package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.SearchAmcatFragment;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * First screen after login: the terms to accept, then either a new test (registration) or, when
 * the candidate has tests to resume, the list to pick one from (its security question comes
 * next). svar logins go straight to registration.
 */
public class TermsConditionsActivity extends AmcatBaseActivity {

    private android.app.Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_terms_conditions);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_termsCondition", R.string.title_activity_termsCondition), false, false, true);
        menuActionEnable(false, true, false, false);
        offFocusFlag = 0;
        askForAllPermissions();
        String termsText = configEntity != null && configEntity.getDisclaimerText() != null ? configEntity.getDisclaimerText() : "";
        showFragment(TermsConditionFragment.newInstance(termsText, "ACTION_CONDITIONS_ACCEPTED"));
    }

    private void showFragment(android.app.Fragment fragment) {
        android.app.Fragment oldFragment = currentFragment;
        currentFragment = fragment;
        bindFragment(currentFragment, oldFragment);
    }

    @Override
    public void onActionPerformed(Intent intent) {
        switch (intent.getAction()) {
            case "ACTION_CONDITIONS_ACCEPTED":
                if (isSvarIdLogin()) {
                    startRegistration();
                } else {
                    runListResumableTestsApi();
                }
                break;
            case "ACTION_START_NEW_TEST":
                startRegistration();
                break;
            case "ACTION_SEARCH_SHOW_QUESTION":
                ResumableTest resumableTest = intent.getParcelableExtra("EXTRA_SELECTED_RESUMABLE_TEST");
                // Kept for SecurityQuestionSubmitActivity when it is started again without the extra.
                CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "EXTRA_RESUMABLE_TEST_SECURITY_QUESTION",
                        new Gson().toJson(resumableTest));
                startNext(SecurityQuestionSubmitActivity.class, resumableTest);
                break;
            default:
                super.onActionPerformed(intent);
                break;
        }
    }

    /**
     * No resumable test goes on to registration; otherwise the list is shown.
     */
    private void runListResumableTestsApi() {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_LIST_RESUMABLE_TESTS"));
        apiParams.addParamPair(APIConstants.AMCAT_ID, getAmcatId() != null ? getAmcatId() : "");
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));
        RequestParams requestParams = apiParams.createRequestParams("RUN_LIST_RESUMABLE_TESTS_TAG");
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().listResumableTests(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                BaseTestAmcatException.handleException(TermsConditionsActivity.this, e);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                try {
                    CustomJsonObject data = new CustomJsonObject((String) apiResponse.getData());
                    ArrayList<ResumableTest> resumableTests = data.getJSONArray("resumableTests") == null ? new ArrayList<ResumableTest>()
                            : ResumableTest.parseResumableTests(data.getJSONArray("resumableTests"));
                    if (resumableTests.isEmpty()) {
                        startRegistration();
                    } else {
                        showFragment(SearchAmcatFragment.newInstance(resumableTests));
                    }
                } catch (JSONException | CriticalValueInvalidException e) {
                    onApiError(e);
                }
            }
        });
    }

    private void startRegistration() {
        startNext(RegistrationActivity.class, null);
    }

    private void startNext(Class<?> nextActivity, ResumableTest resumableTest) {
        testAppStatus.setResumeActivity(nextActivity.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, nextActivity);
        if (resumableTest != null) {
            intent.putExtra("EXTRA_RESUMABLE_TEST_SECURITY_QUESTION", resumableTest);
        }
        startActivity(intent);
        finish();
    }
}

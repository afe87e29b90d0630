/*
 * Shows a pager of video interview instruction slides and, when configured, overlays a consent
 * panel whose acceptance is posted to the server. onCreate first reads the launching intent
 * through extractParcelledData. It then picks two or four slides from the audio-module flag in
 * testAppStatus and wires the skip and proceed buttons, which both lead to goToNextActivity. The
 * consent panel is made visible only when the configuration enables AI scoring and requires
 * consent, and the askedAIConsent value read at start is not "true". Its proceed label calls
 * runAIConsentAPI, whose true response hides the panel and stores the flag. goToNextActivity
 * stores portrait orientation and a resume point, starts QuestionActivity and finishes this
 * activity.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.fragments.InstructionSlideFirstFragment;
import com.norrolio.testamcatlib.fragments.InstructionSlideFourthFragment;
import com.norrolio.testamcatlib.fragments.InstructionSlideThirdFragment;
import com.norrolio.testamcatlib.fragments.questiontype.InstructionSlideFifthFragment;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.ResponseBody;

import retrofit2.Call;

/*
    This activity shows the video interview instruction slides:
    1.  Without the audio module there are 4 slides:
        InstructionSlideFirstFragment, InstructionSlideThirdFragment,
        InstructionSlideFourthFragment and InstructionSlideFifthFragment.

    2.  With the audio module there are 2 slides:
        InstructionSlideFourthFragment and InstructionSlideFifthFragment.

    It also captures the user's consent for AI data analytics:
        1. A mandatory checkbox accepting the terms shown in the web view.
        2. An optional checkbox whose state is sent as the consent value.

    The consent popup is shown only if AI scoring is enabled in the configuration, the configuration
    asks for consent and the consent has not been asked already. The terms text comes from the
    configuration's AI score consent text.

 * An activity that shows instructions related to the Video Interview Test.
 *
 */
public class VideoInterviewInstructionSlidesActivity extends MonitorOffFocusStatusActivity {

    /**
     * Candidate id taken from userDetails in extractParcelledData and sent as the amcatId
     * parameter of the consent request.
     */
    private String amcatId;
    /**
     * When true the pager holds two slides instead of four; set from testAppStatus in onCreate and
     * read by the page listener and by MyPagerAdapter.
     */
    private boolean checkForAudioModule;
    private Button skipButton;
    private Button proceedBtn;
    /**
     * Module id from the intent extra, or else derived from moduleInfo or resumeStatus; forwarded
     * to QuestionActivity and sent with the consent request.
     */
    private String moduleId;
    private ModuleInfo moduleInfo;
    /**
     * Must be checked before the consent panel's proceed label sends anything; its own state is
     * never sent.
     */
    private CheckBox mandtryCheckBox;
    /**
     * Optional checkbox whose state becomes the consent value: checked sends 1, unchecked sends 0.
     */
    private CheckBox checkBox;
    private WebView webView;
    /**
     * Consent panel container; it is hidden again only after the server answers true.
     */
    private ConstraintLayout dialogTC;

    public VideoInterviewInstructionSlidesActivity() {
        this.checkForAudioModule = false;
    }

    private void changeToolbarTitle(String title) {
        setupToolbar(R.id.toolbarStartTest, title, false, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_video_interview_instruction_slides);
        // The audio flag must be set before the adapter is attached below, because getCount and
        // getItem read it to size and fill the pager.
        checkForAudioModule = testAppStatus.isAudioModule();
        menuActionEnable(true, true, false, false);

        changeToolbarTitle(CommonUtils.findString("instructions_fragment", R.string.instructions_fragment));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AMLog.d("Page == " + position);
                // The last slide shows the proceed button instead of skip
                if (position == 3 || (position == 1 && checkForAudioModule)) {
                    // Example: without audio, selecting index 3 shows proceed; with audio, index 1
                    // does. Proceed is re-enabled here because its click handler disables it.
                    proceedBtn.setEnabled(true);
                    skipButton.setVisibility(View.INVISIBLE);
                    proceedBtn.setVisibility(View.VISIBLE);

                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    proceedBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        CustomTextView tvCandidateConsent = (CustomTextView) findViewById(R.id.candidate_consent);
        tvCandidateConsent.setText(CommonUtils.findString("candidate_consent", R.string.candidate_consent));

        skipButton = (Button) findViewById(R.id.instructionSlidesSkipButton);
        skipButton.setText(CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt));
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before navigating means a second tap cannot call
                // goToNextActivity again.
                view.setEnabled(false);
                goToNextActivity();
            }
        });

        proceedBtn = (Button) findViewById(R.id.btn_proceed_instruction_slider);
        proceedBtn.setVisibility(View.INVISIBLE);
        proceedBtn.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                goToNextActivity();
            }
        });

        mandtryCheckBox = findViewById(R.id.checkBoxForDPN);
        mandtryCheckBox.setText(CommonUtils.findString("vi_ai_accept_conditions", R.string.vi_ai_accept_conditions));

        checkBox = findViewById(R.id.checkBoxForAIConsent);
        checkBox.setText(CommonUtils.findString("vi_ai_checkbox_text", R.string.vi_ai_checkbox_text));

        webView = findViewById(R.id.webView_TC);
        dialogTC = findViewById(R.id.dialog_TC);
        CustomTextView ctvOK = findViewById(R.id.ctv_va_ok);
        ctvOK.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        ctvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the mandatory box checked, a snackbar is shown on the panel and no
                // request is made.
                if (!mandtryCheckBox.isChecked()) {
                    Snackbar.make(findViewById(R.id.dialog_TC), CommonUtils.findString("accept_candidate_consent_message", R.string.accept_candidate_consent_message), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Credentials come from the local database, and the API token and secret key sign
                // the consent request. If none are stored, only a log entry is written and the
                // panel stays open.
                AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                if (authDetails != null) {
                    showProgressDialog(CommonUtils.findString("msg_start_test_progress", R.string.msg_start_test_progress));
                    runAIConsentAPI(authDetails.getApiToken(), authDetails.getApiSecretKey(), testAppStatus.getLoginDomain(), checkBox.isChecked() ? 1 : 0);
                } else {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "VideoInterviewInstructionSlidesActivity - On click of Proceed on AI CONSENT", "authdetails is null", "info", "", isSvarIdLogin(), getAmcatId());
                }
            }
        });
        // The stored value is compared case-insensitively with "true"; any other value, including
        // the "false" default, means consent has not been asked yet.
        boolean isConsentAsked = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "askedAIConsent", "false").equalsIgnoreCase("true") ? true : false;
        // only when AI scoring is enabled in the configuration
        if (configEntity != null && configEntity.isAIScoreEnabled()) {
            // ask for consent if the configuration requires it
            if (configEntity.isShouldAskForAIScoreConsent()) {
                // and only if it has not been asked already
                if (!isConsentAsked) {
                    openTermsAndConditionsPopup();
                }
            }
        }
    }

    private void openTermsAndConditionsPopup() {
        // getColor gives an ARGB int. Its hex string loses its first two characters, the alpha
        // byte, so the rest serves as a CSS #RRGGBB colour; for example ff212121 becomes #212121.
        String webViewTextColor = Integer.toHexString(CommonUtils.getColor(this.getResources(), R.color.shl_text_color_black_body));
        webViewTextColor = "#" + webViewTextColor.substring(2, webViewTextColor.length());
        AMLog.d("webview color : " + webViewTextColor);
        // A null consent text is replaced by an empty string, because setInfoToWebview calls
        // contains on it; the font size is 14 px.
        setInfoToWebview(this, configEntity.getAIScoreConsentText() != null ? configEntity.getAIScoreConsentText() : "", webView, webViewTextColor, "14");
        dialogTC.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps plain text in an HTML page that uses an asset font at the given size and colour,
     * justified on a transparent background, and loads it into the web view. Newlines become <br>
     * tags. Nothing happens when webView is null, and Info must not be null.
     */
    public static void setInfoToWebview(Activity context, String Info, WebView webView, String colorHex, String fontSize) {
        if (webView != null) {
            webView.setBackgroundColor(CommonUtils.getColor(context.getResources(), android.R.color.transparent));
            StringBuilder builder = new StringBuilder();
            if (Info.contains("\n")) {
                Info = Info.replace("\n", "<br>");
            }
            String head = "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/OpenSans-Regular.ttf\")}body {font-family: MyFont;font-size:" +
                    fontSize + "px;color:" + colorHex + ";text-align:left; text-justify:inter-word;}</style></head>";
            builder.append("<html>").append(head).append("<body style=\"background:transparent;\">");
            builder.append("<p align=");
            builder.append('"');
            builder.append("justify");
            builder.append('"');
            builder.append(">");
            builder.append(Info);
            builder.append("</p>").append("</body></html>");

            AMLog.d(builder.toString());
            webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        }


    }


    /*
     *Go to the QuestionActivity page after instructions are complete.
     */
    private void goToNextActivity() {

        CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video interview slider instruction visible", "info", "", isSvarIdLogin(), getAmcatId());

        // Portrait orientation is written to the DeviceOrientation preferences file before
        // QuestionActivity is started.
        SharedPreferences sharedPreferences = getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Orientation", "Portrait");
        editor.apply();
        editor.commit();

        CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Orientation set to Portrait", "info", "", isSvarIdLogin(), getAmcatId());

        Intent nextActivityIntent = getBaseForwardIntent();
        // testAppStatus is reloaded from the intent extra, falling back to the JSON copy saved
        // under PREF_KEY_TEST_APP_STATUS, and the resume point below is written onto that object.
        testAppStatus = getIntent().getParcelableExtra("EXTRA_TEST_APP_STATUS");
        if(testAppStatus == null){
            String testAppStatusJson = PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS");

            testAppStatus = TestAppStatus.fromJson(testAppStatusJson);
        }
        nextActivityIntent.putExtra("EXTRA_MODULE_ID", this.moduleId);
        // The bundle carries the module info, the SVAR detail, and the SVAR module flag copied
        // from the incoming intent (false if absent).
        Bundle data = new Bundle();
        data.putParcelable("EXTRA_BUNDLE_MODULE_INFO", this.moduleInfo);
        data.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
        data.putBoolean("EXTRA_MODULE_TYPE_SVAR",getIntent().getBooleanExtra("EXTRA_MODULE_TYPE_SVAR", false));
        nextActivityIntent.putExtra("EXTRA_PARCEL_INTENT_DATA", data);
        nextActivityIntent.setClass(this, QuestionActivity.class);
        // QuestionActivity is saved as the resume activity before it is started, so the stored
        // status matches the screen being opened.
        testAppStatus.setResumeActivity(QuestionActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        startActivity(nextActivityIntent);
        // offFocusFlag is reset to 0 before finish, so the onPause that follows passes 0 to
        // startResumeActivity.
        offFocusFlag = 0;
        finish();
    }

    /**
     * Resolves moduleId and moduleInfo in this order: the bundle's moduleInfo, filling moduleId
     * from it when the extra is absent; otherwise resumeStatus; otherwise only an error is logged.
     * Example: no EXTRA_MODULE_ID and a bundle moduleInfo with id 42 gives moduleId "42".
     */
    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (getIntent() != null) {
            this.amcatId = this.userDetails.getAmcatId();
            this.moduleId = getIntent().getStringExtra("EXTRA_MODULE_ID");
            Bundle data = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
            if (data != null) {
                this.moduleInfo = (ModuleInfo) data.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            }
            if (this.moduleInfo != null) {
                if (this.moduleId == null) {
                    this.moduleId = String.valueOf(this.moduleInfo.getModuleId());
                    return;
                }
                return;
            }
            if (resumeStatus != null) {
                // With resumeStatus and no module id extra, moduleInfo is fetched from the
                // database by the resumed module id and given the resumed module status. If the id
                // came from the intent, moduleInfo stays null.
                if (this.moduleId == null && (this.moduleId = String.valueOf(resumeStatus.getModuleId())) != null) {
                    this.moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), Long.parseLong(this.moduleId), 2, false);
                    this.moduleInfo.setModuleStatus(resumeStatus.getModuleStatus());
                    return;
                }
                return;
            }
            AMLog.e(new Exception("Module Info is null"));
        }
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause with the current offFocusFlag; goToNextActivity sets the flag
        // to 0 before finishing.
        startResumeActivity(false, offFocusFlag);
        super.onPause();
    }

    /**
     * Slides by index: without audio, 0 is the first, 1 the third, 2 the fourth and 3 the fifth
     * slide; with audio, 0 is the fourth and 1 the fifth. The fourth slide gets the audio_module
     * flag in a bundle, and the fifth gets it as a boolean argument.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return checkForAudioModule ? 2 : 4;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment= null;
            switch (position) {
                case 0:
                    if (checkForAudioModule) {
                        Bundle data = new Bundle();
                        data.putBoolean("audio_module",checkForAudioModule);
                        fragment = InstructionSlideFourthFragment.newInstance(data);
                        break;
                    } else {
                        fragment = InstructionSlideFirstFragment.newInstance("");
                        break;
                    }
                case 1:
                    fragment = checkForAudioModule ? InstructionSlideFifthFragment.newInstance(checkForAudioModule) : InstructionSlideThirdFragment.newInstance("");
                    break;
                case 2:
                    Bundle data = new Bundle();
                    data.putBoolean("audio_module",checkForAudioModule);
                    fragment = InstructionSlideFourthFragment.newInstance(data);
                    break;
                case 3:
                    fragment = InstructionSlideFifthFragment.newInstance(checkForAudioModule);
                    break;

            }
            return fragment;
        }
    }

    /**
     * Posts the consent to the URL_AI_CONSENT endpoint with amcatId, moduleId and consent as
     * parameters. The token and secret key sign the parameter map, URL and HTTP method, and the
     * token and signature are sent as headers.
     */
    private void runAIConsentAPI(String key, String headerKey, String domain, int consent) {

        ApiUrl apiURL = new ApiUrl(this, domain);
        ApiParams params = new ApiParams(1, apiURL.getURL("URL_AI_CONSENT"));
        params.addParamPair("amcatId", String.valueOf(amcatId));
        params.addParamPair("moduleId", String.valueOf(moduleId));
        params.addParamPair("consent", String.valueOf(consent));

        // All parameters must be added before this point, since the signature covers the parameter
        // map.
        String signature = ApiSignature.createSignature(key, headerKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        params.addHeaderPair("X-Api-AuthToken", key);
        params.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestData = params.createRequestParams("RUN_SAVE_AI_CONSENT");
        this.showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().saveAIConsent(requestData.getHeaders(), requestData.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestData, new ApiCallBacks() {
            @Override
            public void onApiError(Exception ex) {
                AMLog.e(ex);
                hideProgressDialog();
                // On error the progress dialog is hidden, the failure is logged under the SVAR or
                // user amcat id, and the consent panel stays visible.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "VideoInterviewInstructionSlidesActivity", "error", "api error for AI CONSENT API exception : " + ex, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(VideoInterviewInstructionSlidesActivity.this, ex);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                AMLog.d("Json Response : " + response.toString());
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api success", "VideoInterviewInstructionSlidesActivity", "info", "api success for AI CONSENT API response : " + response, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // The response data is cast to Boolean. Only true hides the panel and records
                // consent as asked; false leaves the panel open so the candidate can send again.
                boolean consent = (Boolean) response.getData();
                if (consent) {
                    dialogTC.setVisibility(View.INVISIBLE);
                    saveConsentAsked("true");
                }
            }
        });
    }

    /**
     * Writes the askedAIConsent value into the DeviceOrientation preferences file.
     */
    private void saveConsentAsked(String isAsked) {
        SharedPreferences sharedPreferences = getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("askedAIConsent", isAsked);
        editor.apply();
        editor.commit();
    }

    /**
     * Always reports the back press as handled and takes no other action.
     */
    @Override
    public boolean handleOnBackPress() {

        return true;
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }
}

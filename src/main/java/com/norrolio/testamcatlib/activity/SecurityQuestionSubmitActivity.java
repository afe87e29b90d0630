/*
 * Shows the security question stored with a resumable test, sends the typed answer to the
 * resume-test endpoint and, once the answer is accepted, saves the returned test state and opens
 * the module list or the module chooser. onCreate sets up the views, then extractParcelledData
 * loads the ResumableTest from the intent or from shared preferences, and a data protection notice
 * overlay may be shown. onResume may start a LocationHelper whose updates write static
 * coordinates, which the static runResumeTestApi reads when it builds the signed POST. The
 * isGoingToSecurityQues flag marks deliberate navigation so that onPause skips the base resume
 * handling.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocationHelper;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ModuleInfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects the security answer and forwards into the test; it also handles location
 * capture and the data protection notice for that request.
 */
public class SecurityQuestionSubmitActivity extends AmcatBaseActivity {

    /**
     * Reset to false on every onResume and set to true only while a location permission request
     * launched here is pending.
     */
    public static boolean IS_START_FOR_RESULT;
    private AlertDialog alertDialog;
    private Tracker mTracker;
    private CustomTextView textQuestion;
    private ProceedButtonView proceedButton;
    private EditText edtAnswer;
    private ResumableTest resumeTest;
    LocationHelper easyLocationProvider;
    /**
     * Static so that the static runResumeTestApi can read the latest fix; it is set to true only
     * by a location update from getLocation.
     */
    private static boolean isLocationAvailable = false;
    /**
     * A coordinate of exactly 0 is sent as null rather than 0 in the location parameter.
     */
    private static double latitude = 0, longitude = 0;
    /**
     * dpn
     **/
    private ConstraintLayout dialogTC;
    private WebView webView;
    /**
     * Static copy of the instance config, so that runResumeTestApi can add the notice parameters
     * without an activity reference.
     */
    private static ConfigEntity configEntityStatic;
    /**
     * Cleared only when the location settings request is cancelled in capture mode 2; after that,
     * onResume stops asking for permission or starting location updates.
     */
    private boolean shouldAskForPermission = true;
    /**
     * Set before each deliberate exit (opening settings, moving to the next screen, finishing on
     * error) so that onPause does not also call startResumeActivity.
     */
    private boolean isGoingToSecurityQues = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen view hit is sent before super.onCreate runs, so it is recorded even if setup
        // later fails.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_security_question", R.string.screen_security_question));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_submit);
        setupToolbar(R.id.toolbar, CommonUtils.findString("label_security_questions", R.string.label_security_questions), false, false, false);
        initViews();
        menuActionEnable(false,true,false,false);
        extractParcelledData();
        // Copied after extractParcelledData, so the static helper sends the same config this
        // method checks for the notice.
        configEntityStatic = this.configEntity;
        // The notice shows only when the config exists, the flag is on and the text is non-null;
        // otherwise an info log records the skip, using false and "" when the status or user
        // details are missing.
        if (configEntity != null && configEntity.isShowDataProtectionNotice()
                && configEntity.getDataProtectionNoticeText() != null) {
            openPopup();
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "SecurityQuestionSubmitActivity On create",
                                        "Config entity null", "info", "DPN WILL NOT BE SHOWN",
                                        (testAppStatus == null ? false : testAppStatus.isSvarIdLogin()),
                                        (userDetails == null ? "" : userDetails.getAmcatId()));
        }
    }

    private void initViews() {
        ((CustomTextView) findViewById(R.id.label_security_question_text_question))
                .setText(CommonUtils.findString("label_security_question_text_question", R.string.label_security_question_text_question));
        textQuestion = (CustomTextView) findViewById(R.id.text_question_security_screen);
        // Placeholder text that fillViewWithData replaces with the real question once a resumable
        // test is found.
        textQuestion.setText(CommonUtils.findString("sampletext", R.string.sampletext));
        proceedButton = (ProceedButtonView) findViewById(R.id.proceedButtonView_security_screen);
        edtAnswer = (EditText) findViewById(R.id.editText_answer_security_screen);
        edtAnswer.setHint(CommonUtils.findString("hint_security_screen_answer", R.string.hint_security_screen_answer));

        ModuleInfoView moduleInfoView = (ModuleInfoView) findViewById(R.id.module_info_security_screen);
        if (moduleInfoView != null) {
            moduleInfoView.setHeadingTitleText("Security Question");
            moduleInfoView.handleSubHeadingVisibility(false);
        }

        // The module header is hidden in every case, even after its title is set.
        moduleInfoView.setVisibility(View.GONE);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleProceedClick();
            }
        });

        // The keyboard's Done action submits exactly as the proceed button does.
        edtAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleProceedClick();
                    handled = true;
                }
                return handled;
            }
        });

        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The button and the Done action are enabled only while the answer is non-empty, which
            // matches the length check in handleProceedClick.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    proceedButton.setEnabled(true);
                    edtAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    proceedButton.setEnabled(false);
                    edtAnswer.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
                }
            }
        } );

        webView = (WebView) findViewById(R.id.webView_TC);
        // Overlay that holds the notice text, the agreement checkbox and the OK button.
        dialogTC = (ConstraintLayout) findViewById(R.id.dialog_TC);

        final ProceedButtonView ctvOk = (ProceedButtonView) findViewById(R.id.ctv_va_ok);
        ctvOk.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        ctvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the notice restores the security-question title that openPopup had
                // replaced with the notice header.
                setupToolbar(R.id.toolbar,
                        CommonUtils.findString("label_security_questions", R.string.label_security_questions), false,
                        false, true);
                dialogTC.setVisibility(View.INVISIBLE);
            }
        });

        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxDPN);
        checkBox.setText(String.format("    " + CommonUtils
                .findString("registration_dpn_agree", R.string.registration_dpn_agree)));
        // OK follows the checkbox, so the overlay cannot be dismissed while the agreement is
        // unchecked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ctvOk.setEnabled(true);
                } else {
                    ctvOk.setEnabled(false);
                }
            }
        });
    }

    /**
     * Builds the auth payload and submits it; serverFault and the retry dialog also call it, and
     * each call rereads the current text.
     */
    private void handleProceedClick() {
        String answer = edtAnswer.getText().toString();
        if (answer.length() > 0) {
            // JSONObject.quote escapes the answer, so an answer like Rex "A" becomes
            // {"answer":"Rex \"A\""}.
            String authInfoJson =
                    "{\"answer\":" + JSONObject.quote(answer) + "}";
            // When either the auth detail or the resumable test is missing, only an error is
            // logged and nothing is sent.
            if (authDetail != null && resumeTest != null) {
                // Geo capture mode from preferences: 0 (the default) means no capture, and 1
                // blocks submission until a fix exists.
                int captureGeoLocation = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) ;
                // With mode 1 and no fix yet, the request is not sent; the dialog opens this app's
                // settings page so that location permission can be granted.
                if((captureGeoLocation == 1) && (!isLocationAvailable)){
                    CommonUtils.saveLogIntoDB(getApplicationContext(),
                            "SecurityQuestionSubmitActivity - Location Not Found",
                            "Location not found when compulsory",
                                    "info",
                                    "",
                                    false,
                                    getAmcatId());
                    TestUtil.showAlertDialog(
                            SecurityQuestionSubmitActivity.this,
                            "",
                            CommonUtils.findString("geo_location_necessary", R.string.geo_location_necessary),
                            "",
                            false,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Marked before leaving, so that switching to settings does
                                    // not trigger the resume handling in onPause.
                                    isGoingToSecurityQues = true;
                                    startActivity(intent);
                                }
                            });
                    return;
                }
                // Both callbacks hide this dialog, whether the request succeeds, fails or the
                // response cannot be parsed.
                showProgressDialog(CommonUtils.findString("msg_submit_security_question_progress", R.string.msg_submit_security_question_progress));
                runResumeTestApi(captureGeoLocation, getApplicationContext(), testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), String.valueOf(resumeTest.getAmcatId()),
                        authInfoJson, new ApiCallBacks() {
                            @Override
                            public void onApiSuccess(ApiResponse apiResponse) {
                                AMLog.d("here success");
                                hideProgressDialog();
                                try {
                                    // The payload is stored before the result is checked, so it is
                                    // kept even when the server rejects the answer.
                                    testAppStatus.setAuthInfo(authInfoJson);
                                    CustomJsonObject responseJsonObject = new CustomJsonObject((String) apiResponse.getData());
                                    boolean isAuthenticated = responseJsonObject.getBoolean("isAuthenticated");
                                    // A wrong answer shows the server message; dismissing it
                                    // leaves the user on this screen to try again.
                                    if (!isAuthenticated) {
                                        showDialog(apiResponse.getMessage(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (alertDialog != null) {
                                                    alertDialog.dismiss();
                                                }
                                            }
                                        });
                                    } else {
                                        TestDetailAmcat testDetailAmcat = TestDetailAmcat.parse(responseJsonObject);
                                        CustomJsonObject resumeStatusJson = new CustomJsonObject(responseJsonObject.getString("resumeStatus"));
                                        ResumeStatus resumeStatus = ResumeStatus.parse(resumeStatusJson);
                                        // The database insert returns a long row id, which is
                                        // narrowed to int and kept as the resume status pid.
                                        int pId = (int) UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus);
                                        resumeStatus.setPid(pId);

                                        // User details are replaced with a copy that carries the
                                        // amcat id from the response, and that id is also sent as
                                        // crash-report custom data.
                                        userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
                                        CommonUtils.crashlyticsSetCustomData(null, userDetails.getAmcatId(), true);
                                        CustomJsonObject candidateDetailsResponse = new CustomJsonObject(responseJsonObject.getString("candidateDetails"));
                                        CandidateDetails candidateDetails = CandidateDetails.parseCandidateDetails(candidateDetailsResponse);
                                        // The table is emptied before the insert, so it holds only
                                        // the latest candidate record.
                                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblCandidateDetails");
                                        UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);


                                        if (testDetailAmcat != null) {
                                            // Module rows are replaced only when the response has
                                            // chosen modules; their statuses are then computed
                                            // from the resume status and written back to the
                                            // database.
                                            if (testDetailAmcat.getChosenModules() != null) {
                                                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                                                UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());

                                                ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus.getInstance(0));
                                                UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), testDetailAmcat.getChosenModules());
                                            }
                                        }


                                        // The forward intent starts from the base intent and
                                        // carries the user, test, resume status and candidate
                                        // objects that the next screen needs.
                                        Intent intent = getBaseForwardIntent();
                                        intent.putExtra("EXTRA_USER_DETAIL", userDetails);
                                        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
                                        intent.putExtra("EXTRA_RESUME_STATUS", resumeStatus);
                                        intent.putExtra("EXTRA_CANDIDATE_DETAILS", candidateDetails);
                                        isGoingToSecurityQues = true;
                                        startNextActivity(intent, testDetailAmcat);
                                    }
                                } catch (JSONException e) {
                                    AMLog.e(e);
                                    onApiError(e);
                                } catch (CriticalValueInvalidException e) {
                                    e.printStackTrace();
                                    AMLog.e(e);
                                    onApiError(e);
                                }
                            }

                            @Override
                            public void onApiError(Exception error) {
                                AMLog.d("here failed");
                                hideProgressDialog();
                                // Every failure is passed to the shared handler, which chooses
                                // what to show.
                                BaseTestAmcatException.handleException(SecurityQuestionSubmitActivity.this, error);
                            }
                        });
            } else {
                AMLog.e(new Exception("Auth detail or resume test is null"));
            }
        }
    }

    /**
     * Installs the forward intent as this activity's intent and reruns only the base extraction,
     * so base fields pick up the new extras without this class reloading the question. Chosen
     * modules decide the destination: the module list when present, otherwise the module chooser.
     * The destination is saved as the resume activity, and CLEAR_TOP is added.
     */
    private void startNextActivity(Intent intent, TestDetailAmcat testDetailAmcat) {
        setIntent(intent);
        super.extractParcelledData();
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
        if (testDetailAmcat.getChosenModules() != null) {
            testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            intent.setClass(this, ModuleListingActivity.class);
        } else {
            testAppStatus.setResumeActivity(ChooseModuleActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            intent.setClass(this, ChooseModuleActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();

        if(getIntent() != null){
            resumeTest = getIntent().getParcelableExtra("EXTRA_RESUMABLE_TEST_SECURITY_QUESTION");
            if(resumeTest == null){
                Gson gson = new Gson();
                resumeTest = gson.fromJson(CommonUtils.getDataFromSharedPreference(getApplicationContext(),
                                                                                    "EXTRA_RESUMABLE_TEST_SECURITY_QUESTION",
                                                                                    ""),
                                            ResumableTest.class);
            }
            if (resumeTest != null) {

                fillViewWithData(resumeTest);
            } else {
                alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("msg_server_error", R.string.msg_server_error), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        isGoingToSecurityQues = true;
                        finish();
                    }
                });
            }
        } else {
            alertDialog = TestUtil.showAlertDialog(this,
                                                    CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                                    CommonUtils.findString("internetUnavailable", R.string.internetUnavailable),
                                                    "",
                                                    true,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            alertDialog.dismiss();
                                                            isGoingToSecurityQues = true;
                                                            finish();
                                                        }
                                                    });
        }
    }

    private void fillViewWithData(ResumableTest resumeTest) {
        // The question text is chosen by the user's interface language, so userDetails must
        // already be set by the base extraction.
        textQuestion.setText(resumeTest.getSecurityQuestion().getSecurityQuestionText(userDetails.getInterfaceLanguage()));
    }

    /**
     * Static request builder, which any caller with a context and credentials can use. It adds the
     * amcat id, the auth payload, the notice parameters, auth type "2" and, when available, the
     * location, then signs the full parameter map and sends the request as a POST.
     */
    public static void runResumeTestApi(int captureGeoLocation, Context context, String domain, String apiToken, String secretKey, String amcatId, String authInfo, ApiCallBacks apiCallBacks) {

        ApiUrl apiUrl = new ApiUrl(context, domain);
        // 1 is the POST method
        ApiParams apiParams = new ApiParams(1,
                apiUrl.getURL("URL_RESUME_TEST"));

        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("authInfo", authInfo);
        // The raw payload is also saved to shared preferences under "SecurityJson" before the
        // request is sent.
        CommonUtils.saveStringDataIntoSharedPreference(context, "SecurityJson", authInfo);

        // Reads the static config captured in onCreate, so it reflects the last screen that set
        // it.
        CommonUtils.addDPNParams(apiParams, configEntityStatic);

        apiParams.addParamPair("authType", "2");

        // Location is added only when capture is on and a fix has arrived; the coordinate map is
        // turned into JSON and then URL-encoded into one parameter.
        if ((captureGeoLocation > 0) && isLocationAvailable) {
            MyLinkedHashMap<String, Object> locationMap = new MyLinkedHashMap<>();
            locationMap.put("latitude", (latitude == 0? null: latitude));
            locationMap.put("longitude", (longitude == 0? null: longitude));
            try {
                apiParams.addParamPair("location", URLEncoder.encode(new Gson().toJson(locationMap), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The signature is computed after every parameter is added, since it covers the parameter
        // map; a parameter added later would not be covered by it.
        String signature = ApiSignature.createSignature(apiToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("Api Signature : " + signature);
        AMLog.d("param amcatId : " + amcatId);

        // Headers are added after signing because they are not part of the signed data.
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        RequestParams requestParams = apiParams.createRequestParams("RUN_RESUME_TEST_TAG");
        ApiUtil.executePostRequest(context,
                ApiUtil.getRetrofitInterface().resumeTest(requestParams.getHeaders(), requestParams.getParameters()),
                                    requestParams,
                                    apiCallBacks);

    }

    /**
     * Keeps the dialog in the field so that the click listener can dismiss it.
     */
    private void showDialog(String message, View.OnClickListener clickListener) {
        alertDialog = TestUtil.showAlertDialog(this, "", message, "", false, clickListener);
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    @Override
    public boolean serverFault(ApiResponse apiResponse) {
        if (!super.serverFault(apiResponse)) {
            if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                apiRetryCount += 1;
                handleProceedClick();
            } else {
                apiRetryCount = 0;
                somethingWentWrong(apiResponse.getMessage());
            }
        }
        return true;
    }

    @Override
    public void somethingWentWrong(String msg) {
        alertDialog = TestUtil.showAlertDialog(SecurityQuestionSubmitActivity.this,
                "",
                CommonUtils.findString("something_went_wrong", R.string.something_went_wrong),
                CommonUtils.findString("label_retry", R.string.label_retry),
                false,
                false,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        handleProceedClick();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden when the screen comes back, for example after returning
        // from settings.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        IS_START_FOR_RESULT = false;
        int permissionLocatiion = getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName());
        int captureGeoLocation = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) ;
        // Any nonzero capture mode asks for location while asking is still allowed: it requests
        // coarse and fine permission with request code 6 if coarse is missing, or starts updates
        // right away if it is granted.
        if (captureGeoLocation != 0 && shouldAskForPermission) {
            if (permissionLocatiion != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 6);
                IS_START_FOR_RESULT = true;
            } else {
                getLocation();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // location settings request
            case 22:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.i("Register", "User agreed to make required location settings changes.");
                        getLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("Register", "User chose not to make required location settings changes.");
                        int captureGeoLocation = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) ;
                        if (captureGeoLocation == 2) {
                            shouldAskForPermission = false;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Shows a loading dialog that the first location update hides, and replaces any earlier helper
     * so that only one keeps receiving updates. The new helper asks for updates every 5000 ms, no
     * faster than every 2000 ms, and is tied to this activity's lifecycle as an observer.
     */
    private void getLocation() {
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        if (easyLocationProvider != null) {
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }
        easyLocationProvider = new LocationHelper.Builder(SecurityQuestionSubmitActivity.this)
                .setInterval(5000L)
                .setFastestInterval(2000)
                .setListener(new LocationHelper.EasyLocationCallback() {

                    @Override
                    public void onGoogleAPIClient(GoogleApiClient googleApiClient, String message) {
                        Log.e("EasyLocationProvider", "onGoogleAPIClient: " + message);
                    }

                    @Override
                    public void onLocationUpdated(double lat, double lng) {
                        Log.e("EasyLocationProvider", "onLocationUpdated:: Latitude: " + latitude + " Longitude: " + longitude);
                        // Stores the fix in the static fields that runResumeTestApi reads; later
                        // updates overwrite it.
                        isLocationAvailable = true;
                        latitude = lat;
                        longitude = lng;
                        hideProgressDialog();
                    }

                    @Override
                    public void onLocationUpdateRemoved() {
                        Log.e("EasyLocationProvider", "onLocationUpdateRemoved");
                    }
                }).build();
        getLifecycle().addObserver(easyLocationProvider);
    }

    @Override
    protected void onDestroy() {
        // Stops updates and detaches the helper so that it does not outlive the activity.
        if ( easyLocationProvider != null) {
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving without a flagged navigation (for example, going to the background) calls the
        // base startResumeActivity(true, 0).
        if(!isGoingToSecurityQues)
            startResumeActivity(true, 0);
        super.onPause();
    }

    /*
     * DPN
     * */
    private void openPopup() {
        // Shows the notice overlay with its own toolbar title, the proceed label as the button
        // text and tag, and the notice text rendered at 14 px. The body color becomes CSS by
        // dropping the two alpha digits: 0xFF333333 gives "ff333333", which becomes "#333333".
        ProceedButtonView button = (ProceedButtonView) findViewById(R.id.ctv_va_ok);
        CustomTextView titleInfo = (CustomTextView) findViewById(R.id.title_info);
        String color = Integer.toHexString(CommonUtils.getColor(getResources(), R.color.shl_text_color_black_body));
        String value = "#" + color.substring(2, color.length());
        AMLog.d("webview color : " + value);
        setupToolbar(R.id.toolbar, CommonUtils.findString("registration_dpn_header", R.string.registration_dpn_header), false, false, true);
        button.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        button.setTag(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        setInfoToWebview(this, configEntity.getDataProtectionNoticeText(), webView, value, "14");
        dialogTC.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an HTML page for the notice, does nothing when the WebView is null, and turns each
     * newline into a break, so "A\nB" becomes "A<br>B". The page uses the bundled OpenSans font
     * with the given pixel size and color on a transparent background, and the paragraph is set to
     * justify. It is loaded with a null base URL, while the font itself is referenced by its full
     * asset URL.
     */
    public static void setInfoToWebview(Activity activity, String message, WebView webview,
                                        final String textColor, String fontSize) {
        if (webview != null) {
            webview.setBackgroundColor(CommonUtils.getColor(activity.getResources(),
                                                            android.R.color.transparent));
            final StringBuilder webbuild = new StringBuilder();
            final String html_body = message.replace("\n", "<br>");
            final String textAlign = "justify";
            final String html_head = "<head><style type=\"text/css\">@font-face {font-family: MyFont;"
                    + "src: url(\"file:///android_asset/fonts/OpenSans-Regular.ttf\")}body {font-family: MyFont;font-size:"
                    + fontSize + "px;color:" + textColor + ";text-align:left; text-justify:inter-word;}</style></head>";

            webbuild.append("<html>");
            webbuild.append(html_head);
            webbuild.append("<body style=\"background:transparent;\">");
            webbuild.append("<p align=");
            webbuild.append("\"");
            webbuild.append(textAlign);
            webbuild.append("\"");
            webbuild.append(">");
            webbuild.append(html_body);
            webbuild.append("</p></body></html>");
            AMLog.d(webbuild.toString());
            webview.loadDataWithBaseURL(null, webbuild.toString(), "text/html", "utf-8", null);
        }
    }
}

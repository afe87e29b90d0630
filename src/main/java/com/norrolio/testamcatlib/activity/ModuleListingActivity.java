package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.SpeedTestCallback;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.SJTDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ExitType;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.BaseModel;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.LoggingEventService;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.SJTDownloadService;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.service.jobs.SJTDownloadJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocaleMapper;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.UploadSpeedTest;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

public class ModuleListingActivity extends MonitorOffFocusStatusActivity implements FragmentSingleButtonInteractionCallback,
        SpeedTestCallback {

    public static final int REQUEST_CODE = 1113;

    private TestDetailAmcat testDetailAmcat;
    private ModuleInfo currentModuleInfo;
    private LinearLayout viewModuleCardContainer;
    private ScrollView scrollView;
    private AlertDialog alertDialog;
    private Runnable aliveApiRunnable = new Runnable() {
        @Override
        public void run() {
            aliveHandler.sendEmptyMessage(2);
            aliveHandler.postDelayed(aliveApiRunnable, 60000L);
        }
    };

    private ModuleInfo previousModule;
    private String previousModuleId;
    private ModuleStatus previousModuleStatus;
    private int moduleId;
    private boolean isModuleTypeSvar;
    private boolean isSwitchModule;
    private boolean isLastModule;
    private String globalToggledTo;
    private int globalDefaultCase;
    private String defaultModuleLang;
    private Tracker mTracker;

    private boolean isKeyboardPause;

    AlertDialog changeModuleDialog;
    int previousSelectedPostition = -1;
    Spinner spModuleLang;
    String selectedModuleLangName;
    private boolean spinnerFirstTime = true;
    private int spinnerFromNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_module_listing", R.string.screen_module_listing));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_listing);

        menuActionEnable(true, true, false, false);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_module_listing", R.string.title_activity_module_listing), false, true, true);

        extractParcelledData();
        initialiseHandler();
        initViews();
        fillViewWithData();
        aliveHandler.post(aliveApiRunnable);
    }

    private void initViews() {
        viewModuleCardContainer = findViewById(R.id.ll_allowed_module);
        scrollView = findViewById(R.id.scrollView_module_listing);
        ProceedButtonView proceedButtonView = findViewById(R.id.btn_proceed_module_listing);
        if (proceedButtonView != null) {
            proceedButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.getVideoCapture(ModuleListingActivity.this)
                            && !PermissionUtil.isDrawOverlayPermissionGranted(ModuleListingActivity.this)) {
                        checkDrawOverlayPermission();
                    } else {
                        if (currentModuleInfo != null) {
                            if (currentModuleInfo.isMultilingual() && globalToggledTo != null) {
                                changeAppLanguage(globalToggledTo, globalDefaultCase, ModuleListingActivity.this.getClass().getName(), false);
                            } else {
                                handleProceedStep();
                            }
                        } else {
                            if (!isLastModule) {
                                if (TestUtil.checkForNullObject("Previous Module Id is null", previousModuleId)) {
                                    runSwitchModuleApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                                            userDetails.getAmcatId(), previousModuleId, String.valueOf(6));
                                }
                            } else {
                                showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                                executeTestEnd();
                            }
                        }
                    }
                }
            });
            proceedButtonView.setEnabled(true);
        }
        InfoView moduleListingInfoIcon = findViewById(R.id.info_view_module_listing);
        moduleListingInfoIcon.setVisibility(View.GONE);

    }


    private void runLocalModuleApi(final int defaultCase) {

        showProgressDialog(CommonUtils.findString("msg_switching_module", R.string.msg_switching_module));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_MODULE_LOCALEFORCE_UPDATE"));
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("moduleId", String.valueOf(currentModuleInfo.getModuleId()));
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addParamPair("locale", PrefUtil.getDefaultModuleLang(this));
        String secretSign = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(), apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + secretSign);
        apiParams.addHeaderPair("X-Api-Signature", secretSign);
        RequestParams requestParams = apiParams.createRequestParams("RUN_MODULE_LOCALE");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().toggleModuleLocale(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(this, call, requestParams, new ApiCallBacks() {

            @Override
            public void onApiError(Exception ex) {
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure",
                        "ModuleListingActivity", "error", "api error for moduleLocale exception : " + ex,
                        isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, "", "Something went wrong!", "", false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RedirectSHLAmcatUtils.launchPauseAndResumeActivity(ModuleListingActivity.this,
                                        new Intent(ModuleListingActivity.this, PauseAndResumeActivity.class));
                                finish();
                                alertDialog.dismiss();
                            }
                        });


            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                try {
                    String data = (String) response.getData();
                    CustomJsonObject jsonObject = new CustomJsonObject(data);
                    String toggledTo = jsonObject.getString("toggledTo");
                    CustomJsonObject moduleInfo = jsonObject.getJSONObject("moduleInfo");
                    String moduleName = moduleInfo.getString("moduleName");
                    String directions = moduleInfo.getString("directions");
                    String moduleDescription = moduleInfo.getString("moduleDescription");
                    String textEndOfScreen = moduleInfo.getString("textEndOfScreen");
                    String clientAdditionalProperties = moduleInfo.getString("clientAdditionalProperties");
                    currentModuleInfo.setModuleName(moduleName);
                    currentModuleInfo.setDirections(directions);
                    currentModuleInfo.setDescription(moduleDescription);
                    currentModuleInfo.setClientAdditionalProperties(clientAdditionalProperties);
                    currentModuleInfo.setTextEndOfScreen(textEndOfScreen);
                    ArrayList<ModuleInfo> moduleInfos = new ArrayList<>();
                    moduleInfos.add(currentModuleInfo);
                    UserDatabaseHelper.updateModuleInfoAmcatTestDB(getApplicationContext(), moduleInfos);
                    globalToggledTo = toggledTo;
                    globalDefaultCase = defaultCase;
                    Toast.makeText(ModuleListingActivity.this, "module switched to " + toggledTo, Toast.LENGTH_SHORT).show();

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    onApiError(e);
                }

            }
        });

    }

    private boolean isAudioModule(int moduleType) {

        boolean isAudioModule = false;
        if (moduleType == 22 || moduleType == 3 || moduleType == 15) {
            isAudioModule = true;
        } else {
            String clientAdditionalProperties = currentModuleInfo.getClientAdditionalProperties();
            if (clientAdditionalProperties != null && !TextUtils.isEmpty(clientAdditionalProperties)) {
                try {
                    CustomJsonObject customJsonObject = new CustomJsonObject(clientAdditionalProperties);
                    boolean audioAutoview = customJsonObject.getBoolean("audioAutoview");
                    if (audioAutoview) {
                        isAudioModule = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return isAudioModule;
    }

    private void handleProceedStep() {
        if (currentModuleInfo != null) {

            int moduleType = currentModuleInfo.getModuleClass().getModuleType();
            if (isAudioModule(moduleType)) {
                CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListingActivity", "is Svar Module = true", "info", "Background Video will NOT have audio",isSvarIdLogin(),getAmcatId());
                testAppStatus.setAudioModule(true);
            } else {
                testAppStatus.setAudioModule(false);

                CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListingActivity", "is Svar Module = false", "info", "Background Video will have audio",isSvarIdLogin(),getAmcatId());
            }

            /*Get Permissions*/
            String permissionRequired = CommonUtils.getPermissionsRequired(this);
            if (permissionRequired == null) {
                CommonUtils.setPermissionsInSharedPref(this,proctoringDetail);
            }
            permissionRequired = CommonUtils.getPermissions(this);


            if (testAppStatus != null) {
                if (testAppStatus.isAudioModule()) {
                    if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                        permissionRequired = permissionRequired + "@" + Manifest.permission.RECORD_AUDIO;
                    }
                }
            }


            if (moduleType == 21) {
                if (!isAudioModule(moduleType)) {
                    if (moduleType == 21 &&
                            !EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                        permissionRequired = permissionRequired + "@" + Manifest.permission.CAMERA;
                        permissionRequired = permissionRequired + "@" + Manifest.permission.RECORD_AUDIO;
                    }
                    testAppStatus.setCameraModule(true);
                    UploadSpeedTest uploadSpeedTest = new UploadSpeedTest(getApplicationContext(), ModuleListingActivity.this, getAmcatId(), isSvarIdLogin());
                    uploadSpeedTest.executeAsyncBgTask();
                    stopService(new Intent(this, ImageCaptureService.class));
                    if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListing - on Click of Proceed - Video Interview", "Stop background video recording", "info", "",isSvarIdLogin(),getAmcatId());
                        stopService(backgroundVideoRecordingService);
                    }
                } else {
                    if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                        permissionRequired = permissionRequired + "@" + Manifest.permission.RECORD_AUDIO;
                    }
                }

            } else {
                /*----running image capture - for other test ------------*/
                testAppStatus.setCameraModule(false);
                if (proctoringDetail != null) {
                    if (proctoringDetail.getVideoCaptureFeature() >= 1) {
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "Module Listing", "Starting background video recording", "info", "",false,userDetails.getAmcatId());
                        startService(backgroundVideoRecordingService);
                    } else if (proctoringDetail.getPhotoFeature() >= 1) {
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "Module Listing", "Starting background image capture", "info", "",false,userDetails.getAmcatId());
                        startService(new Intent(this, ImageCaptureService.class));
                    }
                }
            }

            CommonUtils.setPermissionsRequired(this, permissionRequired);
            testAppStatus.save(this);

            if (moduleType == 5) {
                String currentInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE);
                if (!"1122".equals(currentInputMethod)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    List<InputMethodInfo> inputMethodInfos = inputMethodManager.getEnabledInputMethodList();
                    int i = 0;
                    for (int index = 0; index < inputMethodInfos.size(); index++) {
                        if (inputMethodInfos.get(index).getPackageName().equals(getApplication().getPackageName())) {
                            i++;
                        }
                    }
                    if (i == 0) {
                        alertDialog = TestUtil.showAlertDialog(this, null,
                                CommonUtils.findString("msg_automata_choose_keyboard", R.string.msg_automata_choose_keyboard),
                                CommonUtils.findString("ok", R.string.ok), false, false, false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        isKeyboardPause = true;
                                        mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_keyboard_chnaged_cta", R.string.category_keyboard_chnaged_cta)).build());
                                        offFocusFlag = 0;
                                        startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 910);
                                    }
                                });
                    } else {
                        initiateNextActivity();
                    }
                } else {
                    initiateNextActivity();
                }
            } else {
                String inputMethodSubtype = Settings.Secure.getString(getContentResolver(), Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE);
                if ("1122".equals(inputMethodSubtype)) {
                    alertDialog = TestUtil.showAlertDialog(this, null,
                            CommonUtils.findString("msg_automata_close_keyboard", R.string.msg_automata_close_keyboard),
                            CommonUtils.findString("ok", R.string.ok), false, false, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    isKeyboardPause = true;
                                    offFocusFlag = 0;
                                    startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 910);
                                }
                            });
                } else {
                    initiateNextActivity();
                }
            }
        } else {
            if (!isLastModule) {
                if (TestUtil.checkForNullObject("Previous Module Id is null", previousModuleId)) {
                    runSwitchModuleApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                            userDetails.getAmcatId(), previousModuleId, String.valueOf(6));
                }
            } else {
                showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                executeTestEnd();
            }
        }
    }

    private void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Checking if already permission granted or not
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                if (CommonUtils.isActivityAvailableForIntent(this, intent)) {
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        }
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (getIntent() != null) {
            testDetailAmcat = getIntent().getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
            isSwitchModule = getIntent().getBooleanExtra("EXTRA_CAN_SWITCH_MODULE", false);
            previousModuleId = getIntent().getStringExtra("EXTRA_PREVIOUS_MODULE_ID");
            if (previousModuleId == null) {
                previousModuleId = testAppStatus.getPreviousModuleId();
            }
            previousModuleStatus = getIntent().getParcelableExtra("EXTRA_PREVIOUS_MODULE_Status");
            if (previousModuleStatus == null) {
                previousModuleStatus = testAppStatus.getPreviousModuleStatus();
            }
        }
        if (testDetailAmcat == null) {
            testDetailAmcat = new TestDetailAmcat();
            testDetailAmcat.setChosenModules(UserDatabaseHelper.fetchAllModuleType(getApplicationContext(), 2));
        }
        if (TestUtil.checkForNullObject(" Chosen modules are null", testDetailAmcat.getChosenModules())) {
            if (resumeStatus == null) {
                resumeStatus = new ResumeStatus();
                resumeStatus.setQuestionStates(new ArrayList<>());
                resumeStatus.setModuleId(testDetailAmcat.getChosenModules().get(0).getModuleId());
                resumeStatus.setModuleStatus(ModuleStatus.getInstance(0));
                resumeStatus.setTestStatus(TestStatus.getInstance(0));
                CommonUtils.saveLogIntoDB(this, "ModuleListingActivity", "Module time left - ExtractParcelledData - resumeStatus == null => "+testDetailAmcat.getChosenModules().get(0).getTotalTime(), "info", "", isSvarIdLogin(), getAmcatId());
                resumeStatus.setModuleTimeLeft(testDetailAmcat.getChosenModules().get(0).getTotalTime());
                long longPid = UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus);
                resumeStatus.setPid((int) longPid);
                ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus
                        .getInstance(0));
                UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), resumeStatus.getModuleId(), resumeStatus.getModuleStatus());
            } else if (resumeStatus.getTestStatus().getStatus() == 0) {
                resumeStatus = new ResumeStatus();
                resumeStatus.setQuestionStates(new ArrayList<>());
                resumeStatus.setModuleId(testDetailAmcat.getChosenModules().get(0).getModuleId());
                resumeStatus.setModuleStatus(ModuleStatus.getInstance(0));
                resumeStatus.setTestStatus(TestStatus.getInstance(0));
                CommonUtils.saveLogIntoDB(this, "ModuleListingActivity", "Module time left - ExtractParcelledData - resumeStatus != null => "+testDetailAmcat.getChosenModules().get(0).getTotalTime(), "info", "", isSvarIdLogin(), getAmcatId());
                resumeStatus.setModuleTimeLeft(testDetailAmcat.getChosenModules().get(0).getTotalTime());
                long longPid = UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus);
                resumeStatus.setPid((int) longPid);
                ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus
                        .getInstance(0));
                UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), resumeStatus.getModuleId(), resumeStatus.getModuleStatus());
            }

        }

        if (!isOffFocusActivated(resumeStatus)) {
            offFocusFlag = 0;
        }
    }


    private void fillViewWithData() {
        if (testDetailAmcat != null) {
            if (resumeStatus == null || (resumeStatus.getTestStatus().getStatus() != 1)) {
                AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                if (authDetails != null) {
                    showProgressDialog(CommonUtils.findString("msg_start_test_progress", R.string.msg_start_test_progress));
                    runStartTestApi(authDetails.getApiToken(), authDetails.getApiSecretKey(),testAppStatus.getLoginDomain());
                }
            }
            if (isSwitchModule) {
                testDetailAmcat.setChosenModules(UserDatabaseHelper.fetchAllModuleType(getApplicationContext(), 2));
                prepareModuleCards(testDetailAmcat.getChosenModules(), viewModuleCardContainer);

                if (!isLastModule){
                    runSwitchModuleApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                            userDetails.getAmcatId(), previousModuleId, String.valueOf(6));
                }

            } else {
                prepareModuleCards(testDetailAmcat.getChosenModules(), viewModuleCardContainer);
            }
        } else {
            TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    "Test details are null");
        }
    }

    private void executeTestEnd() {
        AMLog.d("running end - module test");
        boolean svarLogin = isSvarIdLogin();
        String amcatId = "";
        if (isSvarIdLogin()) {
            if (svarDetail != null)
                amcatId = svarDetail.getAmcatId();
        } else {
            if (userDetails != null)
                amcatId = userDetails.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(this, "ModuleListingActivity : executeTestEnd(): User initiated quit test call in normal flow.",
                "" , "info", "", svarLogin, amcatId);
        runTestEndApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), String.valueOf(previousModule.getModuleId()),
                previousModule.getModuleStatus(), ExitType.getInstance(1), testAppStatus.getLoginDomain(), new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception ex) {
                        hideProgressDialog();
                        String errorAmcatId = "";
                        if (isSvarIdLogin()) {
                            if (svarDetail != null)
                                errorAmcatId = svarDetail.getAmcatId();
                        } else {
                            if (userDetails != null)
                                errorAmcatId = userDetails.getAmcatId();
                        }
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListingActivity: executeTestEnd(): onApiError(): server msg:  "
                                ,ex.getMessage(),"info",""
                                ,isSvarIdLogin(),
                                errorAmcatId);
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure",
                                "ModuleListingActivity", "error", "api error for execute test end exception : "+ex,
                                isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, "", "There was an issue with our test end process. Please retry in a while", "", false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        RedirectSHLAmcatUtils.launchPauseAndResumeActivity(ModuleListingActivity.this,
                                                new Intent(ModuleListingActivity.this, PauseAndResumeActivity.class));
                                        finish();
                                        alertDialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onApiSuccess(ApiResponse response) {
                        String successAmcatId = "";
                        if (isSvarIdLogin()) {
                            if (svarDetail != null)
                                successAmcatId = svarDetail.getAmcatId();
                        } else {
                            if (userDetails != null)
                                successAmcatId = userDetails.getAmcatId();
                        }
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListingActivity: executeTestEnd(): onApiSuccess(): server msg:  "
                                ,response.getData().toString(),"info",""
                                ,isSvarIdLogin(),
                                successAmcatId);

                        hideProgressDialog();
                        try {
                            String data = (String) response.getData();
                            CustomJsonObject jsonObject = new CustomJsonObject(data);
                            if (jsonObject.has("testEnded") && !jsonObject.isNull("testEnded")) {
                                if (jsonObject.getBoolean("testEnded")) {
                                    AutoLoginData autoLoginData = UserDatabaseHelper.fetchAutoLoginData(ModuleListingActivity.this.getApplicationContext());
                                    if (autoLoginData != null && autoLoginData.isAutoLogin() && jsonObject.getBoolean("shouldRedirect")) {
                                        autoLoginData.setReturnUrl(jsonObject.getString("returnUrl"));
                                        UserDatabaseHelper.insertAutoLoginDataInDB(ModuleListingActivity.this.getApplicationContext(), autoLoginData);
                                        Intent intent = new Intent(ModuleListingActivity.this, AutoLoginEndMessageActivity.class);
                                        intent.putExtra("EXTRA_REDIRECTION_MESSAGE", jsonObject.getString("testEndMessage"));
                                        if (!Utility.isNullOrEmpty(autoLoginData.getReturnUrl())) {
                                            intent.putExtra("EXTRA_ACTION_TYPE", "ACTION_REDIRECT_TO_URL");
                                            intent.setData(Uri.parse(autoLoginData.getReturnUrl()));
                                            CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "TEST_END_TAG", "TEST_END_TAG");
                                        } else {
                                            intent.putExtra("EXTRA_ACTION_TYPE", "ACTION_TEST_COMPLETED");
                                        }
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        CommonUtils.saveLogIntoDB(getApplicationContext(), "Module Listing - Execute Test End", "auto login flow", "info", "",false,"");

                                        RedirectSHLAmcatUtils.launchThankYouScreen(ModuleListingActivity.this,intent);

                                    } else {
                                        Intent baseForwardIntent = getBaseForwardIntent();
                                        JSONObject modulesResultJson = jsonObject.optJSONObject("modulesResult");
                                        if (jsonObject.optBoolean("showGrades", false)
                                                && modulesResultJson != null) {
                                            baseForwardIntent.putExtra("MODULE_RESULT_DATA", modulesResultJson.toString());
                                            baseForwardIntent.setClass(ModuleListingActivity.this, AmcatScoreScreen.class);
                                            testAppStatus.setResumeActivity(AmcatScoreScreen.class.getName());
                                            testAppStatus.setLauncherActivity(AmcatScoreScreen.class.getName());
                                            testAppStatus.save(getApplicationContext());
                                            startActivity(baseForwardIntent);
                                        } else {
                                            baseForwardIntent.setClass(ModuleListingActivity.this, FeedbackRatingActivity.class);
                                            testAppStatus.setLauncherActivity(FeedbackRatingActivity.class.getName());
                                            testAppStatus.setResumeActivity(FeedbackRatingActivity.class.getName());
                                            testAppStatus.save(getApplicationContext());
                                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Module Listing - Execute Test End", "", "info", "",false,"");
                                            RedirectSHLAmcatUtils.launchThankYouScreen(ModuleListingActivity.this, baseForwardIntent);
                                        }
                                    }
                                    stopService(imageCaptureIntent);
                                    if (CommonUtils.isMyServiceRunning(ModuleListingActivity.this, BackgroundVideoRecorder.class)) {
                                        CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListing - ExecuteTestEnd - Api Success", "Stop background video recording", "info", "",isSvarIdLogin(),getAmcatId());
                                        stopService(backgroundVideoRecordingService);
                                    }
                                    offFocusFlag = 0;
                                    ModuleListingActivity.this.finish();
                                } else {
                                    alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, CommonUtils.findString("tittle_server_error", R.string.tittle_server_error),
                                            "" + CommonUtils.findString("msg_server_error", R.string.msg_server_error), "", false, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                }
                            } else {
                                throw new CriticalValueInvalidException("testEndedis null or absent in test end api response");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onApiError(e);
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception",
                                    "ModuleListingActivity", "error", "exception occur while parsing data for executeTestEnd exception : "
                                            +e+" api response : "+response,isSvarIdLogin(),
                                    isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        } catch (CriticalValueInvalidException e) {
                            e.printStackTrace();
                            onApiError(e);
                        }
                    }
                });
    }

    /**
     * @param resolvedModules   modules - already fetched and set by the app
     * @param moduleOrderBinary module order set by server for the resolved modules
     * @return sorted moduleList such that sorting order is decided by the moduleOrderBinary
     */
    private ArrayList<ModuleInfo> sortModulesByModuleOrderBinary(ArrayList<ModuleInfo> resolvedModules,
                                                                 ArrayList<Integer> moduleOrderBinary) {
        ArrayList<ModuleInfo> sortedModules = new ArrayList<>();
        ArrayList<ModuleInfo> modulesCopy = new ArrayList<>(resolvedModules);
        Collections.sort(modulesCopy);
        for (int i = 0; i < moduleOrderBinary.size(); i++) {
            int index = ModuleInfo.binarySearch(modulesCopy, moduleOrderBinary.get(i));
            if (index > -1) {
                sortedModules.add(modulesCopy.get(index));
            }
        }
        return sortedModules;
    }

    private void prepareModuleCards(ArrayList<ModuleInfo> resolvedModuleOrder, LinearLayout llModuleCardContainer) {
        if (resolvedModuleOrder != null) {
            int scrollToIndex = 0;
            int count = 0;
            int[] colors = getResources().getIntArray(R.array.module_listing_colors);
            for (int i = 0; i < resolvedModuleOrder.size(); i++) {
                int moduleColor;
                if (count > 2) {
                    moduleColor = 2;
                } else {
                    moduleColor = count;
                }
                View moduleView;
                ModuleInfo moduleInfo = resolvedModuleOrder.get(i);
                moduleView = getLayoutInflater().inflate(R.layout.view_subject_card, null);
                Group group = moduleView.findViewById(R.id.group);
                spModuleLang = moduleView.findViewById(R.id.spModuleLang);
                CardView cardView = moduleView.findViewById(R.id.card_view_choose_module);
                CustomTextView cardHeading = moduleView.findViewById(R.id.txt_cardHeading);
                CustomTextView cardSubHeading = moduleView.findViewById(R.id.txt_cardSubHeading);
                CustomTextView txt_card_no_of_ques = moduleView.findViewById(R.id.txt_card_ques_no);
                CustomTextView txt_card_module_time = moduleView.findViewById(R.id.txt_card_module_time);
                ImageView img_card_time = moduleView.findViewById(R.id.card_time_icon);
                ImageView img_dropdown_arrow = moduleView.findViewById(R.id.imageViewDropDownArrow);
                View divideView = moduleView.findViewById(R.id.view4);
                divideView.setVisibility(View.GONE);

                if (count > 1) {
                    img_dropdown_arrow.setImageDrawable(getDrawable(R.drawable.shl_module_card_arrow_light));
                }
                if (count > 2) {
                    divideView.setVisibility(View.VISIBLE);
                }
                cardView.setCardBackgroundColor(colors[moduleColor]);

                switch (moduleInfo.getModuleStatus().getStatus()) {
                    case -1:
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "module status", "ModuleListingActivity", "info", "module status : -1",isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        cardView.setCardBackgroundColor(colors[moduleColor]);
                        img_card_time.setImageDrawable(getDrawable(R.drawable.shl_timer_white));
                        txt_card_no_of_ques.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
                        txt_card_module_time.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
                        count++;
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "module status", "ModuleListingActivity", "info", "module status : 3",isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        currentModuleInfo = moduleInfo;
                        cardView.setCardBackgroundColor(colors[moduleColor]);
                        if (resumeStatus != null && resumeStatus.getTestStatus().getStatus() == 0) {
                            resumeStatus.setModuleId(currentModuleInfo.getModuleId());
                            CommonUtils.saveLogIntoDB(this, "ModuleListingActivity", "Module time left - LAST_QUESTION => "+currentModuleInfo.getTotalTime(), "info", "", isSvarIdLogin(), getAmcatId());
                            resumeStatus.setModuleTimeLeft(currentModuleInfo.getTotalTime());
                            UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
                        }
                        if (currentModuleInfo.isModulePreloadable()) {
                            int preloadCount = VideoInterviewHelper.getPreloadQuestionCount(this, currentModuleInfo.getModuleId());
                            if (preloadCount == 0) {
                                startPreLoadApi(currentModuleInfo);
                            }
                        }

                        if(userDetails.getMultilingualModules() != null &&  userDetails.getMultilingualModules().size()>0) {
                            if (moduleInfo.isMultilingual() && userDetails.getMultilingualModules().containsKey(moduleInfo.getModuleId())) {
                                if (userDetails.getMultilingualModules().get(moduleInfo.getModuleId())) {
                                    group.setVisibility(View.VISIBLE);
                                    handleLocaleItemCLick(spModuleLang);
                                    ArrayList<String> allowedLanguage = LocaleMapper.handleDefaultCases(moduleInfo.getAllowedLanguage());
                                    moduleInfo.getAllowedLanguage().clear();
                                    moduleInfo.getAllowedLanguage().addAll(allowedLanguage);
                                    moduleInfo.setDefaultLanguage(LocaleMapper.handleDefaultCase(moduleInfo.getDefaultLanguage()));


                                    LocaleMapper.setMappedLocale(moduleInfo.getAllowedLanguage());
                                    ArrayList<String> localeValues = LocaleMapper.getLocaleValues(moduleInfo.getAllowedLanguage());
                                    spModuleLang.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, localeValues));

                                    defaultModuleLang = PrefUtil.getDefaultModuleLang(this);

                                    if (TextUtils.isEmpty(defaultModuleLang)) {
                                        defaultModuleLang = moduleInfo.getDefaultLanguage();
                                        PrefUtil.setDefaultModuleLang(this, defaultModuleLang);

                                        spModuleLang.setSelection(LocaleMapper.getIndexOf(defaultModuleLang));
                                        previousSelectedPostition = spModuleLang.getSelectedItemPosition();

                                    } else {
                                        if (!moduleInfo.getAllowedLanguage().contains(defaultModuleLang)) {
                                            spModuleLang.setSelection(LocaleMapper.getIndexOf(moduleInfo.getDefaultLanguage()));
                                        } else {

                                            spModuleLang.setSelection(LocaleMapper.getIndexOf(defaultModuleLang));
                                        }
                                        previousSelectedPostition = spModuleLang.getSelectedItemPosition();
                                    }

                                } else {
                                    group.setVisibility(View.GONE);
                                }
                            } else {
                                group.setVisibility(View.GONE);

                            }
                        }else{
                            group.setVisibility(View.GONE);
                        }

                        scrollToIndex = i;
                        count++;
                        break;
                    case 4:
                    case 5:
                    case 6:
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "module status", "ModuleListingActivity", "info", "module status : 6",isSvarIdLogin(),getAmcatId());
                        previousModule = moduleInfo;
                        previousModuleId = String.valueOf(moduleInfo.getModuleId());
                        previousModuleStatus = previousModule.getModuleStatus();
                        if (i == resolvedModuleOrder.size() - 1) {
                            isLastModule = true;
                            handleProceedStep();
                        }
                        View completedView = getLayoutInflater().inflate(R.layout.view_subject_card_completed, null);
                        CustomTextView cardHeadingCompleted = completedView.findViewById(R.id.txt_cardHeading);
                        CustomTextView cardStatus = completedView.findViewById(R.id.txt_card_status);
                        cardStatus.setText(CommonUtils.findString("string_done", R.string.string_done));
                        cardHeadingCompleted.setText(moduleInfo.getModuleName());
                        llModuleCardContainer.addView(completedView);
                        continue;
                    default:
                        break;
                }
                cardHeading.setText(moduleInfo.getModuleName());


                if (moduleInfo.getDescription() != null && !moduleInfo.getDescription().equals("")) {
                    cardSubHeading.setText(moduleInfo.getDescription());
                } else {
                    cardSubHeading.setVisibility(View.GONE);
                }
                int inMinute = moduleInfo.getTotalTime() / 60;
                if (inMinute == 0) {
                    txt_card_module_time.setVisibility(View.GONE);
                    img_card_time.setVisibility(View.GONE);
                } else {
                    txt_card_module_time.setVisibility(View.VISIBLE);
                    img_card_time.setVisibility(View.VISIBLE);
                    txt_card_module_time.setText(String.valueOf(inMinute) + " " + CommonUtils.findString("label_timer_min", R.string.label_timer_min));
                }
                //------- dynamic ques count
                if (moduleInfo.getQuestionCount() > 1) {
                    txt_card_no_of_ques.setText(moduleInfo.getQuestionCount() + moduleInfo.getNumberDataQues() + moduleInfo.getPracticeQuestionCount() + " " + CommonUtils.findString("card_module_questions", R.string.card_module_questions));
                } else {
                    txt_card_no_of_ques.setText(String.format(CommonUtils.findString("module_duration", R.string.module_duration), (moduleInfo.getQuestionCount() + moduleInfo.getNumberDataQues() + moduleInfo.getPracticeQuestionCount()), String.valueOf(inMinute)));
                }
                moduleView.setTag(moduleInfo);
                llModuleCardContainer.addView(moduleView);
            }
            scrollView.smoothScrollBy(0, (scrollToIndex + 1) * getResources().getDimensionPixelSize(R.dimen.height_60));
        }
    }

    private void handleLocaleItemCLick(Spinner spModuleLang) {
        spModuleLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
                selectedModuleLangName = parent.getItemAtPosition(position).toString();
                if (spinnerFirstTime) {
                    spinnerFirstTime = false;

                    if (getIntent() != null && getIntent().getIntExtra("default", Constants.Trigger.DEFAULT.getValue()) == Constants.Trigger.DEFAULT.getValue()) {
                        String name = parent.getItemAtPosition(position).toString();
                        if (currentModuleInfo != null) {
                            currentModuleInfo.setDefaultLanguage(LocaleMapper.getLocaleCode(name));
                            PrefUtil.setDefaultModuleLang(ModuleListingActivity.this, LocaleMapper.getLocaleCode(name));
                            runLocalModuleApi(Constants.Trigger.YES.getValue());
                        }
                    } else if (getIntent() != null && getIntent().getIntExtra("default", Constants.Trigger.DEFAULT.getValue()) == Constants.Trigger.YES.getValue()) {
                        handleProceedStep();
                    }
                }
                else
                {

                    DialogMetaData metaData = new
                            DialogMetaData(String.format(CommonUtils.findString("change_module_lang",R.string.change_module_lang)), CommonUtils.findString("yes", R.string.yes),
                            CommonUtils.findString("no", R.string.no), false, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (changeModuleDialog != null) {
                                changeModuleDialog.dismiss();
                                Intent intent = getIntent();
                                ModuleListingActivity.this.finish();
                                startActivity(intent);

                            }

                        }
                    });

                    metaData.setLeftButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            changeModuleDialog.dismiss();
                            String name = parent.getItemAtPosition(position).toString();
                            if (currentModuleInfo != null) {
                                currentModuleInfo.setDefaultLanguage(LocaleMapper.getLocaleCode(name));
                                PrefUtil.setDefaultModuleLang(ModuleListingActivity.this, LocaleMapper.getLocaleCode(name));
                                previousSelectedPostition = position;
                                runLocalModuleApi(Constants.Trigger.YES.getValue());
                            }
                        }
                    });
                    metaData.setCancelableOutsideTouch(false);
                    metaData.setCancelableBackPress(false);
                    changeModuleDialog = TestUtil.showAppAlertDialog(ModuleListingActivity.this, metaData);


                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

    }

    protected void startNextActivity(ModuleInfo current) {
        Intent baseForwardIntent = getBaseForwardIntent();
        baseForwardIntent.setClass(this, StartTestActivity.class);
        baseForwardIntent.putExtra("EXTRA_BUNDLE_MODULE_INFO", current);
        baseForwardIntent.putExtra("EXTRA_MODULE_TYPE_SVAR", isSvarIdLogin());
        startActivity(baseForwardIntent);
        offFocusFlag = 0;
        finish();
    }

    private void runSwitchModuleApi(final String loginDomain, final String apiToken, final String apiSecretKey,
                                    final String amcatId, final String prevModuleId, String moduleStatus) {
        showProgressDialog(CommonUtils.findString("msg_switching_module", R.string.msg_switching_module));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_SWITCH_MODULE"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("prevModuleId", prevModuleId);
        apiParams.addParamPair("moduleStatus", moduleStatus);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        String secretSign = ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + secretSign);
        apiParams.addHeaderPair("X-Api-Signature", secretSign);
        RequestParams requestParams = apiParams.createRequestParams("RUN_SWITCH_MODULE_TAG");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().switchModule(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(this, call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception ex) {
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure",
                        "ModuleListingActivity", "error", "api error for runSwitchModuleApi exception : "+ex,
                        isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, "", "Fetching of module listing has failed. Please retry in a while", "", false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RedirectSHLAmcatUtils.launchPauseAndResumeActivity(ModuleListingActivity.this,
                                        new Intent(ModuleListingActivity.this, PauseAndResumeActivity.class));
                                finish();
                                alertDialog.dismiss();
                            }
                        });
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                try {
                    String data = (String) response.getData();
                    CustomJsonObject jsonObject = new CustomJsonObject(data);
                    boolean cutOffCleared = true;
                    String cutoffMessage = "";
                    if (jsonObject.has("cutOffData")) {
                        CustomJsonObject cutOffObject = jsonObject.getJSONObject("cutOffData");
                        if (cutOffObject != null
                                && cutOffObject.has("cutOffCleared") && !cutOffObject.isNull("cutOffCleared")) {
                            cutOffCleared = cutOffObject.getBoolean("cutOffCleared");
                            cutoffMessage = cutOffObject.getString("cutOffMsg");
                        }
                    }
                    if (!cutOffCleared) {
                        alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, CommonUtils.findString("txt_view_test_complete", R.string.txt_view_test_complete), cutoffMessage, "", true,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                        executeTestEnd();
                                    }
                                });

                    } else {
                        isSwitchModuleDataValid(jsonObject);
                        boolean moduleSwitched = jsonObject.getBoolean("moduleSwitched");
                        int moduleId = jsonObject.getInt("moduleId");
                        int moduleTime = jsonObject.getInt("totalTime") * 60;
                        int delivered = jsonObject.getInt("questionDelivered");
                        int questionCount = jsonObject.getInt("questionCount") +
                                jsonObject.getInt("numberDataQues");
                        if (moduleSwitched) {
                            if (testDetailAmcat != null && testDetailAmcat.getChosenModules() != null) {
                                for (int i = 0; i < testDetailAmcat.getChosenModules().size(); i++) {
                                    ModuleInfo moduleInfo = testDetailAmcat.getChosenModules().get(i);
                                    if (moduleInfo != null) {
                                        if (moduleId == moduleInfo.getModuleId()) {
                                            ModuleStatus newModuleStatus = ModuleStatus.getInstance(-1);
                                            if (delivered == 0) {
                                                newModuleStatus = ModuleStatus.getInstance(0);
                                            } else if (delivered == 1) {
                                                newModuleStatus = ModuleStatus.getInstance(1);
                                            } else if (delivered == questionCount - 1) {
                                                newModuleStatus = ModuleStatus.getInstance(3);
                                            } else if (delivered >= questionCount / 2) {
                                                newModuleStatus = ModuleStatus.getInstance(2);
                                            }
                                            moduleInfo.setModuleStatus(newModuleStatus);
                                            moduleInfo.setTotalTime(moduleTime);
                                            resumeStatus.setModuleId(moduleId);
                                            resumeStatus.setModuleTimeLeft(moduleTime);
                                            resumeStatus.setModuleStatus(newModuleStatus);
                                            checkMemorySpace(moduleInfo);
                                            UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
                                        } else {
                                            if (prevModuleId.equals(String.valueOf(moduleInfo.getModuleId()))) {
                                                moduleInfo.setModuleStatus(previousModuleStatus);
                                            }
                                        }
                                        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), moduleInfo.getModuleId(), moduleInfo.getModuleStatus());
                                    }
                                }
                                viewModuleCardContainer.removeAllViews();
                                prepareModuleCards(testDetailAmcat.getChosenModules(), viewModuleCardContainer);
                            }
                        } else {
                            alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, "" + CommonUtils.findString("msg_server_error", R.string.msg_server_error), "" + CommonUtils.findString("msg_server_error", R.string.msg_server_error), "", false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    onApiError(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception",
                            "ModuleListingActivity", "error", "exception occur while parsing data for runSwitchModuleApi exception : "
                                    +e+" api response : "+response,isSvarIdLogin(),
                            isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());

                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }

    private void isSwitchModuleDataValid(CustomJsonObject switchModuleJsonObject) throws CriticalValueInvalidException {
        boolean isJsonInvalid = false;
        String nullKey = "";
        if (!switchModuleJsonObject.has("moduleSwitched")
                || switchModuleJsonObject.isNull("moduleSwitched")) {
            isJsonInvalid = true;
            nullKey = "moduleSwitched";
        } else if (!switchModuleJsonObject.has("moduleId")
                || switchModuleJsonObject.isNull("moduleId")) {
            isJsonInvalid = true;
            nullKey = "moduleId";
        } else if (!switchModuleJsonObject.has("totalTime")
                || switchModuleJsonObject.isNull("totalTime")) {
            isJsonInvalid = true;
            nullKey = "totalTime";
        } else if (!switchModuleJsonObject.has("questionCount")
                || switchModuleJsonObject.isNull("questionCount")) {
            isJsonInvalid = true;
            nullKey = "questionCount";
        }
        if (isJsonInvalid) {
            throw new CriticalValueInvalidException(nullKey + " is null or absent in Module Switched api response");
        }
    }

    @Override
    public boolean handleQuitTest() {
        stopService(new Intent(this, SJTDownloadService.class));
        return super.handleQuitTest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        aliveHandler.removeCallbacks(aliveApiRunnable);
        if (!isKeyboardPause) {
            startResumeActivity(false, offFocusFlag);
        }
    }

    @Override
    public void onActionPerformed(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                    super.onActionPerformed(intent);
                    break;
            }
        }
    }


    @Override
    public boolean handleOnBackPress() {

        return super.handleOnBackPress();
    }

    @Override
    protected void startNextActivity() {
        Intent baseForwardIntent = getBaseForwardIntent();
        if (ModuleClass.getInstance(15).equals(currentModuleInfo.getModuleClass()) ||
                ModuleClass.getInstance(3).equals(currentModuleInfo.getModuleClass())) {
            //audio
            isModuleTypeSvar = true;

            //storing data in db
            SvarDetail svarDetail = new SvarDetail();
            svarDetail.setAmcatId(userDetails.getAmcatId());
            svarDetail.setModuleId(currentModuleInfo.getModuleId());
            svarDetail.setFirstName(candidateDetails.getFirstName());
            svarDetail.setLastName(candidateDetails.getLastName());
            svarDetail.setMiddleName(candidateDetails.getMiddleName());
            svarDetail.setEmailId(candidateDetails.getEmailId());

            svarDetail.setPid(UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), svarDetail, currentModuleInfo.getPid()));
            this.svarDetail = svarDetail;
        }

        if (currentModuleInfo != null && (ModuleClass.getInstance(11).equals(this.currentModuleInfo.getModuleClass()) ||
                ModuleClass.getInstance(12).equals(this.currentModuleInfo.getModuleClass()))) {
            baseForwardIntent.setClass(this, PersonalityQuestionActivity.class);
            testAppStatus.setResumeActivity(PersonalityQuestionActivity.class.getName());
        } else if (ModuleClass.getInstance(15).equals(this.currentModuleInfo.getModuleClass()) ||
                ModuleClass.getInstance(3).equals(this.currentModuleInfo.getModuleClass())) {
            baseForwardIntent.setClass(this, DownloadAudioActivity.class);
            testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
        } else {
            baseForwardIntent.setClass(this, StartTestActivity.class);
            testAppStatus.setResumeActivity(StartTestActivity.class.getName());
        }
        testAppStatus.save(getApplicationContext());
        baseForwardIntent.putExtra("EXTRA_MODULE_ID", currentModuleInfo.getModuleId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", currentModuleInfo);
        bundle.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
        bundle.putBoolean("EXTRA_MODULE_TYPE_SVAR", isModuleTypeSvar);

        baseForwardIntent.putExtra("EXTRA_PARCEL_INTENT_DATA", bundle);
        startActivity(baseForwardIntent);
        offFocusFlag = 0;

        String key = "Test Type = " + (isSvarIdLogin() ? "Svar" : "Amcat") + ", User Id = " + getAmcatId();
        CommonUtils.crashlyticsSetCustomData(null, key, true);
        finish();
    }

    private void runStartTestApi(String apiToken, String apiSecretKey,String loginDomain) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_START_TEST"));
        apiParams.addParamPair("amcatId", String.valueOf(testDetailAmcat.getAmcatId()));
        String secretSign = ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", secretSign);
        AMLog.d("StartAPi secret algo key : " +secretSign );
        RequestParams requestParams = apiParams.createRequestParams("RUN_START_TEST_TAG");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().startTest(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception ex) {
                AMLog.e(ex);
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure",
                        "ModuleListingActivity", "error", "api error for runStartTestApi exception : "+ex,
                        isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(ModuleListingActivity.this, ex);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                //changing app status after starting test
                testAppStatus.setTestStarted(true);
                testAppStatus.save(getApplicationContext());
                AMLog.d("Json Response : " + response.toString());
                try {
                    String data = (String) response.getData();
                    CustomJsonObject jsonObject = new CustomJsonObject(data);
                    CustomJsonObject currentModuleJsonObject = jsonObject.getJSONObject("currentModule");
                    String isStarted = jsonObject.getString("isStarted");
                    if (Boolean.parseBoolean(isStarted)) {
                        resumeStatus.setTestStatus(TestStatus.getInstance(1));
                        resumeStatus.setModuleStatus(ModuleStatus.getInstance(0));
                        moduleId = Integer.parseInt(currentModuleJsonObject.getString("moduleId"));
                        resumeStatus.setModuleId(moduleId);
                        CommonUtils.saveLogIntoDB(ModuleListingActivity.this, "ModuleListingActivity", "Module time left - StartTestApi-OnApiSuccess() => "+(Integer.parseInt(currentModuleJsonObject.getString("totalTime")) * 60), "info", "", isSvarIdLogin(), getAmcatId());
                        resumeStatus.setModuleTimeLeft(Integer.parseInt(currentModuleJsonObject.getString("totalTime")) * 60);
                        BaseModel.checkRequired(resumeStatus);
                        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
                        if (currentModuleInfo != null) {
                            checkMemorySpace(currentModuleInfo);
                        }
                        startLoggingService();
                    } else {
                        AMLog.d("Critical value invalid for test API isStarted");
                        throw new CriticalValueInvalidException(CommonUtils.findString("msg_server_error", R.string.msg_server_error));
                    }
                } catch (NumberFormatException | JSONException | CriticalValueInvalidException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }

    private void startLoggingService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle configBundle = new PersistableBundle();
            configBundle.putBoolean("IS_SVAR_LOGIN_KEY", isSvarIdLogin());
            configBundle.putString("API_TOKEN_KEY", authDetail.getApiToken());
            configBundle.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            configBundle.putString("AMCAT_ID_KEY", isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());

            ComponentName componentName = new ComponentName(this, LoggingEventJobService.class);
            JobInfo.Builder jobBuilder = new JobInfo.Builder(100, componentName);
            jobBuilder.setExtras(configBundle);
            jobBuilder.setMinimumLatency(1000L);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(jobBuilder.build());
            }
        } else {
            LoggingEventService.startLoggingEventsService(getApplicationContext(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId(), authDetail);
        }
    }

    private void checkMemorySpace(ModuleInfo currentModuleInfo) {
        if (currentModuleInfo.isModulePreloadable()) {
            long internalMemorySize = CommonUtils.getAvailableInternalMemorySize(this);
            if (internalMemorySize > 350L) {
                startPreLoadApi(currentModuleInfo);
            } else {
                alertDialog = TestUtil.showAlertDialog(this, "",
                        "" + CommonUtils.findString("memory_check", R.string.memory_check), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                startPreLoadApi(currentModuleInfo);
                            }
                        });
            }
        }
    }

    private void startPreLoadApi(ModuleInfo currentModuleInfo) {
        if (currentModuleInfo != null) {
            String amcatId = testDetailAmcat.getAmcatId();
            amcatId = Utility.isNullOrEmpty(amcatId) ? userDetails.getAmcatId() : amcatId;
            final ModuleClass moduleClass = currentModuleInfo.getModuleClass();
            if (ModuleClass.getInstance(2).equals(currentModuleInfo.getModuleClass())) {
                UserDatabaseHelper.emptyTableDataDB(this, "sjtQuestionDetailTable");
                UserDatabaseHelper.emptyTableDataDB(this, "sjtTableCharacter");
                UserDatabaseHelper.emptyTableDataDB(this, "sjtTableScene");
                ArrayList<SJTAnimationQuestion> sjtAnimationQuestions = SJTDatabaseHelper.fetchSJTAnimationQuestionList(this);
                if (sjtAnimationQuestions != null && sjtAnimationQuestions.isEmpty()) {
                    startSJTDownloadService(amcatId, currentModuleInfo);
                } else {
                    DebugToast.show(this, "db not empty");
                }
            } else if (ModuleClass.getInstance(1).equals(moduleClass)) {
                UserDatabaseHelper.emptyTableDataDB(this, "MCQ_QUESTION");
                ArrayList<Question> mcqQuestions = McqQuestionDBHelper.fetchMCQQuestionList(this);
                if (mcqQuestions != null && mcqQuestions.isEmpty()) {
                    PreloadQuestionsService.startPreloadApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), amcatId, String.valueOf(currentModuleInfo.getModuleId()),moduleClass);
                } else {
                    DebugToast.show(this, "db not empty");
                }
            } else if (ModuleClass.getInstance(21).equals(moduleClass) ||
                    ModuleClass.getInstance(22).equals(moduleClass)) {
                UserDatabaseHelper.emptyTableDataDB(this, "PreloadQuestion");
                PreloadQuestionsService.startPreloadApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), amcatId, String.valueOf(currentModuleInfo.getModuleId()),moduleClass);
            }
        }
    }

    private void startSJTDownloadService(String amcatId, ModuleInfo currentModuleInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle configBundle = new PersistableBundle();
            configBundle.putString("LOGIN_DOMAIN_KEY", testAppStatus.getLoginDomain());
            configBundle.putString("API_TOKEN_KEY", authDetail.getApiToken());
            configBundle.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            configBundle.putString("AMCAT_ID_KEY", amcatId);
            configBundle.putString("MODULE_ID_KEY", String.valueOf(currentModuleInfo.getModuleId()));
            ComponentName componentName = new ComponentName(this, SJTDownloadJobService.class);
            JobInfo.Builder jobBuilder = new JobInfo.Builder(301, componentName);
            jobBuilder.setExtras(configBundle);
            jobBuilder.setOverrideDeadline(1000L);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(jobBuilder.build());
            }
        } else {
            SJTDownloadService.startPreloadApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), amcatId, String.valueOf(currentModuleInfo.getModuleId()));
        }
    }

    private void initiateNextActivity() {
        startNextActivity(currentModuleInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 910) {
                isKeyboardPause = false;
                offFocusFlag = 1;
                initiateNextActivity();
            }
        } else {
            if (requestCode == REQUEST_CODE) {
                checkDrawOverlayPermission();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Context applicationContext = this.getApplicationContext();
        boolean svarLogin1 = isSvarIdLogin();
        String amcatId = "";
        if (isSvarIdLogin()) {
            if (svarDetail != null)
                amcatId = svarDetail.getAmcatId();
        } else {
            if (userDetails != null)
                amcatId = userDetails.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(applicationContext, "ModuleListingActivity: onStop(): LEAVE"
                , "", "info", ""
                , svarLogin1, amcatId);
    }

    @Override
    public void getInternetSpeed(String uploadInternetSpeed, String downloadInternetSpeed) {
        AMLog.d("Upload == " + uploadInternetSpeed + ", Download == " + downloadInternetSpeed);
        CommonUtils.saveLogIntoDB(getApplicationContext(), "InternetSpeedTest", "Internet Speed", "info", "Download Internet Speed: "+downloadInternetSpeed+" Upload Internet Speed: "+uploadInternetSpeed,isSvarIdLogin(),isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
    }
}

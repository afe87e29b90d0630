package com.norrolio.testamcatlib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.fragments.dialogs.ListDialog;
import com.norrolio.testamcatlib.fragments.dialogs.ProfileDialogFragment;
import com.norrolio.testamcatlib.fragments.dialogs.TestDirectionsFragment;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.util.ArrayList;

/**
 * Base of the signed-in screens. It holds the login state the screens read (user, auth, svar,
 * config, resume status), taken from the intent extras first and the database second, and hands
 * it on through getBaseForwardIntent. It also answers the API error callbacks, the toolbar menu
 * (profile, interface language, help) and the exit, quit and logout paths.
 */
public abstract class AmcatBaseActivity extends ToolBarBaseActivity implements ApiExceptionHandlerCallBack,
        FragmentSingleButtonInteractionCallback {

    public UserDetails userDetails;
    public AuthDetails authDetail;
    public SvarDetail svarDetail;
    public ResumeStatus resumeStatus;
    public ConfigEntity configEntity;
    public int apiRetryCount;
    public Intent backgroundVideoRecordingService;
    public ProgressDialog progressDialog;
    private AlertDialog baseAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundVideoRecordingService = new Intent(this, BackgroundVideoRecorder.class);
    }

    @Override
    public void extractParcelledData() {
        Intent intent = getIntent();
        testAppStatus = intent.getParcelableExtra("EXTRA_TEST_APP_STATUS");
        if (testAppStatus == null) {
            testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        }
        userDetails = intent.getParcelableExtra("EXTRA_USER_DETAIL");
        if (userDetails == null) {
            userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
        }
        authDetail = intent.getParcelableExtra("EXTRA_AUTH_DETAIL");
        if (authDetail == null) {
            authDetail = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
        }
        svarDetail = intent.getParcelableExtra("svarDetail");
        if (svarDetail == null) {
            svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
        }
        configEntity = intent.getParcelableExtra("EXTRA_CONFIG_ENTITY");
        if (configEntity == null) {
            configEntity = UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext());
        }
        resumeStatus = intent.getParcelableExtra("EXTRA_RESUME_STATUS");
        if (resumeStatus == null) {
            resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
        }
    }

    /**
     * An intent that carries the login state to the next screen; the caller sets the class.
     */
    public Intent getBaseForwardIntent() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_USER_DETAIL", userDetails);
        intent.putExtra("EXTRA_AUTH_DETAIL", authDetail);
        intent.putExtra("svarDetail", svarDetail);
        intent.putExtra("EXTRA_CONFIG_ENTITY", configEntity);
        intent.putExtra("EXTRA_RESUME_STATUS", resumeStatus);
        intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
        return intent;
    }

    /**
     * Before the state is extracted, the saved TestAppStatus answers.
     */
    public boolean isSvarIdLogin() {
        TestAppStatus status = testAppStatus != null ? testAppStatus
                : TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        return status != null && status.isSvarIdLogin();
    }

    public String getAmcatId() {
        if (isSvarIdLogin()) {
            return svarDetail != null ? svarDetail.getAmcatId() : "";
        }
        return userDetails != null ? userDetails.getAmcatId() : "";
    }

    public void initialiseProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            initialiseProgressDialog();
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * "EXTRA_SCREEN_TYPE_TEST" for the screens that show questions.
     */
    public String getScreenType(String activitySimpleName) {
        switch (activitySimpleName) {
            case "QuestionActivity":
            case "MultiChatActivity":
            case "PersonalityQuestionActivity":
            case "SvarTestActivity":
                return "EXTRA_SCREEN_TYPE_TEST";
            default:
                return "EXTRA_SCREEN_TYPE_OTHER";
        }
    }

    /**
     * When answers still wait for upload, the upload-and-exit screen takes over and true is
     * returned.
     */
    public boolean hasUploadPending() {
        if (!UploadAnswersService.isAnswerUploadComplete(this)) {
            showUploadExitScreen("ACTION_TEST_EXIT_PAUSE_RESUME");
            return true;
        }
        return false;
    }

    /**
     * Fire and forget: the outcome is only logged.
     */
    public void hitLogoutApi(int logoutCode) {
        if (testAppStatus == null) {
            return;
        }
        ApiUtil.runLogoutApi(getApplicationContext(), getAmcatId(), logoutCode, testAppStatus.getLoginDomain(), new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("logout " + apiResponse.getData());
            }
        });
    }

    @Override
    public void menuActionEnable(boolean isEnableProfileMenu, boolean isEnableLangMenu, boolean isEnableHelpMenu, boolean isEnebleModuleMenu) {
        setEnableProfile(isEnableProfileMenu);
        setEnableLang(isEnableLangMenu);
        setEnableHelp(isEnableHelpMenu);
        setEnableModuleExit(isEnebleModuleMenu);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                ProfileDialogFragment.newInstance(userDetails, null).show(getFragmentManager(), "ProfileDialogFragment");
                return true;
            case 2:
                showInterfaceLanguages();
                return true;
            case 3:
                TestDirectionsFragment.newInstance(configEntity != null ? configEntity.getTestInstructionText() : "", getAmcatId(),
                        false, "ACTION_HELP_CLOSED").show(getFragmentManager(), "TestDirectionsFragment");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The chosen language reaches onActionPerformed as ACTION_TOGGLE_INTERFACE_LANGUAGE, so a
     * screen can save its state before the switch.
     */
    private void showInterfaceLanguages() {
        final String[] languageCodes = Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE;
        ArrayList<String> languageNames = new ArrayList<>();
        for (String languageCode : languageCodes) {
            languageNames.add(TestUtil.getLanguageNameFromLangCode(languageCode, this));
        }
        ListDialog listDialog = ListDialog.newInstance(languageNames, CommonUtils.findString("action_app_language", R.string.action_app_language));
        listDialog.setDialogClickListener(new ListDialog.DialogListListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("ACTION_TOGGLE_INTERFACE_LANGUAGE");
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", languageCodes[position]);
                onActionPerformed(intent);
            }
        });
        listDialog.show(getFragmentManager(), "ListDialog");
    }

    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null && "ACTION_TOGGLE_INTERFACE_LANGUAGE".equals(intent.getAction()) && authDetail != null && testAppStatus != null) {
            final String languageCode = intent.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
            showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
            runSetInterfaceLanguageApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), languageCode, testAppStatus.getLoginDomain(), new ApiCallBacks() {
                @Override
                public void onApiError(Exception e) {
                    hideProgressDialog();
                    BaseTestAmcatException.handleException(AmcatBaseActivity.this, e);
                }

                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    hideProgressDialog();
                    TestUtil.changeLocaleLanguageConversion(AmcatBaseActivity.this, languageCode, getAmcatId(), isSvarIdLogin(), true);
                    if (userDetails != null) {
                        userDetails.setInterfaceLanguage(languageCode);
                        UserDatabaseHelper.updateUserDetails(getApplicationContext(), userDetails);
                    }
                    relaunch(AmcatBaseActivity.this.getClass().getName(), getIntent().getIntExtra("default", Constants.Trigger.DEFAULT.getValue()));
                }
            });
        }
    }

    /**
     * Starts the named screen again with this screen's extras, so it is built in the new
     * language. The module extras are dropped, so a question screen resumes its module from the
     * saved resume status instead of starting it over.
     */
    protected void relaunch(String className, int trigger) {
        Intent intent = new Intent(getIntent());
        intent.setClassName(this, className);
        intent.removeExtra("EXTRA_PARCEL_INTENT_DATA");
        intent.removeExtra("EXTRA_MODULE_ID");
        intent.removeExtra("EXTRA_RESUME_STATUS");
        intent.putExtra("default", trigger);
        offFocusFlag = 0;
        finish();
        startActivity(intent);
    }

    @Override
    public void handleTestExit(String action) {
        showUploadExitScreen(action);
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    /**
     * svar logins reset the attempt; others log out with the quit code.
     */
    @Override
    public boolean handleQuitTest() {
        if (authDetail == null || testAppStatus == null) {
            return false;
        }
        offFocusFlag = 0;
        if (isSvarIdLogin()) {
            prepareSvarTestExit(getAmcatId(), authDetail, testAppStatus.getLoginDomain());
        } else {
            prepareAmcatTestExit(authDetail.getApiToken(), authDetail.getApiSecretKey(), getAmcatId(), testAppStatus.getLoginDomain(), 119);
        }
        return true;
    }

    private void showBaseAlert(String message, final boolean isShowLoginScreen) {
        if (isFinishing()) {
            return;
        }
        if (baseAlertDialog != null && baseAlertDialog.isShowing()) {
            baseAlertDialog.dismiss();
        }
        baseAlertDialog = TestUtil.showAlertDialog(this, "", message, "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseAlertDialog.dismiss();
                if (isShowLoginScreen) {
                    offFocusFlag = 0;
                    ThankYouScreen.startLoginScreen(AmcatBaseActivity.this, null);
                }
            }
        });
    }

    @Override
    public void noInterNetConnectivity(String message) {
        hideProgressDialog();
        showBaseAlert(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), false);
    }

    @Override
    public void inputParamsNull(String message) {
        hideProgressDialog();
        showBaseAlert(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), false);
    }

    /**
     * Shows the server's message and reports the fault as not handled, so a screen with a retry
     * rule still runs it.
     */
    @Override
    public boolean serverFault(ApiResponse apiResponse) {
        hideProgressDialog();
        String message = apiResponse != null ? apiResponse.getMessage() : null;
        showBaseAlert(message != null ? message : CommonUtils.findString("msg_server_error", R.string.msg_server_error), false);
        return false;
    }

    @Override
    public void criticalValueInvalid(ApiResponse apiResponse) {
        serverFault(apiResponse);
    }

    @Override
    public void changeBaseUrl(ApiResponse apiResponse) {
        serverFault(apiResponse);
    }

    @Override
    public void somethingWentWrong(String message) {
        hideProgressDialog();
        showBaseAlert(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), true);
    }
}

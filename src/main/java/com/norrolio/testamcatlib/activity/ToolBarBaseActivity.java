/*
 * Provides the shared base for the test screens. onCreate secures the window unless the proctoring
 * details allow screen sharing, keeps the screen on, loads the permission-status map and registers
 * a connectivity receiver that onDestroy removes. Subclasses build the toolbar through
 * setupToolbar and switch four overflow items on or off; onPrepareOptionsMenu reads those flags
 * each time the menu is prepared. Off-focus periods stored in preferences become database rows
 * that are uploaded, and the server's reply can end the test through handleTestExit. The exit and
 * logout flows post signed requests and then route the user to an auto-login end screen or the
 * login screen.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.enums.ExitType;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.receiver.NetworkChangeReceiver;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

/**
 * Base for the test screens. Every instance gets FLAG_SECURE (unless the proctoring details allow
 * screen sharing) and a kept-on screen, a connectivity
 * receiver for its lifetime, the shared toolbar and menu, and permission bookkeeping by numeric
 * code. It also holds the exit, logout and off-focus reporting calls.
 */
public abstract class ToolBarBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Created and registered in onCreate, and unregistered in onDestroy. It stays null if
     * registration never ran, and onDestroy checks for that.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Fetched in onCreate after super.onCreate. startResumeActivity and the quit dialogs send
     * analytics events through it, so those must run after onCreate.
     */
    private Tracker mTracker;
    /**
     * Visibility flags for the four overflow items. onPrepareOptionsMenu reads them every time the
     * menu is prepared, so a change shows the next time the menu is built.
     */
    private boolean enableProfile, enableLang, enableHelp, enableModuleExit;
    protected boolean allPermissionGranted;
    /**
     * Set by onRationaleDenied and cleared by the next onPermissionsDenied, which then returns
     * without acting.
     */
    private boolean isRationalDeniedCalled;
    /**
     * Key of the Settings.Secure entry that holds the colon-separated list of enabled
     * accessibility services, read by isEnabled.
     */
    public static final String ENABLED_ACCESSIBILITY_SERVICES = "enabled_accessibility_services";
    /**
     * Request code that askForPermissions passes to EasyPermissions for the request covering every
     * required permission.
     */
    public static final int REQUEST_CODE = 1113;
    /**
     * Starts at 1. showAlertDialog writes 0 before it sends the user to the login screen, and
     * startResumeActivity stores whatever value its caller passes.
     */
    public int offFocusFlag = 1;
    private static final String ACTION_ACCESSIBILITY_SETTINGS = "android.settings.ACCESSIBILITY_SETTINGS";
    /**
     * Broadcast action that the NetworkChangeReceiver is registered for in
     * regNetworkChangeReceiver.
     */
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private boolean isCheckingPermissions;
    /**
     * Maps a permission code to its status: 1 granted, 2 denied, 0 requested and waiting for a
     * result. The codes are 0 record audio, 1 read/write, 2 all, 3 camera, 4 read storage and 5
     * write storage. initPermissionMap fills only 0, 1 and 2.
     */
    private HashMap<Integer, Integer> permissionMap;
    /**
     * Four spaces are put before every toolbar title so the text does not sit against the logo;
     * "Modules" becomes "    Modules".
     */
    private static final String WHITE_SPACE_LOGO_TITLE = "    ";
    private boolean isRationaleShown;

    /**
     * This only ever clears FLAG_SECURE and never adds it, so it depends on onCreate having set
     * FLAG_SECURE first. Passing false leaves the flag as it is. FLAG_KEEP_SCREEN_ON is added in
     * both cases.
     */
    protected static void setWindowFlags(Window window, boolean isAllowScreenShot) {
        if (isAllowScreenShot) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public abstract void extractParcelledData();

    /**
     * Becomes true after a logout or reset request succeeds and false after one fails. While it is
     * true, startResumeActivity does nothing.
     */
    private boolean isTestQuit;
    /**
     * True between onSaveInstanceState and the next onResume. bindFragment skips its commit while
     * it is set, because committing a fragment transaction after the state is saved throws
     * IllegalStateException.
     */
    private boolean isActivityStateSaved;

    /**
     * Turns API error kinds into dialogs and is passed to BaseTestAmcatException.handleException
     * in prepareSvarTestExit. criticalValueInvalid and changeBaseUrl forward to serverFault, which
     * only returns false, so those two cases show no dialog.
     */
    private ApiExceptionHandlerCallBack exceptionHandlerCallBack = new ApiExceptionHandlerCallBack() {
        @Override
        public void inputParamsNull(String message) {
            // Uses fixed text rather than a looked-up string, and leaves the user on the current
            // screen.
            showAlertDialog("api-input param is null", false);
        }

        @Override
        public void criticalValueInvalid(ApiResponse apiResponse) {
            serverFault(apiResponse);
        }

        @Override
        public void noInterNetConnectivity(String message) {
            showAlertDialog(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), false);
        }

        @Override
        public void somethingWentWrong(String message) {
            // This is the only case that passes true, so dismissing this dialog also sends the
            // user to the login screen.
            showAlertDialog(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), true);
        }

        @Override
        public void changeBaseUrl(ApiResponse apiResponse) {
            serverFault(apiResponse);
        }

        @Override
        public boolean serverFault(ApiResponse apiResponse) {
            return false;
        }
    };
    /**
     * Holds the single dialog currently on screen. Each new dialog overwrites it, and the button
     * listeners dismiss through this field, so they act on whichever dialog was stored last.
     */
    private AlertDialog alertDialog;
    /**
     * Read by the log calls to learn the login type; null means the log row is not marked as a
     * svar login and carries an empty id. The exit dialog's OK handler reloads it from preferences
     * before using it.
     */
    protected TestAppStatus testAppStatus;

    /**
     * Shows a one-button dialog with no title. When isShowLoginScreen is true, dismissing it sets
     * offFocusFlag to 0 and calls ThankYouScreen.startLoginScreen with no extras.
     */
    private void showAlertDialog(String message, final boolean isShowLoginScreen) {
        alertDialog = TestUtil.showAlertDialog(this, "", message, "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (isShowLoginScreen) {
                    AMLog.d("Show login screen to the user");
                    offFocusFlag = 0;
                    ThankYouScreen.startLoginScreen(ToolBarBaseActivity.this, null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMLog.d("StackLogging : " + getClass().getSimpleName() + " called");
        // FLAG_SECURE goes on before super.onCreate and before any layout exists, so the screen is
        // protected from its first frame. decidePrintScreen may clear it right after.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        decidePrintScreen();
        // Fills permissionMap from the current grants. Until this runs the map is null, and
        // getPermissionStatus returns its default of 1 for every code.
        initPermissionMap();
        super.onCreate(savedInstanceState);
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        // The receiver stays registered for the activity's whole life and is paired with
        // unregisterReceiver in onDestroy.
        regNetworkChangeReceiver();
    }

    private void regNetworkChangeReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        registerReceiver(networkChangeReceiver, intentFilter);
        AMLog.d("NetworkChangeReceiver register");
    }

    /**
     * Prefers the proctoring details passed in the intent and falls back to the stored copy. When
     * both are absent, no flag changes: FLAG_SECURE stays set and FLAG_KEEP_SCREEN_ON is not
     * added.
     */
    private void decidePrintScreen() {
        ProctoringDetail proctoringDetail = getIntent().getParcelableExtra("EXTRA_PROCTURING_DETAILS");
        if (proctoringDetail == null) {
            proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
        }
        if (proctoringDetail != null) {
            setWindowFlags(getWindow(), proctoringDetail.isAllowScreenSharing());
        }
    }

    /**
     * Each entry gets 1 or 2 from checkForSelfPermissions, so no code starts in the requested
     * state 0.
     */
    public void initPermissionMap() {
        permissionMap = new HashMap<Integer, Integer>();
        // key 1: read/write, key 0: record audio, key 2: all permissions
        permissionMap.put(1, checkForSelfPermissions(PermissionUtil.PERMISSIONS_READ_WRITE));
        permissionMap.put(0, checkForSelfPermissions(PermissionUtil.PERMISSIONS_RECORD_AUDIO));
        permissionMap.put(2, checkForSelfPermissions(PermissionUtil.PERMISSIONS_FOR_ALL));
    }

    /**
     * Returns 1 only when the permission name is non-null and granted. A null name or a denied
     * permission gives 2.
     */
    public int checkForSelfPermissions(String permission) {

        if (permission != null && ActivityCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED)
            return 1;//permission granted
        return 2;//permission denied
    }

    /**
     * All or nothing: the result is 1 only if every listed permission is granted. The expression
     * reads as (granted so far && this one granted), so one denial keeps it false. For example,
     * read granted and write denied gives 2. A null or empty array also gives 2.
     */
    public int checkForSelfPermissions(String[] perssions) {
        boolean isPermissionGranted = true;

        if (perssions != null && perssions.length > 0) {
            for (String permission : perssions)
                isPermissionGranted = isPermissionGranted && (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) ? true : false;

            return isPermissionGranted ? 1 : 2;//true == 1 i.e. permission granted
        }
        return 2;//permission denied
    }

    public HashMap<Integer, Integer> getPermissionMap() {
        return permissionMap;
    }

    /**
     * Replaces the whole map. getPermissionStatus and setPermissionStatus then work on the new
     * map, and setPermissionStatus needs it to be non-null.
     */
    public void setPermissionMap(HashMap<Integer, Integer> permissionMap) {
        this.permissionMap = permissionMap;
    }

    @Override
    protected void onResume() {
        AMLog.d("StackLogging : onResume " + getClass().getSimpleName() + " " + isFinishing());
        isEnabled();
        // Clears the saved-state flag so bindFragment can commit again once the activity is back
        // in the foreground.
        isActivityStateSaved = false;
        AMLog.d(" catch : " + isActivityStateSaved());
        super.onResume();
    }

    /**
     * Reports an off-focus period if one was recorded. The start time comes from the
     * "offFocusStartTime" entry in the "DeviceOrientation" preferences, and a value of 0 means
     * there is nothing to report. When a start time exists, the period is uploaded and the user is
     * warned.
     */
    public void checkAutoProcOffFocusStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
        if (sharedPreferences.contains("offFocusStartTime")) {
            Long offFocusStartTime = sharedPreferences.getLong("offFocusStartTime", 0);
            if (offFocusStartTime != 0) {
                // Calculate the start and end times
                offFocusStartTime = sharedPreferences.getLong("offFocusStartTime", 0);
                // The period ends at the moment this check runs. For example, a start of 1000 ms
                // read at 4000 ms reports a 3000 ms period.
                Long offFocusEndTime = System.currentTimeMillis();
                sendAutoProcData(offFocusStartTime, offFocusEndTime);
                // Runs after sendAutoProcData has inserted its row (when both ids were found), so
                // the count is taken with that row already present.
                showOffFocusWarning(AutoProcDatabaseHelper.getAutoProcDataSize(getApplicationContext(), "offFocus"));
            }
        }
    }

    /**
     * Shows WarningAutoProcDialogActivity with the number of off-focus periods.
     */
    protected void showOffFocusWarning(int count) {
        TestUtil.showWarningDialog(this, count);
    }

    /**
     * Resolves the candidate id and module id, stores the period as an "offFocus" row, and uploads
     * it. The row is marked UPLOADING, then becomes UPLOADED when the server confirms the capture
     * and PENDING in every other outcome. A shouldLogout reply ends the test.
     */
    private void sendAutoProcData(Long offFocusStartTime, Long offFocusEndTime) {
        // Determine the amcatId and moduleId
        String amacatId = null;
        // -1 marks an unknown module. Any value above it, including 0, lets the upload go ahead.
        int moduleId = -1;

        // Fetch the test app status and determine amcatId and moduleId
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        if (testAppStatus != null) { // Check if TestAppStatus is not null
            // A svar login keeps both ids in one record. Other logins split them between user
            // details and resume status, so either id can be absent on its own.
            if (testAppStatus.isSvarIdLogin()) {
                CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + this.getClass().getSimpleName(),
                        " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", true, "");
                SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(this);
                if (svarDetail != null) {
                    amacatId = svarDetail.getAmcatId();
                    moduleId = svarDetail.getModuleId();
                }
            } else {
                UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
                if (userDetails != null) {
                    amacatId = userDetails.getAmcatId();
                }
                ResumeStatus resumeStatus = UserDatabaseHelper.fetchResumeStatus(this);
                if (resumeStatus != null) {
                    moduleId = resumeStatus.getModuleId();
                }
            }
        }
        AMLog.d("monitor : amacatId:" + amacatId + " moduleId: " + moduleId);
        if (testAppStatus != null) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") +
                    "monitor : amacatId:" + amacatId + " moduleId: " + moduleId, "info", "", testAppStatus.isSvarIdLogin(), "" + testAppStatus.isSvarIdLogin());
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") +
                    "monitor : amacatId:" + amacatId + " moduleId: " + moduleId, "info", "", true, "" + amacatId);
        }
        // Without both ids nothing is stored or sent and the preference entry is kept. A later
        // check then measures from the same start time.
        if (amacatId != null && moduleId > -1) {
            AutoProcApiModel.OffFocus offFocus = new AutoProcApiModel.OffFocus(offFocusStartTime, moduleId, offFocusEndTime);
            final AutoProcApiModel autoProcModel = new AutoProcApiModel(offFocus);
            AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
            // The row is written and marked UPLOADING before the network call, so every failure
            // path below has a record it can set back to PENDING.
            final long columnId = AutoProcDatabaseHelper.insertAutoProcData(this, autoProcModel, "offFocus");
            AutoProcDatabaseHelper.updateAutoProcStatus(this, AutoProcUploadStatus.UPLOADING, String.valueOf(columnId));
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data - toolbarbaseactivity - sendautoprocdata", "Off focus", "info",
                    "Auto proc model = " + autoProcModel.toString(), false, amacatId);
            // The entry is removed before the request goes out, so the same period is not reported
            // twice. From here on, the database row is the only copy.
            removeSharedPrefOffFocusEntry();
            final String finalAmcatId = amacatId;
            // Requires stored auth details and a stored TestAppStatus, because both are read here
            // directly.
            ApiUtil.sendAutoProctoringData(this, amacatId, moduleId, authDetails.getApiToken(), authDetails.getApiSecretKey(), autoProcModel, testAppStatus.getLoginDomain(), new ApiCallBacks() {
                @Override
                public void onApiError(Exception e) {
                    // On a network or server failure the row goes back to PENDING and stays queued
                    // as not uploaded.
                    AutoProcDatabaseHelper.updateAutoProcStatus(ToolBarBaseActivity.this, AutoProcUploadStatus.PENDING, String.valueOf(columnId));
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data Error", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") +
                            e.getMessage(), "info", "" + e.getMessage(), false, finalAmcatId);
                    AMLog.e(e);
                }

                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Auto proc data successful", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") +
                            " Auto proctoring successfull", "info", "APRESOPONSE = " + apiResponse, false, finalAmcatId);
                    try {
                        // Both flags are read before any status change, so a reply missing either
                        // key goes to the JSONException branch and leaves the row PENDING. For
                        // example, {"offFocus":{"captured":true}} with no shouldLogout key ends as
                        // PENDING, not UPLOADED.
                        JSONObject jsonObject = new JSONObject((String) apiResponse.getData());
                        JSONObject jsonObject1 = jsonObject.getJSONObject("offFocus");
                        boolean flag = jsonObject1.getBoolean("captured");
                        boolean shouldlogout = jsonObject1.getBoolean("shouldLogout");
                        if (flag) {
                            AutoProcDatabaseHelper.updateAutoProcStatus(ToolBarBaseActivity.this, AutoProcUploadStatus.UPLOADED, String.valueOf(columnId));
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data - toolbarbaseactivity - sendautoprocdata", "Off focus - status set to : Uploaded in DB", "info", "", false, finalAmcatId);
                        } else {
                            AutoProcDatabaseHelper.updateAutoProcStatus(ToolBarBaseActivity.this, AutoProcUploadStatus.PENDING, String.valueOf(columnId));
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data - toolbarbaseactivity - sendautoprocdata", "Off focus - status NOT set to : Uploaded in DB", "info", "captured flag not true", false, finalAmcatId);
                        }

                        // The logout decision does not depend on captured. A reply with captured
                        // false and shouldLogout true marks the row PENDING and still exits the
                        // test.
                        if (shouldlogout) {
                            handleTestExit("ACTION_TEST_EXIT_AUTOPROC_CASE");
                        }
                    } catch (JSONException e) {
                        AutoProcDatabaseHelper.updateAutoProcStatus(ToolBarBaseActivity.this, AutoProcUploadStatus.PENDING, String.valueOf(columnId));
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "Sending Proctoring Data - toolbarbaseactivity - sendautoprocdata", "Off focus - status NOT set to : Uploaded in DB due to jSON exception", "info", "Exception == " + e.getLocalizedMessage(), false, finalAmcatId);
                        AMLog.e(e);
                    }
                }
            });
        }
    }

    /**
     * Called with "ACTION_TEST_EXIT_AUTOPROC_CASE" when the off-focus upload reply asks for a
     * logout. The subclass decides how the test ends.
     */
    public abstract void handleTestExit(String action);

    /**
     * commit() writes synchronously, so the key is already gone before the upload callback can
     * run.
     */
    private void removeSharedPrefOffFocusEntry() {
        SharedPreferences sharedPreferences = getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("offFocusStartTime");
        editor.commit();
    }

    /**
     * @param toolbarId Layout container id of the toolbar
     * @param title     Text title of the toolbar
     */
    protected void setupToolbar(int toolbarId, String title) {

        // The container must hold both toolbar_view and shadow_view. Only the toolbar is
        // null-checked, and the shadow view is always made visible.
        View container = findViewById(toolbarId);
        Toolbar tb = (Toolbar) container.findViewById(R.id.toolbar_view);
        View viewShadow = container.findViewById(R.id.shadow_view);
        viewShadow.setVisibility(View.VISIBLE);

        title = WHITE_SPACE_LOGO_TITLE + title;
        if (tb != null) {
            tb.setLogo(R.drawable.ic_shl_logo_header);
            tb.setTitle(title);
            tb.setTitleTextColor(CommonUtils.getColor(getResources(), R.color.text_color_actionbar));
            // Makes this toolbar the support action bar, which setActionBarTitle later reads
            // through getSupportActionBar.
            setSupportActionBar(tb);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt every time it is prepared, so the enable flags are read
        // fresh and items never pile up. Item ids match their order: 1 profile, 2 language, 3
        // help, 4 module exit.
        menu.clear();
        if (isEnableProfile()) {
            menu.add(0, 1, 1, CommonUtils.findString("action_candidate_profile", R.string.action_candidate_profile)).
                    setIcon(R.drawable.shl_menu_profile);
        }
        if (isEnableLang()) {
            menu.add(0, 2, 2, CommonUtils.findString("action_app_language", R.string.action_app_language)).
                    setIcon(R.drawable.shl_menu_lang);
        }
        if (isEnableHelp()) {
            menu.add(0, 3, 3, CommonUtils.findString("action_test_help", R.string.action_test_help)).
                    setIcon(R.drawable.shl_menu_help);
        }
        if (isEnableModuleExit()) {
            menu.add(0, 4, 4, CommonUtils.findString("menu_action_module_exit", R.string.menu_action_module_exit)).
                    setIcon(R.drawable.shl_menu_exit);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        /** Makes the icons of the overflow menu visible */
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible",
                        boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * abstract method implement to set enable or disable menu action during toolbar inflate
     */
    public abstract void menuActionEnable(boolean isEnableProfileMenu, boolean isEnableLangMenu, boolean isEnableHelpMenu, boolean isEnebleModuleMenu);

    public boolean isEnableProfile() {
        return enableProfile;
    }

    public void setEnableProfile(boolean enableProfile) {
        this.enableProfile = enableProfile;
    }

    public boolean isEnableLang() {
        return enableLang;
    }

    public void setEnableLang(boolean enableLang) {
        this.enableLang = enableLang;
    }

    public boolean isEnableHelp() {
        return enableHelp;
    }

    public void setEnableHelp(boolean enableHelp) {
        this.enableHelp = enableHelp;
    }

    public boolean isEnableModuleExit() {
        return enableModuleExit;
    }

    public void setEnableModuleExit(boolean enableModuleExit) {
        this.enableModuleExit = false;
    }

    protected void setupToolbar(int toolbarId, String title, boolean showTimer, boolean isShowPauseButton, boolean isPadding) {
        // Unlike the two-argument version, this expects the custom toolbar layout with a title
        // view, pause label, timer container, timer view and separator. The container must be a
        // LinearLayout.
        LinearLayout container = (LinearLayout) findViewById(toolbarId);

        Toolbar tb = (Toolbar) container.findViewById(R.id.toolbar_view);
        View viewShadow = container.findViewById(R.id.shadow_view);
        viewShadow.setVisibility(View.VISIBLE);

        CustomTextView customTextView2 = (CustomTextView) tb.findViewById(R.id.customTextView2); // label Pause
        if (customTextView2 != null) {
            customTextView2.setText(CommonUtils.findString("label_pause", R.string.label_pause));
        }
        CustomTextView customTextViewTitle = (CustomTextView) tb.findViewById(R.id.text_actionbar_title);
        // The title view first gets the tutorial string. A non-null title replaces it through
        // setActionBarText; a null title hides the view with INVISIBLE, so it still takes up its
        // space.
        customTextViewTitle.setText(CommonUtils.findString("title_personality_tutorial", R.string.title_personality_tutorial));
        if (customTextViewTitle != null) {
            if (title != null) {
                setActionBarText(customTextViewTitle, title);
                customTextViewTitle.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_gray));
                customTextViewTitle.setVisibility(View.VISIBLE);
            } else {
                customTextViewTitle.setVisibility(View.INVISIBLE);
            }
            // The timer container shows when either the timer or the pause button is wanted; the
            // timer view itself shows only with showTimer; the separator is always hidden. For
            // example, showTimer false and pause true shows the container holding only the pause
            // button.
            findViewById(R.id.ll_toolbar_timer_container).setVisibility(showTimer || isShowPauseButton ? View.VISIBLE : View.GONE);
            findViewById(R.id.toolbar_custom_separator).setVisibility(View.GONE);
            findViewById(R.id.timerview_toolbar).setVisibility(showTimer ? View.VISIBLE : View.GONE);

            pauseButtonHandling(isShowPauseButton, isPadding);

            if (tb != null) {
                setSupportActionBar(tb);
            }
        } else {
            AMLog.e(new Exception(" @layout/toolbar_test_custom not implemented"));
        }
    }

    /**
     * Updates the title on a custom toolbar that is already built and sets it as the action bar
     * again. It does nothing when the container or toolbar is not found, and it leaves the timer
     * and pause views alone.
     */
    public void changeToolbarTitle(int toolbarId, String title) {
        View container = findViewById(toolbarId);
        Toolbar tb = null;
        View viewShadow = null;

        if (container != null) {
            tb = (Toolbar) container.findViewById(R.id.toolbar_view);
            viewShadow = container.findViewById(R.id.shadow_view);
        }
        if (tb != null) {
            viewShadow.setVisibility(View.VISIBLE);

            CustomTextView customTextView2 = (CustomTextView) tb.findViewById(R.id.customTextView2); // label Pause
            if (customTextView2 != null) {
                customTextView2.setText(CommonUtils.findString("label_pause", R.string.label_pause));
            }

            CustomTextView customTextViewTitle = (CustomTextView) tb.findViewById(R.id.text_actionbar_title);
            customTextViewTitle.setText(CommonUtils.findString("title_personality_tutorial", R.string.title_personality_tutorial));
            if (customTextViewTitle != null) {
                if (title != null) {
                    setActionBarText(customTextViewTitle, title);
                    customTextViewTitle.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_gray));
                    customTextViewTitle.setVisibility(View.VISIBLE);
                } else {
                    customTextViewTitle.setVisibility(View.INVISIBLE);
                }

                if (tb != null) {
                    setSupportActionBar(tb);
                }
            } else {
                AMLog.e(new Exception(" @layout/toolbar_test_custom not implemented"));
            }
        }

    }

    /**
     * Renders the title as HTML, so tags are styled and entities are decoded. The Runnable passed
     * to setTextCustom checks the line count: when the title wraps past one line, the size is cut
     * by actionbar_title_size_reducer. For example, a 60 px size with a 12 px reducer gives 48 px,
     * which ViewUtil.getDpFromPixel converts before setTextSize.
     */
    public void setActionBarText(final CustomTextView txtTitle, CharSequence charSequence) {
        txtTitle.setTextCustom(Html.fromHtml(charSequence.toString()), new Runnable() {
            @Override
            public void run() {
                // adjust style here
                if (txtTitle.getLineCount() > 1) {
                    float size = getResources().getDimensionPixelSize(R.dimen.actionbar_title_size);
                    float reducer = getResources().getDimensionPixelSize(R.dimen.actionbar_title_size_reducer);
                    int textSize = ViewUtil.getDpFromPixel(getResources(), size - reducer);

                    // setting text size in actual dp
                    txtTitle.setTextSize(textSize);

                    // setting attributes of dp value in actual value
                    float actualSize = size - reducer;
                    AMLog.d("size: " + size + " reducer: " + reducer + " textSize : " + textSize
                            + " size set : " + actualSize + "actionbar title size : " + txtTitle.getTextSize());
                }
            }
        });

    }

    private void pauseButtonHandling(boolean isShowPauseButton, boolean isPadding) {
        // The container is looked up on the whole activity, not on the toolbar, so it must exist
        // in the current layout. With isPadding false a right margin of activity_horizontal_margin
        // is added; with true the layout's own margins stay.
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_toolbar_pause_btn_container);

        if (!isPadding) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
            lp.setMargins(0, 0,
                    getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0);
            container.setLayoutParams(lp);
        }

        container.setVisibility(isShowPauseButton ? View.VISIBLE : View.GONE);

        // A tap opens the exit-assessment dialog from openPlayPauseScreen. The listener is
        // attached even when the container is hidden.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayPauseScreen();
            }
        });
    }

    /**
     * Leaves the test screen for the paused state. With isCTA true it logs a pause event, starts
     * PauseAndResumeActivity with the test-running message hidden, and finishes. With isCTA false
     * it logs a background event, replaces the resume alarm, stores the alarm time in
     * TestAppStatus and finishes without starting any screen. Once the activity is finishing or
     * the test was quit, only the dialog dismissal and the offFocusFlag store happen.
     */
    public void startResumeActivity(boolean isCTA, int offFocusFlag) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        this.offFocusFlag = offFocusFlag;
        if (!isFinishing() && !isTestQuit) {
            AMLog.d("Starting PauseAndResumeActivity");
            Intent intent = new Intent(this, PauseAndResumeActivity.class);
            if (isCTA) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_test_paused", R.string.category_test_paused))
                        .setAction(CommonUtils.findString("action_test_paused_cta", R.string.action_test_paused_cta))
                        .build());

                intent.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", true);
                RedirectSHLAmcatUtils.launchPauseAndResumeActivity(this, intent);
                finish();
            } else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_test_paused", R.string.category_test_paused))
                        .setAction(CommonUtils.findString("action_test_paused_background", R.string.action_test_paused_background))
                        .build());

                TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(),
                        "PREF_KEY_TEST_APP_STATUS"));

                if (testAppStatus != null) {
                    // Cancelling first keeps at most one alarm under ALARM_REQUEST_CODE. The scheduled
                    // time is saved with TestAppStatus.
                    PauseAndResumeActivity.cancelAlarm(getApplicationContext(), PauseAndResumeActivity.ALARM_REQUEST_CODE);
                    String timeScheduleMillis = PauseAndResumeActivity.scheduleAlarm(getApplicationContext(), PauseAndResumeActivity.ALARM_REQUEST_CODE, 2L, 0L);
                    testAppStatus.setTimeNotificationSchedule(timeScheduleMillis);
                    testAppStatus.save(getApplicationContext());
                } else {
                    AMLog.e(new Exception(" TestAppStatus is null "));
                }
                // finish runs even when TestAppStatus is null; in that case no alarm is scheduled.
                finish();
            }
        }
    }

    /**
     * Shows the exit-assessment confirmation. Both user records are read once here and captured by
     * the listeners, so later changes to them are not seen. The log id comes from the svar record
     * on svar logins and from user details otherwise, and is "" when the status or the record is
     * absent.
     */
    public void openPlayPauseScreen() {
        final SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
        final UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());

        CommonUtils.saveLogIntoDB(getApplicationContext(), "Toolbarbaseactivity - ON PLAYPAUSEDIALOG - clicked PAUSE BUTTON ON TOOLBAR",
                TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "",
                testAppStatus == null ? false : testAppStatus.isSvarIdLogin(), testAppStatus == null ? "" : testAppStatus.isSvarIdLogin()
                        ? (svarDetail != null ? svarDetail.getAmcatId() : "") : userDetails != null ? userDetails.getAmcatId() : "");
        DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("string_exit_assessment_message", R.string.string_exit_assessment_message),
                CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), CommonUtils.findString("btnTextOK", R.string.btnTextOK),
                false, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.saveLogIntoDB(getApplicationContext(), "Toolbarbaseactivity - ON PLAYPAUSEDIALOG - clicked ok on exit assessment popup",
                        TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "",
                        ToolBarBaseActivity.this.testAppStatus == null ? false : ToolBarBaseActivity.this.testAppStatus.isSvarIdLogin(),
                        ToolBarBaseActivity.this.testAppStatus == null ? "" : ToolBarBaseActivity.this.testAppStatus.isSvarIdLogin()
                                ? (svarDetail != null ? svarDetail.getAmcatId() : "") : userDetails != null ? userDetails.getAmcatId() : "");

                // In this branch the user is logged out with logout code 100. In the other branch
                // the button just pauses the test as a CTA pause with offFocusFlag 1.
                if (PrefUtil.isSHLApp(getApplicationContext())) {
                    final AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                    testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(),
                            "PREF_KEY_TEST_APP_STATUS"));
                    // Prefers the user-detail id and falls back to the svar id, which is the
                    // reverse of the order used in the log line above.
                    String exitAmcatId = userDetails != null ? userDetails.getAmcatId() : (svarDetail != null ? svarDetail.getAmcatId() : null);
                    // Auth details must already be stored, because they are read here directly.
                    prepareAmcatTestExit(authDetails.getApiToken(), authDetails.getApiSecretKey(), exitAmcatId,
                            testAppStatus != null ? testAppStatus.getLoginDomain() : null, 100);
                } else {
                    startResumeActivity(true, 1);
                }
            }
        });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses the dialog and changes no state.
                alertDialog.dismiss();
            }
        });

        dialogMetaData.setTitle(CommonUtils.findString("string_exit_assessment_title", R.string.string_exit_assessment_title));
        alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
    }

    private void openConfirmationScreen(final SvarDetail svarDetail, final UserDetails userDetails) {
        if (alertDialog != null)
            alertDialog.dismiss();

        DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("are_you_sure", R.string.are_you_sure),
                CommonUtils.findString("yes", R.string.yes), CommonUtils.findString("no", R.string.no),
                false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "dialog No button clicked", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "",
                            testAppStatus == null ? false : testAppStatus.isSvarIdLogin(), testAppStatus == null ? "" : testAppStatus.isSvarIdLogin()
                                    ? (svarDetail != null ? svarDetail.getAmcatId() : "") : userDetails != null ? userDetails.getAmcatId() : "");
                    alertDialog.dismiss();
                }
            }
        });

        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
                if (testAppStatus.isTestStarted()) {
                    // AFTER TEST START
                    if (testAppStatus.isSvarIdLogin()) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test))
                                .setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test))
                                .setAction(CommonUtils.findString("action_after_test", R.string.action_after_test))
                                .setLabel(CommonUtils.findString("label_svar_test", R.string.label_svar_test))
                                .build());
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test))
                                .setAction(CommonUtils.findString("action_after_test", R.string.action_after_test))
                                .setLabel(CommonUtils.findString("label_amcat_test", R.string.label_amcat_test))
                                .build());
                    }

                } else {
                    // BEFORE TEST START
                    if (testAppStatus.isSvarIdLogin()) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test))
                                .setAction(CommonUtils.findString("action_before_test", R.string.action_before_test))
                                .setLabel(CommonUtils.findString("label_svar_test", R.string.label_svar_test))
                                .build());
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test))
                                .setAction(CommonUtils.findString("action_before_test", R.string.action_before_test))
                                .setLabel(CommonUtils.findString("label_amcat_test", R.string.label_amcat_test))
                                .build());
                    }
                }

                CommonUtils.saveLogIntoDB(getApplicationContext(), "User quitted the test - dialog yes button clicked", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "",
                        testAppStatus == null ? false : testAppStatus.isSvarIdLogin(), testAppStatus == null ? "" : testAppStatus.isSvarIdLogin()
                                ? (svarDetail != null ? svarDetail.getAmcatId() : "") : userDetails != null ? userDetails.getAmcatId() : "");
                handleQuitTest();
            }
        });

        alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
    }

    public abstract boolean handleQuitTest();

    /**
     * Starts UploadAndExitAmcatTestActivity with the given value as the intent action and finishes
     * this screen, so back cannot return to it.
     */
    public void showUploadExitScreen(String action) {
        Intent intent = new Intent(ToolBarBaseActivity.this, UploadAndExitAmcatTestActivity.class);
        intent.setAction(action);
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses the current dialog only while it is showing and this activity is alive, then moves
     * to UploadScreenActivity and finishes.
     */
    public void startUploadActivity() {

        if (alertDialog != null && alertDialog.isShowing() && !isFinishing())
            alertDialog.dismiss();
        Intent intent = new Intent(this, UploadScreenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Resets the svar attempt on the server and then logs out locally. Offline, only an
     * internet-unavailable dialog appears and nothing is sent. Online, a progress dialog that
     * cannot be cancelled blocks input until the POST to URL_SVAR_ATTEMPT_RESET answers.
     */
    public void prepareSvarTestExit(final String amcatId, final AuthDetails authDetails, final String loginDomain) {
        AMLog.d("Prepare for test exit.");
        if (alertDialog != null && alertDialog.isShowing() && !isFinishing())
            alertDialog.dismiss();
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            final ProgressDialog progressDialogTestExit = new ProgressDialog(this);
            progressDialogTestExit.setMessage(CommonUtils.findString("msg_prepare_for_test_exit", R.string.msg_prepare_for_test_exit));
            progressDialogTestExit.setCancelable(false);
            progressDialogTestExit.setCanceledOnTouchOutside(false);
            progressDialogTestExit.show();

            String tag = "PREPARE_SVAR_TEST_EXIT_TAG";
            // 1 = POST
            ApiParams apiParams = new ApiParams(1, new ApiUrl(ToolBarBaseActivity.this,
                    loginDomain).getURL("URL_SVAR_ATTEMPT_RESET"));
            // amcatId is the only signed parameter. It must be added before createSignature,
            // because the signature covers the parameter map as it is at that moment.
            apiParams.addParamPair("amcatId", amcatId);

            String sig = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                    apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
            AMLog.d("signature: " + sig);
            // The token and signature go into headers after signing; headers are not part of the
            // signed input.
            apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
            apiParams.addHeaderPair("X-Api-Signature", sig);

            RequestParams requestParams = apiParams.createRequestParams(tag);
            Call<ResponseBody> responseBodyCall = ApiUtil.getRetrofitInterface().svarAttempReset(requestParams.getHeaders(), requestParams.getParameters());

            ApiUtil.executePostRequest(ToolBarBaseActivity.this.getApplicationContext(), responseBodyCall, requestParams, new ApiCallBacks() {

                @Override
                public void onApiError(Exception e) {
                    if (progressDialogTestExit != null && progressDialogTestExit.isShowing()) {
                        progressDialogTestExit.dismiss();
                    }
                    // A failure with no amcatId is handled like success: the test is marked quit
                    // and the user leaves. With an id, the test stays open, the error goes to
                    // exceptionHandlerCallBack, a fatal log row is saved, and a reset-failure
                    // dialog is shown.
                    if (amcatId == null || amcatId.isEmpty()) {
                        setTestQuit(true);
                        showLoginScreen(null);

                        AMLog.d("clear app data");
                        TestUtil.clearAppData(getApplication());
                    } else {
                        BaseTestAmcatException.handleException(exceptionHandlerCallBack, e);
                        setTestQuit(false);
                        startLoggingDataForFatalType(amcatId, authDetails, "SvarResetFail", e.getMessage(), "", "fatal"); // saving data for fatal type.

                        alertDialog = TestUtil.showAlertDialog(ToolBarBaseActivity.this, "",
                                CommonUtils.findString("reset_api_failure_msg", R.string.reset_api_failure_msg), "", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }
                }

                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    if (progressDialogTestExit != null && progressDialogTestExit.isShowing()) {
                        progressDialogTestExit.dismiss();
                    }
                    setTestQuit(true);
                    // showLoginScreen checks for auto-login data before TestUtil.clearAppData
                    // runs, so the end screen is chosen from the data as it stood before clearing.
                    showLoginScreen(null);
                    AMLog.d("clear app data");
                    TestUtil.clearAppData(getApplication());
                }
            });
        } else {
            if (alertDialog != null)
                alertDialog.dismiss();
            alertDialog = TestUtil.showAlertDialog(ToolBarBaseActivity.this, "",
                    CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Saves one log row for amcatId with the given message, data, level and extra text, and echoes
     * the data to the debug log.
     */
    private void startLoggingDataForFatalType(String amcatId, AuthDetails authDetails, String message, String data, String extraMessage, String type) {
        CommonUtils.saveLogIntoDB(getApplicationContext(), message, data, type, extraMessage, true, amcatId);
        AMLog.d("upload log data on failure : " + data);
    }

    /**
     * Logs the user out with a numeric logoutCode and then leaves the test. Any current dialog is
     * dismissed first, whether or not it is showing. Offline, only an internet-unavailable dialog
     * is shown.
     */
    public void prepareAmcatTestExit(final String authToken, final String authSecretKey, final String amcatId, final String loginDomain, final int logoutType) {
        AMLog.d("Prepare for test exit.");
        if (alertDialog != null)
            alertDialog.dismiss();
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            final ProgressDialog progressDialogTestExit = new ProgressDialog(this);
            progressDialogTestExit.setMessage(CommonUtils.findString("msg_prepare_for_test_exit", R.string.msg_prepare_for_test_exit));
            progressDialogTestExit.setCancelable(false);
            progressDialogTestExit.setCanceledOnTouchOutside(false);
            progressDialogTestExit.show();

            String tag = "PREPARE_AMCAT_TEST_EXIT_TAG";
            // 1 = POST
            ApiParams apiParams = new ApiParams(1, new ApiUrl(ToolBarBaseActivity.this,
                    loginDomain).getURL("URL_USER_LOGOUT"));
            apiParams.addParamPair("amcatId", amcatId);
            // logoutType is sent as text, so 100 becomes "100", and it is signed together with
            // amcatId.
            apiParams.addParamPair("logoutCode", String.valueOf(logoutType));

            String sig = ApiSignature.createSignature(authToken, authSecretKey,
                    apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
            AMLog.d("signature: " + sig);
            apiParams.addHeaderPair("X-Api-AuthToken", authToken);
            apiParams.addHeaderPair("X-Api-Signature", sig);

            RequestParams requestParams = apiParams.createRequestParams(tag);
            Call<ResponseBody> responseBodyCall = ApiUtil.getRetrofitInterface().logout(requestParams.getHeaders(), requestParams.getParameters());

            ApiUtil.executePostRequest(ToolBarBaseActivity.this.getApplicationContext(), responseBodyCall, requestParams, new ApiCallBacks() {
                @Override
                public void onApiError(Exception e) {
                    // The test stays open: the quit flag is cleared and a server-error dialog is
                    // shown, using the same text for title and body.
                    progressDialogTestExit.dismiss();
                    setTestQuit(false);
                    alertDialog = TestUtil.showAlertDialog(ToolBarBaseActivity.this, CommonUtils.findString("msg_server_error", R.string.msg_server_error),
                            CommonUtils.findString("msg_server_error", R.string.msg_server_error), "", false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                }

                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    progressDialogTestExit.dismiss();
                    setTestQuit(true);
                    Bundle bundle = new Bundle();
                    // auto proctoring logout types
                    if (logoutType == 106 || logoutType == 105) {
                        bundle.putBoolean("EXTRA_IS_AUTO_PROC_LOGOUT", true);
                    }
                    // If logoutMessage or returnUrl is absent, the JSONException is logged and
                    // control falls through to showLoginScreen with whatever the bundle holds. For
                    // example, logout code 106 and a body without logoutMessage give a bundle with
                    // only the auto-proc flag.
                    try {
                        JSONObject jsonObject = new JSONObject((String) apiResponse.getData());
                        bundle.putString("EXTRA_REDIRECTION_MESSAGE", jsonObject.getString("logoutMessage"));
                        // In this branch the user goes to returnUrl through launchAHP, and
                        // showLoginScreen is skipped by the return.
                        if (PrefUtil.isSHLApp(getApplicationContext())) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "User clicked on exit button", " URL = " + jsonObject.getString("returnUrl"), "info", "", false, "");
                            RedirectSHLAmcatUtils.launchAHP(ToolBarBaseActivity.this, jsonObject.getString("returnUrl"));
                            finish();
                            return;
                        }
                    } catch (JSONException e) {
                        AMLog.e(e);
                    }
                    showLoginScreen(bundle);
                }
            });
        } else {
            if (alertDialog != null)
                alertDialog.dismiss();
            alertDialog = TestUtil.showAlertDialog(ToolBarBaseActivity.this, "",
                    CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Posts the end of a module, signed over amcatId, prevModuleId and the numeric module status
     * and exit type. It does not check connectivity or show progress; the caller's callbacks
     * receive the result. moduleStatus and exitType must be non-null, because their values are
     * read directly.
     */
    public void runTestEndApi(String apiToken, String authSecretKey, String amcatId, String prevModuleId, ModuleStatus moduleStatus, ExitType exitType, String loginDomain, ApiCallBacks apiCallBacks) {
        // 1 = POST
        ApiParams apiParams = new ApiParams(1, new ApiUrl(ToolBarBaseActivity.this,
                loginDomain).getURL("URL_TEST_END"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("prevModuleId", prevModuleId);
        apiParams.addParamPair("moduleStatus", String.valueOf(moduleStatus.getStatus()));
        apiParams.addParamPair("exitType", String.valueOf(exitType.getValue()));
        // Adding the token header before signing changes nothing: only the parameters, URL and
        // method go into the signature.
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        AMLog.d("prevModuleId:" + prevModuleId);
        AMLog.d("moduleStatus : " + String.valueOf(moduleStatus.getStatus()));
        AMLog.d("exitType : " + String.valueOf(exitType.getValue()));
        String sig = ApiSignature.createSignature(apiToken, authSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("ModuleListingActivity secret signature key : " + sig);
        apiParams.addHeaderPair("X-Api-Signature", sig);

        RequestParams requestParams = apiParams.createRequestParams("RUN_TEST_END_TAG");
        Call<ResponseBody> responseBodyCall = ApiUtil.getRetrofitInterface().testEnd(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(ToolBarBaseActivity.this, responseBodyCall, requestParams, apiCallBacks);
    }

    /**
     * Chooses the end screen. When auto-login data is stored, the user goes to
     * AutoLoginEndMessageActivity; otherwise the fallback is reported and LoginActivity opens.
     * This activity finishes in both cases.
     */
    public void showLoginScreen(Bundle bundle) {
        if (UserDatabaseHelper.fetchAutoLoginData(getApplicationContext()) != null) {
            Intent thankYouScreenIntent = new Intent(ToolBarBaseActivity.this, AutoLoginEndMessageActivity.class);
            // The redirection message is copied only together with the auto-proc flag. A bundle
            // that carries only a message adds no extras.
            if (bundle != null) {
                if (bundle.getBoolean("EXTRA_IS_AUTO_PROC_LOGOUT", false)) {
                    thankYouScreenIntent.putExtra("EXTRA_ACTION_TYPE", "ACTION_AUTO_PROC_LOGOUT");
                    thankYouScreenIntent.putExtra("EXTRA_REDIRECTION_MESSAGE", bundle.getString("EXTRA_REDIRECTION_MESSAGE"));
                }
            }
            // NEW_TASK with CLEAR_TASK empties the task, so no test screen stays under the end
            // screen.
            thankYouScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(thankYouScreenIntent);
            finish();
        } else {
            try {
                // The fallback is reported as a non-fatal exception. The try keeps a reporting
                // failure from blocking the redirect.
                CommonUtils.crashlyticsRecordException(new Exception(CommonUtils.findString("redirect_login_screen_without_dialog",
                        R.string.redirect_login_screen_without_dialog)));
            } catch (Exception e) {
                AMLog.e(e);
            }

            // Unlike the auto-login branch, the task is not cleared; only this activity finishes.
            startActivity(new Intent(ToolBarBaseActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void navigateUserToAccessibilityAccess() {
        Intent i = new Intent(ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(i);
    }

    /**
     * Checks whether any enabled accessibility service belongs to this app. The setting is a
     * colon-separated list of flattened component names; each is parsed and its package compared
     * with getPackageName. For example, "pkg.one/.ServiceA:pkg.two/.ServiceB" gives true only when
     * this app's package is pkg.one or pkg.two. A null or empty setting, or entries that fail to
     * parse, count as not enabled.
     */
    private boolean isEnabled() {
        String service = getPackageName();
        boolean isEnabled = false;
        String enabledService = Settings.Secure.getString(getContentResolver(), ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(enabledService)) {
            String[] array = enabledService.split(":");
            for (int i = 0; i < array.length; i++) {
                final ComponentName enabledServiceName = ComponentName.unflattenFromString(array[i]);
                final String enabledServicePackageName = enabledServiceName == null ? null : enabledServiceName.getPackageName();
                if (enabledServiceName != null && TextUtils.equals(service, enabledServicePackageName)) {
                    isEnabled = true;
                    break;
                }
            }
        }
        return isEnabled;
    }

    protected void startNextActivity() {

    }

    /**
     * Adds the same logo spacer as setupToolbar. It needs an action bar set by setupToolbar or
     * changeToolbarTitle; without one the title is not shown and an exception is logged.
     */
    public void setActionBarTitle(String title) {
        title = WHITE_SPACE_LOGO_TITLE + title;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
        else
            AMLog.e(new Exception("Action bar is null"));
    }

    public abstract boolean handleOnBackPress();

    @Override
    public void onBackPressed() {
        // When the subclass returns true, the back press is logged and turned into the
        // exit-assessment dialog instead of leaving the screen. False gives the platform's normal
        // back behaviour.
        if (handleOnBackPress()) {
            final UserDetails details = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Toolbarbaseactivity - ON DEVICE BACK PRESS", "User clicked device back button", "info", "",
                    testAppStatus == null ? false : testAppStatus.isSvarIdLogin(), details == null ? "" : details.getAmcatId());
            openPlayPauseScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Codes not in the map count as granted. Camera code 3 is not filled by initPermissionMap, so
     * it reads as 1 until requestPermission marks it 0.
     */
    public int getPermissionStatus(int requestCode) {
        if (permissionMap != null && permissionMap.containsKey(requestCode)) {
            return permissionMap.get(requestCode);
        }

        return 1;
    }

    public void setPermissionStatus(int requestCode, int status) {
        // Needs permissionMap to be non-null, which onCreate ensures through initPermissionMap.
        permissionMap.put(requestCode, status);
    }

    public boolean checkMicPermissions(AppCompatActivity appCompatActivity) {
        // Either PermissionUtil.canRecord or a granted RECORD_AUDIO is enough. Otherwise code 0 is
        // marked requested and the request starts. False tells the caller to wait for the result
        // instead of recording.
        if (PermissionUtil.canRecord() || EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            return true;
        } else {
            requestPermission(appCompatActivity, 0);
            return false;
        }
    }

    /**
     * Only TermsConditionsActivity, PauseAndResumeActivity and ModuleListingActivity trigger the
     * request for all permissions; on any other screen this does nothing.
     */
    public void askForAllPermissions() {
        // ask for all permissions initially
        // these are the authorized screens container
        if (this instanceof TermsConditionsActivity || this instanceof PauseAndResumeActivity || this instanceof ModuleListingActivity)
            askForPermissions();
    }

    public boolean checkHeadPhonePermissions(AppCompatActivity appCompatActivity) {

        // Either storage permission alone is enough; for example, READ granted and WRITE denied
        // returns true.
        if (PermissionUtil.canReadWriteExternalStorage() || EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return true;
        } else {
            requestPermission(appCompatActivity, 1);
            return false;
        }
    }

    public boolean checkCameraPermissions(AppCompatActivity appCompatActivity) {
        // Either check passing is enough. Otherwise camera code 3 is marked requested and the
        // request starts, and false is returned.
        if (PermissionUtil.canPreviewCamera() || EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            return true;
        } else {
            requestPermission(appCompatActivity, 3);
            return false;
        }
    }

    public String[] checkMultiplePermissionsForFragment(int[] permissionCode) {
        List<Integer> permissionMissing = new ArrayList<>();
        for (int i = 0; i < permissionCode.length; i++) {
            // The whole scan is skipped when PermissionUtil.canReadWriteExternalStorage is true,
            // whatever codes were passed. Otherwise each code not at status 1 is collected. For
            // example, codes {0, 4} with 0 at status 2 and 4 not in the map collect only 0,
            // because a code not in the map reads as 1.
            if (!PermissionUtil.canReadWriteExternalStorage()) {
                // 1 = permission granted
                if (1 != getPermissionStatus(permissionCode[i])) {
                    permissionMissing.add(permissionCode[i]);
                }
            }
        }
        if (permissionMissing.size() > 0) {
            // Returns the permission names for the missing codes, which also marks those codes as
            // requested. Returns null when nothing is missing.
            return requestMultiplePermissionsForFragment(permissionMissing.toArray(new Integer[permissionMissing.size()]));
        } else return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the result and calls back onPermissionsGranted,
        // onPermissionsDenied or the rationale callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Skips once after a rationale denial, because onRationaleDenied has already opened the
        // settings dialog. Otherwise a permanent denial goes to the app settings dialog, and any
        // other denial asks again for the full required list under the same request code, so a
        // plain denial leads straight to another prompt.
        if (isRationalDeniedCalled)
            isRationalDeniedCalled = false;
        else {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                askforSettingsPermission();
            } else {
                EasyPermissions.requestPermissions(this, CommonUtils.getText(this, ""), requestCode, CommonUtils.getPermissionsRequiredArray(this));
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Sets the flag so the next onPermissionsDenied does not ask again on top of the settings
        // dialog opened here.
        isRationalDeniedCalled = true;
        askforSettingsPermission();
    }

    public void askforSettingsPermission() {
        // Returns at once when every required permission is held; otherwise shows the settings
        // dialog. onActivityResult calls this again on return from settings, so the dialog keeps
        // coming back until all permissions are granted.
        if (EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequiredArray(this))) {
            return;
        }
        new AppSettingsDialog.Builder(this).setTitle(CommonUtils.getText(this, "")).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // for settings dialog.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            askforSettingsPermission();
        }
    }

    protected void askForPermissions() {
        // Does nothing when CommonUtils.areAllPermissionsGranted is true, so calling it on every
        // screen start only asks while something is still missing.
        if (CommonUtils.areAllPermissionsGranted(this)) {
            return;
        }
        EasyPermissions.requestPermissions(this, CommonUtils.getText(this, ""), REQUEST_CODE, CommonUtils.getPermissionsRequiredArray(this));
    }

    /**
     * Needs both storage and recording. A need is counted only when the PermissionUtil check fails
     * and the stored status is not 1. For example, storage at 2 and recording at 1 requests code 1
     * only; both unmet requests the combined code 2. The result is true only when nothing is
     * requested.
     */
    public boolean checkExternalStorageRecordAudioPermission(AppCompatActivity appCompatActivity) {
        boolean isReqWriteStorage = false;
        boolean isReqRecordAudio = false;
        if (!PermissionUtil.canReadWriteExternalStorage()) {
            if (1 != getPermissionStatus(1)) {
                isReqWriteStorage = true;
            }
        }
        if (!PermissionUtil.canRecord()) {
            if (1 != getPermissionStatus(0)) {
                isReqRecordAudio = true;
            }
        }
        if (isReqRecordAudio && isReqWriteStorage) {
            requestPermission(appCompatActivity, 2);
            return false;
        } else if (isReqWriteStorage) {
            requestPermission(appCompatActivity, 1);
            return false;
        } else if (isReqRecordAudio) {
            requestPermission(appCompatActivity, 0);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the code as requested (0) and starts the matching system request. Codes other than 0
     * to 3 do nothing.
     */
    public void requestPermission(AppCompatActivity activity, final int permissionCode) {
        // setting permission state to 0 because application is going to background state when you request any permission and we wont be able to revalidate on onResume() event in that case
        switch (permissionCode) {
            case 1: // read/write
                setPermissionStatus(permissionCode, 0);
                PermissionUtil.requestReadWritePermission(activity);
                break;
            case 0: // record audio
                setPermissionStatus(permissionCode, 0);
                PermissionUtil.requestRecordAudioPermission(activity);
                break;
            case 2: // all permissions
                setPermissionStatus(permissionCode, 0);
                PermissionUtil.requestForAllPermission(activity);
                break;
            case 3: // camera
                setPermissionStatus(permissionCode, 0);
                PermissionUtil.requestCameraPermission(activity);
                break;
        }
    }

    /**
     * Builds one permission name per code at the same positions, marks each recognised code as
     * requested, and asks for all of them in one request. The recognised codes are 0, 3, 4 and 5;
     * any other code leaves its slot null and its status unchanged.
     */
    public void requestMultiplePermissions(Activity activity, Integer[] permissionCode) { // for fragment, keep activity generic
        String[] permissions = new String[permissionCode.length];
        for (int i = 0; i < permissionCode.length; i++) {
            AMLog.d("iterator : " + String.valueOf(i));
            switch (permissionCode[i]) {

                case 0: // record audio
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_RECORD_AUDIO;
                    break;
                case 3: // camera
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_CAMERA;
                    break;
                case 4: // read external storage
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE;
                    break;
                case 5: // write external storage
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE;
                    break;
            }
        }
        PermissionUtil.requestMultiplePermission(activity, permissions);
    }

    /**
     * Uses the same mapping and status update as requestMultiplePermissions, but returns the names
     * so the caller can make the request itself.
     */
    public String[] requestMultiplePermissionsForFragment(Integer[] permissionCode) { // for fragment, keep activity generic
        String[] permissions = new String[permissionCode.length];
        for (int i = 0; i < permissionCode.length; i++) {
            AMLog.d("iterator : " + String.valueOf(i));
            switch (permissionCode[i]) {

                case 0: // record audio
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_RECORD_AUDIO;
                    break;
                case 3: // camera
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_CAMERA;
                    break;
                case 4: // read external storage
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE;
                    break;
                case 5: // write external storage
                    setPermissionStatus(permissionCode[i], 0);
                    permissions[i] = PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE;
                    break;
            }
        }
        return permissions;
    }

    public boolean isTestQuit() {
        return isTestQuit;
    }

    public void setTestQuit(boolean testQuit) {
        isTestQuit = testQuit;
    }

    public void runSetInterfaceLanguageApi(String apiToken, String authSecretKey, String modifiedLanguageCode, String loginDomain, ApiCallBacks apiCallBacks) {
        // 1 = POST
        ApiParams apiParams = new ApiParams(1, new ApiUrl(ToolBarBaseActivity.this, loginDomain).getURL("URL_SET_INTERFACE_LANGUAGE"));
        // Java's Locale reports Indonesian with the legacy code "in", so this sends "id" in its
        // place. Every other code, such as "en", passes unchanged. The code must be non-null.
        if (modifiedLanguageCode.equals("in"))
            modifiedLanguageCode = "id";
        apiParams.addParamPair("lang", modifiedLanguageCode);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);

        AMLog.d(" language code : " + modifiedLanguageCode);
        String sig = ApiSignature.createSignature(apiToken, authSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("ModuleListingActivity secret signature key : " + sig);
        apiParams.addHeaderPair("X-Api-Signature", sig);

        RequestParams requestParams = apiParams.createRequestParams("RUN_SET_INTERFACE_LANG_TAG");
        Call<ResponseBody> responseBodyCall = ApiUtil.getRetrofitInterface().setInterfaceLanguage(requestParams.getHeaders(),
                requestParams.getParameters());
        ApiUtil.executePostRequest(ToolBarBaseActivity.this, responseBodyCall, requestParams, apiCallBacks);
    }

    /**
     * Logout codes 105, 106 and 103 end here with no action. For any other code, a known amcatId
     * together with auth details goes to prepareSvarTestExit. Otherwise the logout API is called
     * directly when callbacks were supplied, and nothing more happens when they were not.
     */
    public void handleSvarCameraError(int logOutType, String amcatId, AuthDetails authDetails, String loginDomain, ApiCallBacks apiCallBacks) {
        if (logOutType == 105
                || logOutType == 106
                || logOutType == 103) {
            // no exit for these logout types
        } else {
            if (amcatId != null && authDetails != null) {
                prepareSvarTestExit(amcatId, authDetails, loginDomain);
            } else {
                AMLog.e(new Exception("Svar detail is null, can't quit test"));
                if (apiCallBacks != null)
                    ApiUtil.runLogoutApi(this, amcatId, logOutType, loginDomain, apiCallBacks);
                else
                    AMLog.d("apicallback null, no need to logout here");
            }
        }
    }

    /**
     * Swaps the fragment in fl_container_base_amcat without a back-stack entry, so back does not
     * bring the old one back; an old fragment, when given, is also detached. The commit is
     * skipped, not postponed, while the activity is finishing or its state is saved, so a call
     * between onSaveInstanceState and onResume is lost.
     */
    public void bindFragment(Fragment freshFragment, Fragment oldFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().disallowAddToBackStack();
        transaction.setCustomAnimations(R.animator.slide_left_out, R.animator.slide_right_out);

        if (oldFragment != null && freshFragment != null) {
            transaction.replace(R.id.fl_container_base_amcat, freshFragment).detach(oldFragment);
            if (!isFinishing() && !isActivityStateSaved()) {
                transaction.commit();
            }
        } else if (freshFragment != null) {
            transaction.replace(R.id.fl_container_base_amcat, freshFragment);
            if (!isFinishing() && !isActivityStateSaved())
                transaction.commit();
        } else {
            AMLog.d(new Exception("Fresh Fragment is null"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AMLog.d(" ACTIVITY STATE SAVED ");
        // Set after super so the flag marks a state that has actually been saved. onResume clears
        // it.
        isActivityStateSaved = true;
    }

    public boolean isActivityStateSaved() {
        return isActivityStateSaved;
    }

    public void setActivityStateSaved(boolean activityStateSaved) {
        isActivityStateSaved = activityStateSaved;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AMLog.d("StackLogging : onDestroy " + getClass().getSimpleName() + " " + isFinishing());
        // The null check covers an activity destroyed before onCreate registered the receiver.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            AMLog.d("NetworkChangeReceiver unregister");
        }
    }
}

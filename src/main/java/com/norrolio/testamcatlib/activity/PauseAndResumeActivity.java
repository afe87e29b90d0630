/*
 * Runs the screen shown while a test is paused. On creation it stops the image and video capture
 * services, loads the saved TestAppStatus from preferences, builds the views, acts on the
 * launching intent's action and checks the proctoring off-focus count. The resume button may first
 * re-authenticate with the server (runResumeTestApi), then passes the permission, overlay and
 * auto-start gates in handleResumeButtonClick, and finally launches the activity class named in
 * TestAppStatus. A reminder alarm is set from two spinners; its schedule is kept in TestAppStatus
 * as "durationMillis:triggerMillis" and parsed back to drive a countdown. When the
 * CAPTURE_GEO_LOCATION preference is on, a location fix is gathered and sent with the resume
 * request.
 */
package com.norrolio.testamcatlib.activity;

import pub.devrel.easypermissions.AppSettingsDialog;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.TimerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.receiver.NotificationCreatorReceiver;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.LoggingEventService;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.utils.AutoStartHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.ForceUpdate.ForceUpdateUtils;
import com.norrolio.testamcatlib.utils.LocationHelper;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

/**
 * svarDetail, userDetails, authDetail, resumeStatus, progressDialog and configEntity are inherited
 * from AmcatBaseActivity rather than declared here. Most paths below check them for null before
 * reading an AMCAT id from them.
 */
public class PauseAndResumeActivity extends AmcatBaseActivity {

    /**
     * Loaded once in onCreate from PREF_KEY_TEST_APP_STATUS and saved back whenever the reminder
     * schedule or resume target changes. It may be null, which onCreate only records, so each use
     * either checks it or runs only after a caller has checked it.
     */
    private TestAppStatus testAppStatus;
    /**
     * Single slot for whichever dialog is current. Each new dialog overwrites it, and click
     * listeners dismiss the dialog held here at click time, not necessarily the one that created
     * them. onPause also dismisses it.
     */
    private AlertDialog alertDialog;
    private Tracker mTracker;
    /**
     * Request code shared by scheduleAlarm and cancelAlarm. Together with the same action and
     * package, it makes both build a matching PendingIntent, so a cancel reaches the alarm set
     * earlier.
     */
    public static final int ALARM_REQUEST_CODE = 1021;
    private LinearLayout llTimeProgressContainer;
    private LinearLayout llTimerViewResume;
    private CustomTextView ctvTimerActionFeedback;
    /**
     * Boxed Integer sequences backing the spinners: hours 0..3 and minutes 0..59. Because both
     * start at 0, a spinner position equals its value.
     */
    private ArrayList<Object> hoursList, minsList;
    private Spinner hoursSpinner, minsSpinner;
    private TimeProgressView timeProgressView;
    private CustomTextView ctvInfoRemindTimer;
    private CustomTextView btnSet;
    /**
     * Currently selected reminder duration. It is written by the spinner listeners, and directly
     * by the pause actions in extractScreenParcelledData, and read by the set button.
     */
    private int hours, mins;
    /**
     * Set when the stored off-focus records outnumber the allowed count. While true,
     * handleResumeButtonClick shows the off-focus dialog again instead of launching the next
     * screen.
     */
    private boolean isOffocusCountExceed;
    /** The off-focus count reported by Resume, shown once the question screen is started. */
    private int offFocusWarningCount;
    /**
     * Registered as a lifecycle observer. It is rebuilt on each getLocation call and detached in
     * onDestroy.
     */
    LocationHelper easyLocationProvider;
    private ProctoringDetail proctoringDetail;
    /**
     * Both stay 0.0 until the first fix. runResumeTestApi sends a coordinate of exactly 0 as JSON
     * null.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * Makes the force-update check run once per activity instance, whichever of onStart or
     * onResume reaches it first.
     */
    private boolean isForceUpdateShown = false;
    /**
     * Becomes true on the first location fix. It then stops onResume from restarting location, and
     * it lets runResumeTestApi proceed when location is compulsory.
     */
    private boolean isLocationAvailable=false;
    /**
     * Cleared on every onResume.
     */
    public static boolean IS_START_FOR_RESULT;

    private boolean autoStartNormalFlow = false;

    // Sets the reminder alarm and returns "<duration millis>:<trigger time millis>" for the given hours and minutes
    public static String scheduleAlarm(Context context, int notifyId, long hours, long mins) {
        // Example: hours 2 and mins 30 give 3600*2*1000 + 60*30*1000 = 9,000,000 ms. The long
        // arithmetic keeps large inputs from overflowing int. With both at 0 the trigger time is
        // now, so the alarm goes off at once.
        long windowLengthMillis = 3600L * hours * 1000L +
                60L * mins * 1000L;
        // Wall-clock trigger time, matching the RTC_WAKEUP alarm type used below.
        long triggerAtMillis = System.currentTimeMillis() + windowLengthMillis;
        // The broadcast carries ACTION_NOTIFY_TEST_PAUSE and is restricted to this package.
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for notifyId, and AlarmManager.set with an
        // equal PendingIntent replaces the earlier alarm rather than adding a second one.
        AMLog.d("Timer set for "+hours+" hours "+ mins + " mins. Total millis: " + windowLengthMillis);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                PendingIntent.getBroadcast(context.getApplicationContext(), notifyId, new Intent("ACTION_NOTIFY_TEST_PAUSE").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Duration first, trigger time second. getScheduleDuration and getScheduleTime split these
        // apart on ':'; for example, "9000000:<now+9000000>".
        return windowLengthMillis + ":" + triggerAtMillis;
    }

    /**
     * Builds the same broadcast PendingIntent as scheduleAlarm for requestCode.
     * FLAG_CANCEL_CURRENT cancels the one the alarm holds, and the fresh one is cancelled too.
     * With no alarm set, it only creates and cancels an unused PendingIntent.
     */
    public static void cancelAlarm(Context mContext, int requestCode) {
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(mContext.getApplicationContext(), requestCode, new Intent("ACTION_NOTIFY_TEST_PAUSE").setPackage(mContext.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmSender.cancel();
    }

    /**
     * Order matters here. testAppStatus is read before initViews because the exit button label
     * depends on it. initViews must run before extractScreenParcelledData because the intent
     * actions use its spinners and set button. extractScreenParcelledData loads proctoringDetail,
     * which handleOffFocusWarning then reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        AMLog.d("Pause Resume Screen created");
        super.onCreate(savedInstanceState);

        // stop the image capture service
        stopService(new Intent(PauseAndResumeActivity.this, ImageCaptureService.class));

        // stop the background video recorder service if it is running
        if(CommonUtils.isMyServiceRunning(PauseAndResumeActivity.this, BackgroundVideoRecorder.class)) {
            CommonUtils.saveLogIntoDB(getApplicationContext(),
                    "PauseAndResume - onCreate",
                    "Stop background video recording",
                    "info", "",
                    isSvarIdLogin(),
                    getAmcatId());
            // backgroundVideoRecordingService is the inherited intent for the recorder; it is
            // stopped only after the running check, so the log entry above matches an actual stop.
            stopService(backgroundVideoRecordingService);
        }

        setContentView(R.layout.activity_pause_and_resume);
        CustomTextView ctvYourTestHasBeenPaused = (CustomTextView) findViewById(R.id.your_test_has_been_paused);
        ctvYourTestHasBeenPaused.setText(CommonUtils.findString("your_test_has_been_paused",R.string.your_test_has_been_paused));
        // The whole app status is stored as one JSON string, which TestAppStatus.fromJson
        // rebuilds.
        String testAppStatusJson = PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS");
        CommonUtils.crashlyticsRecordLog("getting json string as: " + testAppStatusJson);
        testAppStatus = TestAppStatus.fromJson(testAppStatusJson);
        // A null status is only recorded for crash reporting. The screen still opens, and later
        // paths show error dialogs or skip their work.
        if (testAppStatus == null) {
            CommonUtils.crashlyticsRecordException(new NullPointerException());
        }

        initViews();
        extractParcelledData();
        extractScreenParcelledData();
        handleOffFocusWarning();

        // askForPermissions is inherited. Location is not started here but from onResume and the
        // permission and settings callbacks.
        askForPermissions();
    }

    /**
     * Starts location updates only when the CAPTURE_GEO_LOCATION flag is non-zero and both
     * location permissions are held.
     */
    private void getLocation() {
        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION",0)==0)
        {
            return;
        }
        if(!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)){
            return;
        }
        // A progress dialog already showing, from any caller, makes this return without starting
        // updates, so repeated calls from onResume and the callbacks do not stack loaders.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        showProgressDialog(CommonUtils.findString("msg_loading",R.string.msg_loading));
        // An earlier provider is stopped and detached before a new one is built, so only one
        // source writes latitude and longitude.
        if (easyLocationProvider != null) {
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }
        // Requests updates every 5 s, accepting them as often as every 2 s.
        easyLocationProvider = new LocationHelper.Builder(this)
                .setInterval(5000L)
                .setFastestInterval(2000)
                .setListener(new LocationHelper.EasyLocationCallback() {
                    @Override
                    public void onGoogleAPIClient(GoogleApiClient googleApiClient, String message) {
                        Log.e("EasyLocationProvider","onGoogleAPIClient: "+message);
                    }

                    @Override
                    public void onLocationUpdated(double lat, double lng) {
                        Log.e("EasyLocationProvider","onLocationUpdated:: Latitude: "+latitude+" Longitude: "+longitude);
                        // The first fix marks location as available and hides the loader shown in
                        // getLocation. Later fixes only overwrite the coordinates.
                        isLocationAvailable=true;
                        latitude=lat;
                        longitude=lng;
                        hideProgressDialog();
                    }

                    @Override
                    public void onLocationUpdateRemoved() {
                        Log.e("EasyLocationProvider","onLocationUpdateRemoved");

                    }
                })
                .build();
        getLifecycle().addObserver(easyLocationProvider);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AMLog.d(getClass().getSimpleName() + " has restarted" + getIntent().toString());
    }


    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    /**
     * Compares the number of stored "offFocus" auto-proctoring records with the allowed count and
     * picks one of three dialogs. Nothing happens when proctoringDetail is null or off-focus
     * monitoring is off. Example with an allowed count of 3: 4 records exceed it, 2 or 3 records
     * give a warning, and 0 or 1 records fall to the running-test message.
     */
    private void handleOffFocusWarning() {
        if (proctoringDetail != null && proctoringDetail.isOffFocus()) {
            final int size = AutoProcDatabaseHelper.getAutoProcDataSize(getApplicationContext(), "offFocus");
            final int maxCount = proctoringDetail.getOffFocusCount();
            AMLog.d("monitor : size of offFocus" + size);
            // Strictly more records than allowed blocks resuming; an equal count only warns.
            if (size > maxCount) {
                // Kept set so later resume taps route back into this method through
                // handleResumeButtonClick.
                isOffocusCountExceed = true;
                checkAutoProcOffFocusStatus();
                AMLog.d("monitor : offFocus count increases or equal " + size);
                alertDialog = TestUtil.showAlertDialog(this, "",
                        CommonUtils.findString("msg_auto_proc_off_focus_exceeded",R.string.msg_auto_proc_off_focus_exceeded), CommonUtils.findString("btnTextOK",R.string.btnTextOK), false, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //action to be done when offFocus count exceed
                                final boolean isNetworkConnected = Utility.isConnectingToInternet(PauseAndResumeActivity.this);
                                // Quitting needs a connection. When offline, the dialog is swapped
                                // for a no-internet notice and the exceeded flag stays set, so a
                                // later resume attempt returns to this dialog.
                                if (isNetworkConnected) {
                                    String amcatId = "";
                                    if (isSvarIdLogin()) {
                                        if (svarDetail != null) {
                                            amcatId = svarDetail.getAmcatId();
                                        }
                                    } else {
                                        if (userDetails != null) {
                                            amcatId = userDetails.getAmcatId();
                                        }
                                    }

                                    CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity", "PauseAndResumeActivity: handleOffFocusWarning(): Off focus count exceeded beyond allowed limit, quit the test.", "info", "", isSvarIdLogin(), amcatId);
                                    alertDialog.dismiss();
                                    // For an SVAR login, the resume target is switched to
                                    // UploadScreenActivity and saved. Other logins exit through
                                    // handleTestExit with the auto-proctoring action.
                                    if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
                                        testAppStatus.setResumeActivity(UploadScreenActivity.class.getName());
                                        testAppStatus.save(getApplicationContext());
                                    } else {
                                        handleTestExit("ACTION_TEST_EXIT_AUTOPROC_CASE");
                                    }

                                } else {
                                    alertDialog.dismiss();
                                    alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, "", CommonUtils.findString("internetUnavailable",R.string.internetUnavailable), "", false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
            } else if (size == (maxCount - 1) || size == maxCount && (size <= maxCount)) {
                String heading = CommonUtils.findString("dialog_title_warning",R.string.dialog_title_warning);
                String message;
                int attemptLeft = maxCount - size;
                if (attemptLeft == 1) {
                    message = CommonUtils.findString("msg_auto_proc_off_focus_warning",R.string.msg_auto_proc_off_focus_warning);
                    message = String.format(message, attemptLeft);
                } else {
                    message = CommonUtils.findString("msg_auto_proc_off_focus_warning2",R.string.msg_auto_proc_off_focus_warning2);
                    message = String.format(message, attemptLeft);
                }
                alertDialog = TestUtil.showAlertDialog(this, heading,
                        message, CommonUtils.findString("btnTextOK",R.string.btnTextOK), true, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //action to be done when offFocus count increase
                                String amcatId = "";
                                if (isSvarIdLogin()) {
                                    if (svarDetail != null) {
                                        amcatId = svarDetail.getAmcatId();
                                    }
                                } else {
                                    if (userDetails != null) {
                                        amcatId = userDetails.getAmcatId();
                                    }
                                }
                                // Uses the size and maxCount captured when the dialog was built,
                                // not a fresh count.
                                String logMessage = " off-focus attempt left are " + (maxCount - size);
                                CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity", "User clicked on warning dialog", "info", logMessage, isSvarIdLogin(), amcatId);
                                alertDialog.dismiss();
                            }
                        });
            } else {
                // Below the warning band, the only dialog says a test is already running. It
                // appears only when auto-login data exists and the launching intent does not set
                // EXTRA_HIDE_TEST_RUNNING_MESSAGE to true.
                if (UserDatabaseHelper.fetchAutoLoginData(this) != null) {
                    // show alert only if the EXTRA_HIDE_TEST_RUNNING_MESSAGE intent extra is false
                    boolean showRunningTestMessage = !getIntent().getBooleanExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", false);
                    if (showRunningTestMessage) {
                        alertDialog = TestUtil.showAlertDialog(this, "",
                                CommonUtils.findString("test_already_running_message",R.string.test_already_running_message), "", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }

                }
            }
        }
    }

    /**
     * Wires the exit and resume buttons, the reminder reset and set controls, and both spinners.
     * The reminder containers start hidden and the feedback label invisible.
     */
    private void initViews() {

        View llBottomButtons = findViewById(R.id.ll_button_holder);

        Button btnExitTest = (Button) llBottomButtons.findViewById(R.id.btn_negative);
        if (btnExitTest != null) {
            // The stored resume activity name is resolved to a class, with LoginActivity as the
            // fallback. Getting LoginActivity back is logged as an error.
            Class<?> resumeClass = TestUtil.getClassFromTestAppStatus(testAppStatus != null ? testAppStatus.getResumeActivity() : null, LoginActivity.class);

            if (resumeClass == LoginActivity.class) {
                String amcatId = "";
                if (isSvarIdLogin()) {
                    if (svarDetail != null) {
                        amcatId = svarDetail.getAmcatId();
                    }
                } else {
                    if (userDetails != null) {
                        amcatId = userDetails.getAmcatId();
                    }
                }
                CommonUtils.saveLogIntoDB(this, "Handle Test exit ", " PauseAndResumeActivity ", "error", " Resume class not found ", isSvarIdLogin(), amcatId);
            }
            // The exit button reads "quit test" only for an SVAR login whose resume screen has the
            // test screen type; every other case reads "logout".
            String screenType = getScreenType(resumeClass.getSimpleName());
            if (testAppStatus != null && testAppStatus.isSvarIdLogin() && "EXTRA_SCREEN_TYPE_TEST".equals(screenType)) {
                btnExitTest.setText(CommonUtils.findString("quit_test",R.string.quit_test));
            } else {
                btnExitTest.setText(CommonUtils.findString("logoutText",R.string.logoutText));
            }
            btnExitTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs out on the server with code 119 first. reDirectToLoginScreen then quits
                    // the SVAR test or opens the login screen.
                    hitLogoutApi(119);
                    reDirectToLoginScreen();
                }
            });
        }

        Button btnResume = (Button) llBottomButtons.findViewById(R.id.btn_positive);
        if (btnResume != null) {
            // Any literal backslash-n sequence in the resource text is replaced by a space, so the
            // label shows no line-break marker.
            btnResume.setText(CommonUtils.findString("action_resume",R.string.action_resume).replace("\\n", " "));
            btnResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inherited checkAutoProcOffFocusStatus runs before any branch, even when
                    // the status is missing.
                    checkAutoProcOffFocusStatus();
                    if (testAppStatus == null) {
                        showErrorDialog();
                    } else if (testAppStatus.isSvarIdLogin()) {
                        handleResumeButtonClick();
                    } else {
                        if (userDetails == null) {
                            showErrorDialog();
                        } else if (authDetail == null) {
                            showErrorDialog();
                        } else {
                            // resumeStatus is read from the database only when it is still null,
                            // and it is then kept for later taps.
                            if (resumeStatus == null) {
                                resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
                            }
                            // A bidirectional module (checked with the module id as a string and
                            // the argument "2"), or a TPOD candidate, must re-authenticate through
                            // runResumeTestApi, whose success path calls handleResumeButtonClick.
                            // All other users resume locally.
                            boolean isBidirectionalTest = (resumeStatus != null && CommonUtils.isBidirectional(getApplicationContext(), ("" + resumeStatus.getModuleId()), "2"));
                            // TPOD here means a non-empty AMCAT id other than "0" and user type
                            // "Candidate TPOD". equals is called on getUserType(), so that value
                            // must be non-null.
                            boolean isTpodUser = !TextUtils.isEmpty(userDetails.getAmcatId()) && !"0".equals(userDetails.getAmcatId()) && authDetail.getUserType().equals("Candidate TPOD");
                            if (isBidirectionalTest || isTpodUser) {
                                // Passes "{}" as the security JSON and "3" as authType.
                                runResumeTestApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), "{}", "3");
                            } else {
                                handleResumeButtonClick();
                            }
                        }

                    }
                }

                // Shared by the three missing-data branches above; the dialog only closes itself.
                private void showErrorDialog() {
                    alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this,
                            CommonUtils.findString("tittle_error_delivering_question",R.string.tittle_error_delivering_question),
                            CommonUtils.findString("msg_enough_data_missing",R.string.msg_enough_data_missing), "", false, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                }
            });
        }

        llTimeProgressContainer = (LinearLayout) this.findViewById(R.id.ll_timeProgressContainer);
        if (llTimeProgressContainer != null) {
            llTimeProgressContainer.setVisibility(View.GONE);
        }

        CustomTextView btnReset = (CustomTextView) this.findViewById(R.id.btn_timer_reset);
        if (btnReset != null) {
            btnReset.setTextHtml(Html.fromHtml(CommonUtils.findString("label_reset", R.string.label_reset)));
            // Returns the reminder to its initial state: clears the saved schedule, zeroes the
            // spinners, hides the timer views, cancels the alarm and restores the prompt text.
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (testAppStatus != null) {
                        testAppStatus.setTimeNotificationSchedule("");
                        testAppStatus.save(getApplicationContext());
                    }
                    resetSpinners();
                    llTimeProgressContainer.setVisibility(View.GONE);
                    llTimerViewResume.setVisibility(View.GONE);
                    ctvTimerActionFeedback.setVisibility(View.INVISIBLE);
                    cancelAlarm(getApplicationContext(), ALARM_REQUEST_CODE);
                    ctvInfoRemindTimer.setText(CommonUtils.findString("label_remind_me_take_test", R.string.label_remind_me_take_test));
                }
            });
        }

        timeProgressView = (TimeProgressView) this.findViewById(R.id.timeProView_resume);
        timeProgressView.showSecLabel();

        ctvInfoRemindTimer = (CustomTextView) this.findViewById(R.id.ctv_label_remindTimer);
        ctvInfoRemindTimer.setText(CommonUtils.findString("label_remind_me_take_test", R.string.label_remind_me_take_test));

        llTimerViewResume = (LinearLayout) this.findViewById(R.id.TimerView_resume);
        if (llTimerViewResume != null) {
            llTimerViewResume.setVisibility(View.GONE);
        }

        ctvTimerActionFeedback = (CustomTextView) this.findViewById(R.id.ctv_timer_action_feedback);
        ctvTimerActionFeedback.setText(CommonUtils.findString("label_reminder_set", R.string.label_reminder_set));
        ctvTimerActionFeedback.setVisibility(View.INVISIBLE);

        btnSet = (CustomTextView) this.findViewById(R.id.tglbtn_timer_set_reset);
        btnSet.setText(CommonUtils.findString("label_set", R.string.label_set));
        // Cancels any earlier alarm before scheduling from the current hours and mins fields. It
        // then stores the "duration:trigger" string so that extractScreenParcelledData can restore
        // the countdown when the screen is opened with no action. With 0 h 0 min the alarm is
        // still set, for now; only the zero label is shown and no countdown starts.
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("Timer set clicked btn : ");

                // cancel previous alarm
                cancelAlarm(getApplicationContext(), ALARM_REQUEST_CODE);

                // build the new reminder schedule
                String scheduleTime = scheduleAlarm(getApplicationContext(), ALARM_REQUEST_CODE, hours, mins);
                if (testAppStatus != null) {
                    testAppStatus.setTimeNotificationSchedule(scheduleTime);
                    testAppStatus.save(getApplicationContext());
                }
                ctvTimerActionFeedback.setVisibility(View.VISIBLE);
                if (hours == 0 && mins == 0) {
                    ctvTimerActionFeedback.setText(CommonUtils.findString("label_reminder_set_zero", R.string.label_reminder_set_zero));
                } else {
                    ctvTimerActionFeedback.setText(CommonUtils.findString("label_reminder_set", R.string.label_reminder_set));
                    showTimeProgress(scheduleTime);
                }
            }
        });

        // Built last. extractScreenParcelledData, which runs after initViews, relies on both
        // spinners and on btnSet.
        hoursSpinner = setHoursSpinnerData();
        minsSpinner = setMinutesSpinnerData();
    }

    /**
     * Asks only on Android O and later while PREF_KEY_APP_AUTO_START reads false. A null dialog in
     * the callback re-enters handleResumeButtonClick, which passes its auto-start gate only once
     * that preference reads true. A non-null dialog leaves the user on this screen.
     */
    private void askAutoStartPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && !PrefUtil.readBoolean(this, "PREF_KEY_APP_AUTO_START") ) {
            AutoStartHelper.getInstance().getAutoStartPermission(this, (dialog, which) -> {
                if(dialog != null){
                    autoStartNormalFlow = false;
                }else{
                    autoStartNormalFlow = true;
                    handleResumeButtonClick();
                }
            });
        }
    }

    /**
     * Gates resuming in this order. An unset permission list is first stored from proctoringDetail
     * and then requested. With every required permission granted, video capture without overlay
     * permission sends the user to overlay settings, and on O and later an unrecorded auto-start
     * permission is asked for. Missing permissions only show a toast. Each gate returns early, so
     * the next screen starts only on a later call that passes them all.
     */
    private void handleResumeButtonClick() {
        if(CommonUtils.getPermissionsRequired(PauseAndResumeActivity.this) == null){
            CommonUtils.setPermissionsInSharedPref(PauseAndResumeActivity.this, proctoringDetail);
            askForPermissions();
            return;
        }else if (EasyPermissions.hasPermissions(PauseAndResumeActivity.this, CommonUtils.getPermissionsRequiredArray(PauseAndResumeActivity.this))) {
            if(CommonUtils.getVideoCapture(this) && !PermissionUtil.isDrawOverlayPermissionGranted(this)){
                checkDrawOverlayPermission();
                return;
            }else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                    && !PrefUtil.readBoolean(this, "PREF_KEY_APP_AUTO_START")){
                askAutoStartPermission();
                return;
            }
        }else{
            Toast.makeText(PauseAndResumeActivity.this, CommonUtils.getText(PauseAndResumeActivity.this, ""), Toast.LENGTH_LONG).show();
            return;
        }
        // When the off-focus limit is not exceeded, the pause notification (id 1) and the reminder
        // alarm are cleared, and the schedule emptied, before the next screen starts. This way no
        // reminder fires for a test that has resumed.
        if (!isOffocusCountExceed) {
            NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);

            //Custom Info for crashlytics
            CommonUtils.crashlyticsSetCustomData(null, "Test Type = " + (isSvarIdLogin() ? "Svar" : "Amcat") + ", User Id = " + getAmcatId(), true);

            String amcatId = "";
            String timeStamp = TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss");
            if (isSvarIdLogin()) {
                if (svarDetail != null) {
                    amcatId = svarDetail.getAmcatId();
                }
            } else {
                if (userDetails != null) {
                    amcatId = userDetails.getAmcatId();
                }
            }
            CommonUtils.saveLogIntoDB(getApplicationContext(), "resume clicked", timeStamp, "info", "Resumed from Pause Activity", isSvarIdLogin(), amcatId);
            cancelAlarm(getApplicationContext(), ALARM_REQUEST_CODE);
            if (testAppStatus != null) {
                testAppStatus.setTimeNotificationSchedule("");
                testAppStatus.save(getApplicationContext());
            }
            startSvarTestActivity();
        } else {
            AMLog.d("off focus exceed");
            // When the limit is exceeded, the exceeded dialog is shown again instead.
            handleOffFocusWarning();
        }

        // Runs after either branch above. It requires an SVAR login with auth details, or a
        // non-SVAR user with a non-empty AMCAT id other than "0" and auth details. These
        // conditions guarantee that startLoggingService finds authDetail non-null, and also
        // userDetails for non-SVAR logins.
        if ((isSvarIdLogin() && null != authDetail) ||
                (null != userDetails && null != authDetail &&
                        null != userDetails.getAmcatId() && !userDetails.getAmcatId().isEmpty() &&
                        !("0").equalsIgnoreCase(userDetails.getAmcatId()))) {
            startLoggingService();
        }
    }

    /**
     * On Android N and later, the logging work is a JobScheduler job with id 100 that carries the
     * login type, token, secret and AMCAT id in its extras and may run after 20 ms. Scheduling the
     * same id again replaces a pending job. Older versions start LoggingEventService directly with
     * the same data.
     */
    private void startLoggingService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("IS_SVAR_LOGIN_KEY", isSvarIdLogin());
            extras.putString("API_TOKEN_KEY", authDetail.getApiToken());
            extras.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            extras.putString("AMCAT_ID_KEY", isSvarIdLogin() ? svarDetail == null ? "" : svarDetail.getAmcatId() : userDetails.getAmcatId());
            ComponentName componentName = new ComponentName(this, LoggingEventJobService.class);
            final JobInfo.Builder builder = new JobInfo.Builder(100, componentName);
            builder.setExtras(extras);
            builder.setMinimumLatency(20);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        } else {
            LoggingEventService.startLoggingEventsService(this.getApplicationContext(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail == null ? "" : svarDetail.getAmcatId() : userDetails.getAmcatId(), authDetail);
        }
    }

    /**
     * Acts only on Android M and later, and only while overlay drawing is not allowed. The overlay
     * settings screen for this package opens when some activity can handle that intent, and
     * onActivityResult with REQUEST_CODE calls back here to check again.
     */
    public void checkDrawOverlayPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                if(CommonUtils.isActivityAvailableForIntent(this, intent))
                    startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
    /**
     * offFocusFlag is inherited and reset to 0 before leaving. An SVAR login quits through
     * handleQuitTest; any other login, or a null status, goes to the login screen.
     */
    public void reDirectToLoginScreen() {
        offFocusFlag = 0;
        if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
            AMLog.d("handle svar quit test");
            handleQuitTest();
        } else {
            AMLog.d("perform logout, show login screen due to server fault");
            ThankYouScreen.startLoginScreen(PauseAndResumeActivity.this, null);
        }
    }

    /**
     * Position 0 holds the value 0 in both lists; the spinner listeners then write 0 back into
     * hours and mins.
     */
    private void resetSpinners() {
        hoursSpinner.setSelection(0);
        minsSpinner.setSelection(0);
    }

    private Spinner setHoursSpinnerData() {
        Spinner hoursSpinner = (Spinner) this.findViewById(R.id.spinner_remindTimer_hours);
        // Hours run 0 to 3 and minutes 0 to 59, so the longest reminder is 3 h 59 min, which is
        // 14,340,000 ms.
        hoursList = countSequenceGenerator(0, 3);
        TimerAdapter hoursAdapter = new TimerAdapter(getApplicationContext(), hoursList, CommonUtils.findString("label_timer_hour", R.string.label_timer_hour), 0);
        hoursSpinner.setAdapter(hoursAdapter);
        hoursSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AMLog.d("hours spinner selection position:  " + position);
                // The list holds boxed Integers, so the cast unboxes the value at this position;
                // position and value are equal.
                hours = (int) hoursList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AMLog.d("hours spinner nothing selected");
                hours = 0;
            }
        });

        return hoursSpinner;
    }

    private Spinner setMinutesSpinnerData() {
        Spinner minSpinner = (Spinner) this.findViewById(R.id.spinner_remindTimer_mins);
        minsList = countSequenceGenerator(0, 59);
        TimerAdapter minsAdapter = new TimerAdapter(getApplicationContext(), minsList, CommonUtils.findString("label_timer_min", R.string.label_timer_min), 0);
        minSpinner.setAdapter(minsAdapter);
        minSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AMLog.d("mins spinner selection position:  " + position);
                mins = (int) minsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AMLog.d("mins spinner nothing selected");
                mins = 0;
            }
        });

        return minSpinner;
    }

    /**
     * Inclusive on both ends: (0, 3) gives [0, 1, 2, 3]. The loop advances the min parameter
     * itself, and an empty list is returned when min > max.
     */
    private ArrayList<Object> countSequenceGenerator(int min, int max) {
        ArrayList<Object> arr = new ArrayList<>();
        for (; min <= max; min++) {
            arr.add(min);
        }

        return arr;
    }

    /**
     * Launches the activity class named by testAppStatus. An unknown class name falls back to
     * LoginActivity behind an error dialog; its OK logs out with code 99 and starts that class
     * unless an upload is still pending. A null class name is only logged and nothing starts. A
     * null status is logged and shows an error dialog.
     */
    private void startSvarTestActivity() {

        if (testAppStatus != null) {
            String className = testAppStatus.getResumeActivity();
            String amcatId;
            CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity - StartActivity", "Activity name = " + className, "info", "", isSvarIdLogin(), getAmcatId());
            if (className != null) {
                // Created here and completed in startNext, so the dialog's delayed path and the
                // direct path use the same intent.
                final Intent intent = new Intent();
                Class<?> c = null;
                boolean fail = false;

                try {
                    // Resolved by reflection from the fully qualified name saved in TestAppStatus,
                    // such as the UploadScreenActivity name set in handleOffFocusWarning.
                    c = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    fail = true;
                    c = LoginActivity.class;
                    e.printStackTrace();
                    if (isSvarIdLogin()) {
                        amcatId = svarDetail != null ? svarDetail.getAmcatId() : "";
                    } else {
                        amcatId = (userDetails != null) ? userDetails.getAmcatId() : "";
                    }
                    String message = " Resume Activity is not found in Testapp status ";
                    CommonUtils.saveLogIntoDB(getApplicationContext(), " resume clicked ", message, "error", "start Svar Test activity", isSvarIdLogin(), amcatId);
                }

                if (fail) {
                    final Class<?> finalC = c;
                    alertDialog = TestUtil.showAlertDialog(this,
                            CommonUtils.findString("tittle_error_delivering_question",R.string.tittle_error_delivering_question),
                            CommonUtils.findString("msg_enough_data_missing",R.string.msg_enough_data_missing), "", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    hitLogoutApi(99);
                                    if (hasUploadPending())
                                        return;
                                    startNext(finalC, intent);
                                }
                            });
                } else {
                    startNext(c, intent);

                }
            } else {
                if (isSvarIdLogin()) {
                    amcatId = svarDetail != null ? svarDetail.getAmcatId() : "";
                } else {
                    amcatId = (userDetails != null) ? userDetails.getAmcatId() : "";
                }
                String message = " Resume Activity is null ";
                CommonUtils.saveLogIntoDB(getApplicationContext(), " resume clicked ", message, "error", "start Svar Test activity", isSvarIdLogin(), amcatId);
            }

        } else {
            String amcatId;
            if (isSvarIdLogin()) {
                amcatId = svarDetail != null ? svarDetail.getAmcatId() : "";
            } else {
                amcatId = (userDetails != null) ? userDetails.getAmcatId() : "";
            }
            String message = " Testapp status is null ";
            CommonUtils.saveLogIntoDB(getApplicationContext(), " resume clicked ", message, "error", "start Svar Test activity", isSvarIdLogin(), amcatId);

            String title = CommonUtils.findString("error_dialog_title", R.string.error_dialog_title);
            String message1 = "Resumable activity not found";
            TestUtil.showErrorDialog(this, title, message1);
        }
    }

    /**
     * Passes the status as EXTRA_TEST_APP_STATUS and finishes this screen after starting the next
     * one, so back does not return here. A stored off-focus count above 0 shows its warning
     * between those two steps.
     */
    private void startNext(Class<?> c, Intent intent) {
        intent.setClass(PauseAndResumeActivity.this, c);
        AMLog.d("Resumable Activity : " + c.getName());
        intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
        startActivity(intent);
        if (offFocusWarningCount > 0) {
            TestUtil.showWarningDialog(this, offFocusWarningCount);
        }
        finish();
    }

    /**
     * The warning of a reported return is started after the question screen (startNext), so it is
     * in front of it.
     */
    @Override
    protected void showOffFocusWarning(int count) {
        offFocusWarningCount = count;
    }

    /**
     * Posts a signed resume request, and on an authenticated reply stores the returned test data
     * and continues into handleResumeButtonClick. When location is compulsory (flag value 1) and
     * no fix exists yet, it shows a dialog that opens this app's settings page and sends nothing.
     */
    private void runResumeTestApi(String serverUrl, final String apiToken, final String secretKey, final String amcatId, String securityJson, String authType)
    {

        showProgressDialog(CommonUtils.findString("msg_resume_test_progress",R.string.msg_resume_test_progress));
        // 1 = POST
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, serverUrl).getURL("URL_RESUME_TEST"));
        apiParams.addParamPair("amcatId", amcatId);
        // authInfo comes from the shared-preference value under "SecurityJson", with securityJson
        // passed as the helper's third argument.
        apiParams.addParamPair("authInfo",   CommonUtils.getDataFromSharedPreference(getApplicationContext() , "SecurityJson" ,securityJson));
        CommonUtils.addDPNParams(apiParams, configEntity);
        apiParams.addParamPair("authType", authType);

        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION",0)==1 && !isLocationAvailable)
        {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity - Location Not Found","Location not found when compulsory",
                    "info", "",false,amcatId);
            TestUtil.showAlertDialog(PauseAndResumeActivity.this,
                    "",
                    CommonUtils.findString("geo_location_necessary", R.string.geo_location_necessary),
                    "", false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            return;

        }
        // Location is attached when the flag is non-zero and a fix exists, as URL-encoded JSON. A
        // coordinate of exactly 0 is written as null; for example,
        // {"latitude":12.5,"longitude":null}.
        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && isLocationAvailable) {
            MyLinkedHashMap<String, Double> lhm = new MyLinkedHashMap<>();
            lhm.put("latitude", latitude==0?null:latitude);
            lhm.put("longitude", longitude==0?null:longitude);
            try {
                apiParams.addParamPair("location", URLEncoder.encode(new Gson().toJson(lhm), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The signature covers the parameter map, URL and method as built so far, so every
        // parameter must be added before this line. The headers added after it are not part of
        // what is signed.
        String signature = ApiSignature.createSignature(apiToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("Api token and secret key set");
        AMLog.d("Api Signature : "+signature);
        AMLog.d("param amcatId : "+amcatId);
        AMLog.d("authInfo: "+securityJson);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        RequestParams requestParams = apiParams.createRequestParams("RUN_RESUME_TEST_TAG");


        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().resumeTest(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                AMLog.d("here failed");
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "PauseAndResumeActivity", "error", "api error for runResumeTestApi exception : " + error, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(PauseAndResumeActivity.this, error);
            }
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("here success");
                PauseAndResumeActivity.this.hideProgressDialog();
                try {
                    CustomJsonObject customJsonObject = new CustomJsonObject((String) response.getData());
                    // When isAuthenticated is false, the server's message is shown and the flow
                    // stops. When it is true, the data is stored and the resume gates run again.
                    boolean isAuthenticated = customJsonObject.getBoolean("isAuthenticated");
                    if (!isAuthenticated) {
                        alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, "", response.getMessage(), CommonUtils.findString("btnTextOK",R.string.btnTextOK),true,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (null != alertDialog) {
                                            alertDialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        updateTestData(customJsonObject);
                        handleResumeButtonClick();
                    }
                }
                catch (JSONException ex)
                {
                    AMLog.e(ex);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "TermsConditionsActivity", "error", "exception occur while parsing data for runResumeTestApi exception : " + ex + " api response : " + response, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // Parse failures reuse the error path so the user sees the same handling as a
                    // network failure.
                    onApiError(ex);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.e(ex);
                    onApiError(ex);
                }
            }
        });

    }
    /**
     * Order matters. The test detail updates the AMCAT id and module list first. The resume status
     * is then inserted to get its row id, module statuses are derived from it in memory and
     * written back, and candidate details come last. The local resumeStatus shadows the inherited
     * field, which stays unchanged. A missing key or bad value throws, and writes already made in
     * this method are not undone.
     */
    private void updateTestData(CustomJsonObject customJsonObject) throws CriticalValueInvalidException, JSONException
    {
        TestDetailAmcat testDetailAmcat = TestDetailAmcat.parse(customJsonObject);
        userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
        UserDatabaseHelper.updateModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());
        ResumeStatus resumeStatus = ResumeStatus.parse(new CustomJsonObject(customJsonObject.getString("resumeStatus")));
        long resumePid = UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus);
        resumeStatus.setPid((int) resumePid);
        ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus.getInstance(0));
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), testDetailAmcat.getChosenModules());
        CandidateDetails candidateDetails = CandidateDetails.parseCandidateDetails(new CustomJsonObject(customJsonObject.getString("candidateDetails")));
        UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);

    }

    /**
     * The constructor's listener logs a "No" click and closes the dialog. The left-button listener
     * logs a "yes" click, closes the dialog and quits through handleQuitTest.
     */
    private void openConfirmationScreen() {
        DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("are_you_sure",R.string.are_you_sure),
                CommonUtils.findString("yes",R.string.yes), CommonUtils.findString("no",R.string.no),
                false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String amcatId = "";
                        String timeStamp = TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss");
                        if (isSvarIdLogin()) {
                            if (svarDetail != null) {
                                amcatId = svarDetail.getAmcatId();
                            }
                        } else {
                            if (userDetails != null) {
                                amcatId = userDetails.getAmcatId();
                            }
                        }
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "dialog No button clicked", timeStamp, "info", "Resumed from Pause Activity", isSvarIdLogin(), amcatId);
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //yes button
                String amcatId = "";
                String timeStamp = TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss");
                if (isSvarIdLogin()) {
                    if (svarDetail != null) {
                        amcatId = svarDetail.getAmcatId();
                    }
                } else {
                    if (userDetails != null) {
                        amcatId = userDetails.getAmcatId();
                    }
                }
                CommonUtils.saveLogIntoDB(getApplicationContext(), "dialog yes button clicked", timeStamp, "info", "Resumed from Pause Activity", isSvarIdLogin(), amcatId);

                AMLog.d("handle Test Exit");
                alertDialog.dismiss();
                handleQuitTest();
            }
        });
        alertDialog = TestUtil.showAppAlertDialog(PauseAndResumeActivity.this, dialogMetaData);
    }

    @Override
    public boolean handleQuitTest() {

        if (testAppStatus != null && testAppStatus.isTestStarted()) {
            if (testAppStatus.isSvarIdLogin()) {
                mTracker.send(new HitBuilders.EventBuilder()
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
            if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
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
        return super.handleQuitTest();
    }

    /**
     * Applies the launching intent's action. The three pause actions select 2 hours and press set,
     * giving a 2-hour reminder; the two fragment pauses also send the task to the back. Snooze
     * re-arms the alarm for the saved duration and closes the screen, and resume only clears the
     * notification. With no action, the saved countdown is restored. proctoringDetail is always
     * loaded at the end, and the method returns null.
     */
    public Object extractScreenParcelledData() {
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null) {
                switch (action) {
                    case "ACTION_FRAG_PAUSE":
                        AMLog.d("TASK  Move to Back stack");
                        llTimeProgressContainer.setVisibility(View.GONE);
                        llTimerViewResume.setVisibility(View.GONE);
                        AMLog.d("Set alarm : via frag pause event ");
                        hoursSpinner.setSelection(2, true);
                        // Position 2 holds the value 2. hours is also set directly because the
                        // spinner listener may run only after performClick reads the field. mins
                        // keeps its current value, which is 0 on a fresh screen.
                        hours = 2;
                        btnSet.performClick();
                        moveTaskToBack(true);
                        break;
                    case "ACTION_FRAG_PAUSE_SHOW_TIMER":
                        AMLog.d("TASK  Move to Back stack");
                        llTimeProgressContainer.setVisibility(View.GONE);
                        llTimerViewResume.setVisibility(View.GONE);
                        AMLog.d("Set alarm : via frag pause event ");
                        hoursSpinner.setSelection(2, true);
                        hours = 2;
                        btnSet.performClick();
                        moveTaskToBack(true);
                        break;
                    case "ACTION_SNOOZE":
                        if (testAppStatus != null) {
                            NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
                            // Re-arms for the previous duration. Example: "5400000:..." gives 90
                            // min, so hours is 1 and mins is 90 % 60 = 30, again 5,400,000 ms. An
                            // empty schedule uses the 2-hour default. These locals shadow the
                            // hours and mins fields.
                            int mins = (int) getScheduleDuration(testAppStatus.getTimeNotificationSchedule()) / (60 * 1000);
                            int hours = mins / 60;
                            AMLog.d("snooze hours :" + hours + "mins: " + mins);
                            testAppStatus.setTimeNotificationSchedule(scheduleAlarm(getApplicationContext(), ALARM_REQUEST_CODE, hours, mins % 60));
                            testAppStatus.save(getApplicationContext());
                            finish();
                        } else {
                            NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
                            llTimeProgressContainer.setVisibility(View.GONE);
                            llTimerViewResume.setVisibility(View.GONE);
                        }

                        break;
                    case "ACTION_RESUME":
                        NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
                        llTimeProgressContainer.setVisibility(View.GONE);
                        llTimerViewResume.setVisibility(View.GONE);
                        break;
                    case "ACTION_USER_INITIATED_TEST_PAUSE":
                        AMLog.d("TASK  Move to Back stack");
                        llTimeProgressContainer.setVisibility(View.GONE);
                        llTimerViewResume.setVisibility(View.GONE);
                        AMLog.d("Set alarm : via frag pause event ");
                        hoursSpinner.setSelection(2, true);
                        hours = 2;
                        btnSet.performClick();
                        break;
                }
            } else {
                // With no action, the countdown is rebuilt from the saved trigger time. A past or
                // cleared schedule just hides the timer.
                if (testAppStatus!= null) {
                    showTimeProgress(testAppStatus.getTimeNotificationSchedule());
                }
            }
        }

        // Loaded after any action has run; handleOffFocusWarning in onCreate reads it next.
        proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
        return null;
    }

    /**
     * Returns the trigger time after the ':' in "duration:trigger". It returns 0 for null, for
     * strings of three characters or fewer, or when there is no ':'. A non-numeric part throws
     * NumberFormatException. With 0, showTimeProgress sees a negative remainder and hides the
     * timer.
     */
    private long getScheduleTime(String timeAndMillis) {
        if (timeAndMillis != null && timeAndMillis.length() > 3) {
            String[] data = timeAndMillis.split(":");
            if (data.length > 1) {
                return Long.parseLong(data[1]);
            }
        }
        return 0;
    }

    /**
     * Returns the part before ':', or the whole string when there is no ':'. It defaults to
     * 7,200,000 ms (2 hours) for null or short strings, such as the empty string saved when a
     * reminder is cleared. A non-numeric part throws NumberFormatException.
     */
    private long getScheduleDuration(String str) {
        long millis = 2 * 60 * 60 * 1000; // 2 hours
        if (str != null && str.length() > 3) {
            String[] data = str.split(":");
            if (data.length > 0) {
                return Long.parseLong(data[0]);
            }
        }
        return millis;
    }

    /**
     * Counts down to the saved trigger time. Example: a trigger 90,000 ms ahead starts a 90-second
     * countdown. The int cast is applied before the division, and the value stays in range for the
     * longest spinner reminder of 14,340,000 ms. When the countdown completes, the schedule is
     * cleared and the spinners reset. Both timer containers are left hidden in either branch.
     */
    private void showTimeProgress(String scheduleTime) {
        long millis = getScheduleTime(scheduleTime) - System.currentTimeMillis();
        AMLog.d("timer snooze case millis left : " + millis);
        if (millis > 0) {
            ctvInfoRemindTimer.setText(CommonUtils.findString("label_notification_will_execute_in_time",R.string.label_notification_will_execute_in_time));
            llTimeProgressContainer.setVisibility(View.GONE);
            llTimerViewResume.setVisibility(View.GONE);

            timeProgressView.shedTimer();
            timeProgressView.buildTimeProgressView(((int) millis / 1000), new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    AMLog.d("Time completed for notify alarm ");
                    llTimeProgressContainer.setVisibility(View.GONE);
                    llTimerViewResume.setVisibility(View.GONE);
                    ctvTimerActionFeedback.setVisibility(View.INVISIBLE);
                    if (testAppStatus != null) {
                        testAppStatus.setTimeNotificationSchedule("");
                        testAppStatus.save(getApplicationContext());
                    }
                    resetSpinners();
                }
            });
            timeProgressView.startTimer();

        } else {
            llTimeProgressContainer.setVisibility(View.GONE);
            llTimerViewResume.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the current dialog, so an off-focus or error dialog does not outlive the visible
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AMLog.d("Resume screen paused");
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops location updates and detaches the provider before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if(easyLocationProvider != null) {
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }

        super.onDestroy();
    }

    /**
     * After a permission result, starts location when the flag is on and both location permissions
     * are now held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && EasyPermissions.hasPermissions(PauseAndResumeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            getLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location is retried on each resume until a first fix arrives.
        IS_START_FOR_RESULT = false;
        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && !(isLocationAvailable)) {
            getLocation();
        }
        // The same block appears in onStart; the flag makes only the first run show the loader and
        // check for a forced update against the login domain.
        if(testAppStatus != null && !isForceUpdateShown){
            showProgressDialog(CommonUtils.findString("loading_message", R.string.loading_message));
            progressDialog.setOwnerActivity(this);
            ForceUpdateUtils.showForceUpdateIfRequired(PauseAndResumeActivity.this, testAppStatus.getLoginDomain(), progressDialog);
            isForceUpdateShown = true;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(testAppStatus != null && !isForceUpdateShown){
            showProgressDialog(CommonUtils.findString("loading_message", R.string.loading_message));
            progressDialog.setOwnerActivity(this);
            ForceUpdateUtils.showForceUpdateIfRequired(PauseAndResumeActivity.this, testAppStatus.getLoginDomain(), progressDialog);
            isForceUpdateShown = true;

        }

    }

    /**
     * Hides any loader, including the one shown for the force-update check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }
    /**
     * Returning from the app-settings screen retries location. Returning from overlay settings
     * (REQUEST_CODE) re-checks overlay permission while the required permissions are still
     * granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                this.getLocation();
            }
        }else if (requestCode == REQUEST_CODE){
            if (EasyPermissions.hasPermissions(PauseAndResumeActivity.this, CommonUtils.getPermissionsRequiredArray(PauseAndResumeActivity.this))) {
                checkDrawOverlayPermission();
            }
        }

    }
}

/*
 * Final screen after an auto-login test session, chosen by the "EXTRA_ACTION_TYPE" extra. For a
 * redirect, a 30-second countdown rewrites the message every second, then opens the intent's data
 * URI and finishes. Completed or logout actions show a static completion message, and any other or
 * missing action shows the incomplete state. Every case sends an analytics screen view, clears
 * test data through TestUtil and stops image capture, and stops video recording if it is running.
 * Stopping the activity cancels the countdown and finishes it.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AutoLoginEndMessageActivity extends AmcatBaseActivity {

    private CustomTextView headingTxt,messageTxt;
    private ImageView messageIcon;
    /**
     * Set by both the timer callbacks and the onCreate branches, then pushed into messageTxt.
     */
    private CharSequence messageText;
    private String returnUrl,redirectionMessage;
    /**
     * 30 000 ms in total with 1 000 ms ticks; onTick shows whole seconds left, so 29 999 ms
     * remaining is shown as 29 because integer division truncates.
     */
    private final long TOTAL_WAIT_TIME_IN_MILLIS = 30 * 1000;
    private final long INTERVAL_TIME_IN_MILLIS = 1 * 1000;
    /**
     * Created with the activity but started only in the ACTION_REDIRECT_TO_URL case.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_WAIT_TIME_IN_MILLIS,INTERVAL_TIME_IN_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {
            String text = getStringWithSetParams(millisUntilFinished/1000);
            // The one-argument Html.fromHtml is deprecated from API 24; FROM_HTML_MODE_LEGACY
            // keeps the same parsing on newer versions.
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.N) {
                messageText = Html.fromHtml(text);
            }
            else {
                messageText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            }
            messageTxt.setText(messageText);
        }

        @Override
        public void onFinish() {
            // Shows the message with 0 seconds before redirecting.
            String text = getStringWithSetParams(0);
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.N) {
                messageText = Html.fromHtml(text);
            }
            else {
                messageText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            }
            messageTxt.setText(messageText);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A null returnUrl makes Uri.parse throw, and a URI no app can open throws on
            // startActivity; both are ignored and the activity finishes either way.
            try {
                intent.setData(Uri.parse(returnUrl));
                startActivity(intent);
            }catch (Exception e){}
            finish();
        }
    };
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autologin_end_msg);
        // init must run first because the switch reads messageTxt, redirectionMessage and
        // returnUrl.
        init();
        String actionType = "";
        if(getIntent()!=null){
            actionType = getIntent().getStringExtra("EXTRA_ACTION_TYPE");
        }
        int iconKey,colorKey;
        String titleString,screenName,heading;
        // A missing extra becomes "" so the switch falls to the default, incomplete case.
        if(actionType==null)
            actionType = "";
        switch (actionType){
            case "ACTION_REDIRECT_TO_URL":
                // userDetails supplies the candidate name for the countdown text, so it is loaded
                // before the timer starts.
                if(userDetails==null) {
                    CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(),
                            " method name: " + (getClass().getEnclosingMethod()==null ? getClass().getName() :getClass().getEnclosingMethod().getName()),
                            "", false, "");
                    userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
                }
                countDownTimer.start();
                iconKey = R.drawable.complete;
                colorKey = R.color.new_theme_green_color;
                heading = CommonUtils.findString("heading_test_complete",R.string.heading_test_complete);
                screenName = CommonUtils.findString("screen_name_auto_login_test_complete",R.string.screen_name_auto_login_test_complete);
                titleString = CommonUtils.findString("test_complete_string",R.string.test_complete_string);
            break;
            case "ACTION_AUTO_PROC_LOGOUT":
            case "ACTION_TEST_COMPLETED":
                // Here the redirection message is shown as is, without placeholder substitution.
                if(redirectionMessage!=null)
                    messageText = redirectionMessage;
                else
                    messageText = CommonUtils.findString("auto_login_message_test_complete_string",R.string.auto_login_message_test_complete_string);
                messageTxt.setText(messageText);
                iconKey = R.drawable.complete;
                colorKey = R.color.new_theme_green_color;
                heading = CommonUtils.findString("heading_test_complete",R.string.heading_test_complete);
                screenName = CommonUtils.findString("screen_name_auto_login_test_complete",R.string.screen_name_auto_login_test_complete);
                titleString = CommonUtils.findString("test_complete_string",R.string.test_complete_string);
                break;
            default:
                messageText = CommonUtils.findString("auto_login_message_test_incomplete_string",R.string.auto_login_message_test_incomplete_string);
                messageTxt.setText(messageText);
                iconKey = R.drawable.incomplete;
                colorKey = R.color.new_theme_red_color;
                heading = CommonUtils.findString("heading_test_inclomplete",R.string.heading_test_inclomplete);
                screenName = CommonUtils.findString("screen_name_auto_login_test_abandoned",R.string.screen_name_auto_login_test_abandoned);
                titleString = CommonUtils.findString("test_incomplete_string",R.string.test_incomplete_string);
        }
        setupToolbar(R.id.toolbarAutoLoginEndMessage,titleString,false,false,false);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        messageIcon.setImageResource(iconKey);
        headingTxt.setText(heading);
        headingTxt.setTextColor(getResources().getColor(colorKey));

        // Cleanup runs after the UI is set, for every action type; the video service is stopped
        // only when found running.
        TestUtil.clearAllData(AutoLoginEndMessageActivity.this);
        stopService(new Intent(AutoLoginEndMessageActivity.this, ImageCaptureService.class));
        if (CommonUtils.isMyServiceRunning(AutoLoginEndMessageActivity.this, BackgroundVideoRecorder.class)) {
            stopService(backgroundVideoRecordingService);
        }
    }

    private void init(){
        messageIcon = (ImageView) findViewById(R.id.messageIcon);
        headingTxt = (CustomTextView) findViewById(R.id.messageHeading);
        headingTxt.setText(CommonUtils.findString("heading_test_complete",R.string.heading_test_complete));
        messageTxt = (CustomTextView) findViewById(R.id.submit_report_issue_text);
        messageTxt.setText(CommonUtils.findString("auto_login_message_test_incomplete_string",R.string.auto_login_message_test_incomplete_string));
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        // returnUrl stays null when the intent has no data; the template path then substitutes "".
        if(getIntent().getData()!=null)
            returnUrl = String.valueOf(getIntent().getData());
        redirectionMessage = getIntent().getStringExtra("EXTRA_REDIRECTION_MESSAGE");
        // Lets links inside the HTML message be tapped.
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the countdown message, using the stored full name or a generic greeting when it is
     * missing. A supplied template has every occurrence of each placeholder replaced; for example,
     * with 12 seconds left each time placeholder becomes "12". Otherwise the name, seconds and URL
     * are formatted, in that order, into a fixed string.
     */
    private String getStringWithSetParams(long timeout){
        String name;
        if(userDetails==null || Utility.isNullOrEmpty(userDetails.getFullName()))
            name = CommonUtils.findString("dear_candidate_string",R.string.dear_candidate_string);
        else
            name = userDetails.getFullName();
        if(redirectionMessage!=null)
            return redirectionMessage.replace(CommonUtils.findString("first_name_place_holder",R.string.first_name_place_holder),name)
                    .replace(CommonUtils.findString("time_tick_place_holder",R.string.time_tick_place_holder),String.valueOf(timeout))
                    .replace(CommonUtils.findString("return_url_place_holder",R.string.return_url_place_holder),returnUrl==null ? "" : returnUrl);
        else
        return String.format(CommonUtils.findString("auto_login_message_redirection_string",R.string.auto_login_message_redirection_string),
                name,timeout,returnUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling prevents the redirect from firing after the user has left, and finishing
        // means the screen is not shown again on return.
        countDownTimer.cancel();
        finish();
    }
}

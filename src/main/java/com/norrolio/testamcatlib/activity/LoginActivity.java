/*
 * Runs the login screen. In one mode it shows a native form with two tabs: username and password
 * with an optional captcha, or a numeric SVAR ID. When PrefUtil.isSHLApp is true it instead hosts
 * a WebView whose JavaScript bridge can start a token login. Each login path sets loginType and
 * then asks AmcatDetailsRepository for a base URL; urlRetrieverCallback.onSuccess switches on
 * loginType to call runLoginApi, runLoginApiWithSvarId or runSHLLoginApi. On success those empty
 * and refill the user, auth, config and proctoring tables, save a TestAppStatus and pass the
 * models to TermsConditionsActivity through startNextActivity. Fields such as mAuthTask,
 * autoLoginData, paramLangValue, troubleLinkType and mCaptchaToken carry state between UI handlers
 * and network callbacks.
 */
package com.norrolio.testamcatlib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.AmcatBaseUrlRetrieverCallback;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.LoginType;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.exceptions.ServerFaultException;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.AutoLoginDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.repository.AmcatDetailsRepository;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.ForceUpdate.ForceUpdateUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.SHLWebViewClient;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextInputLayout;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * A login screen that offers login via username/password or SVAR ID.
 */
public class LoginActivity extends AppCompatActivity implements FragmentSingleButtonInteractionCallback {
    private static final String TAG = "LoginActivity";
    /**
     * Country labels that match the keys createLanguageDisplayValuesMap fills. findIndex falls
     * back to the position of "Global" when a value is not among them.
     */
    private static final String[] SUPPORTED_COUNTRY_NAMES = {"China", "US", "Global"};
    /**
     * These four values are stored in troubleLinkType. The FAQ link's click handler switches on
     * them to choose which analytics event to send before opening TestFAQActivity. Values 1 and 2
     * are set when the username tab or the SVAR ID tab is selected. Value 4 is set after a failed
     * username or token login, and 3 after a failed SVAR ID login.
     */
    private static final int LINK_TYPE_TAKE_AMCAT = 1;
    private static final int LINK_TYPE_TAKE_SVAR = 2;
    private static final int LINK_SVAR_TYPE_HAVING_TROUBLE = 3;
    private static final int LINK_AMCAT_TYPE_HAVING_TROUBLE = 4;

    /**
     * Intent extra key for the Bundle from which hitAutoLoginFailureApi reads its autologinInfo,
     * isSuccess and failedReason strings before reporting them.
     */
    public static final String AUTO_LOGIN_DATA_KEY = "AutoLoginData";

    private CustomTextInputLayout mEmailView;
    private CustomTextInputLayout mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private Button mEmailSignInButton;
    /**
     * The three link-style text views: the two tab buttons, and the FAQ/trouble link whose text
     * and click event depend on troubleLinkType.
     */
    private CustomTextView takeAmcatView, takeSvarView, textWhatSvarLink;
    private LinearLayout flSpinnerCountry;
    private LinearLayout llAmcatContainer;
    /**
     * Captcha container, hidden until a server-fault login response carries a true "captcha" flag.
     */
    private RelativeLayout captchaView;
    private CustomTextInputLayout mCaptchaEditText;
    private CustomTextInputLayout mEdtSvarLogin;
    /**
     * Created lazily by showProgressBar and reused for every later show and hide, so only one
     * loading dialog exists per activity.
     */
    private ProgressDialog progressDialog;

    private ImageView mCaptchaImageView;
    private ImageView mCaptchaRefresh;

    /**
     * Token returned with the last captcha image. Once it is non-empty, both username-style logins
     * send it together with the text typed into mCaptchaEditText.
     */
    private String mCaptchaToken;

    /**
     * True while the username/password tab is selected. It decides which attempt method the
     * sign-in button runs, and it is passed to TestFAQActivity.
     */
    private boolean isTakeAmcat;

    /**
     * Filled from Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE in initView. changeBaseUrl takes
     * the first entry that differs from paramLangValue as the language for its single retry.
     */
    ArrayList<String> supportedLocales;
    /**
     * Language code sent with the username, SVAR ID and captcha requests and used to build their
     * URLs. initNormalLogin first sets it to "EN", then initView replaces that with the language
     * of the app's resource configuration.
     */
    private String paramLangValue;
    /**
     * Counts automatic retries started by changeBaseUrl. It can only reach 1; a second
     * base-URL-change failure resets it to 0 and shows the message instead.
     */
    private int retryCount;
    /**
     * Stays false through the first onStart. Every later onStart shows the progress dialog and
     * runs the force-update check.
     */
    private boolean isUrlSetCalled;
    /**
     * Read from the IS_APP_FRESH_START extra, default true. initNormalLogin uses it to decide
     * whether to drop cached language strings.
     */
    private boolean isAppFreshStart = true;
    /**
     * Read from the DEEPLINK_IS_SVAR_ID_LOGIN extra. When true, initNormalLogin switches to the
     * SVAR ID tab after its default selection of the username tab.
     */
    private boolean isSvarIdDeeplink = false;

    // Whether a login request is in progress.
    private boolean mAuthTask = false;
    /**
     * 0 means the password is masked and 1 means it is shown. updatePasswordIcon and the touch
     * handler pick the eye drawable from this value.
     */
    private int passwordVisibilityStatus = 0;
    private AlertDialog alertDialog;
    private ImageView loginBgImageView;
    /**
     * Holds one of the LINK_* constants. It is set by tab selection and by login failures, and
     * read only by the FAQ link click handler.
     */
    private int troubleLinkType;
    private ImageView shl_logo_background;
    /**
     * Page the WebView loads. When it is empty, loadSHLWebView fills it first from the
     * EXTRA_SHL_AUTOLOGIN_DATA extra and then from PrefUtil.getSHLURL.
     */
    private String url = "";
    private WebView myWebView;
    /**
     * Set once loadSHLWebView has called loadUrl. onNewIntent and onResume use it to tell a first
     * load from a reload.
     */
    private boolean isLoaded;
    /**
     * Value of the "token" query parameter from the URL given to startAmcatApp. runSHLLoginApi
     * sends it as both a header and a parameter.
     */
    private String jwtToken;
    /**
     * Set by the username startNextActivity after it hands off to TermsConditionsActivity.
     * onResume then reloads the WebView at the workflow path and clears the flag.
     */
    private boolean didAppFlowStart;
    /**
     * Non-null only for auto-login. It is taken from the intent in runAutoLoginOnThread or parsed
     * from the token in startAmcatApp. When present after a successful login it is stored in the
     * database, and it changes what the error dialog's button does.
     */
    private AutoLoginData autoLoginData;
    private Tracker mTracker;
    /**
     * Must be set before the repository call that uses urlRetrieverCallback, because onSuccess
     * switches on it to choose which login request to send.
     */
    private LoginType loginType;

    /**
     * Receives the failure category that BaseTestAmcatException.handleException picks for a login
     * or captcha error, and turns each category into a dialog.
     */
    private ApiExceptionHandlerCallBack apiExceptionHandlerCallBack = new ApiExceptionHandlerCallBack() {
        @Override
        public void inputParamsNull(String message) {
            AMLog.d("here");
            // Missing request parameters are shown as the generic localized error, not as a
            // technical message.
            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        }

        @Override
        public void criticalValueInvalid(ApiResponse apiResponse) {
            AMLog.d("here");
            // The server message is replaced with the generic text first, so serverFault then
            // shows that text whatever the response code.
            apiResponse.setMessage(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            serverFault(apiResponse);
        }

        @Override
        public void noInterNetConnectivity(String message) {
            AMLog.d("here");
            showAlertDialog(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
        }

        @Override
        public boolean serverFault(ApiResponse apiResponse) {
            AMLog.d("here");
            // Codes at or above 90606 get the generic localized message. Lower codes keep the
            // server's own message for the dialog.
            if (apiResponse.getCode() >= 90606) {
                apiResponse.setMessage(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            }
            somethingWentWrong(apiResponse.getMessage());
            return true;
        }

        @Override
        public void somethingWentWrong(String message) {
            AMLog.d("here");
            showAlertDialog(message);
        }

        @Override
        public void changeBaseUrl(ApiResponse apiResponse) {
            AMLog.d("here");
            // Retries at most once. If retryCount is 0 and the form exists, paramLangValue moves
            // to the first supported locale that differs from it, and a click re-runs the current
            // tab's attempt method. For example, with paramLangValue "en" and locales ["en","zh"]
            // it becomes "zh". attemptLogin is not blocked here, because onApiError has already
            // cleared mAuthTask through handleResponseUnbiased before handleException reached this
            // callback.
            if (retryCount < 1 && mEmailSignInButton != null) {
                if (null != paramLangValue && null != supportedLocales)
                    for (String lang : supportedLocales) {
                        if (!paramLangValue.equals(lang)) {
                            paramLangValue = lang;
                            break;
                        }
                    }
                // performClick runs the attempt method synchronously, but the request itself
                // starts on another thread. So the counter is already 1 by the time its response
                // can arrive.
                mEmailSignInButton.performClick();
                retryCount++;
            } else {
                // Reset so that a later, user-started attempt can be retried once again.
                retryCount = 0;
                somethingWentWrong(apiResponse.getMessage());
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // In web-view mode a new intent matters only after the page has loaded and only when it
        // carries an EXTRA_SHL_AUTOLOGIN_DATA URL different from the current one (compared
        // ignoring case). In web-view mode with nothing loaded yet, the intent is ignored.
        if (PrefUtil.isSHLApp(this) && isLoaded) {
            if (intent.hasExtra("EXTRA_SHL_AUTOLOGIN_DATA") && !intent.getStringExtra("EXTRA_SHL_AUTOLOGIN_DATA").equalsIgnoreCase(url)) {
                url = intent.getStringExtra("EXTRA_SHL_AUTOLOGIN_DATA");
                // Resize mode lets the keyboard shrink the web page rather than pan the window
                // over it.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                loadSHLWebView();
            }
        } else if (!PrefUtil.isSHLApp(this)) {
            // Outside web-view mode any new intent goes through the delayed auto-login check,
            // which does nothing if the intent lacks auto-login data.
            runAutoLoginOnThread(intent);
        }
    }

    public static void setStyledErrorMessage(TextView textView, String errorMessage, int errorColor) {
        // The span covers the whole message, from 0 to its length, so the entire error text takes
        // errorColor. errorMessage must not be null. Focus is requested so the field showing the
        // error becomes the active one.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
        textView.setError(ssbuilder);
        textView.requestFocus();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the loading dialog when the screen is no longer visible. hideProgressBar skips
        // this if the activity is finishing.
        hideProgressBar();
    }

    /**
     * Shows or hides the progress UI in place of the login form.
     */
    private void showProgress(Context context, final View dataView, final View progressView, final boolean showProgress) {
        // If either view is null the method logs and returns without changing anything. The junit
        // Assert calls throw AssertionFailedError, which is caught here.
        try {
            Assert.assertNotNull("DataView is null", dataView);
            Assert.assertNotNull("ProgressView is null", progressView);
        } catch (AssertionFailedError e) {
            AMLog.e(e);
            return;
        }

        // On API 13 and later both views fade over the platform's short animation time. Visibility
        // is switched in onAnimationEnd, so a view is removed from layout only after its fade
        // completes. loginBgImageView follows the form's visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

            dataView.animate().setDuration(shortAnimTime).alpha(showProgress ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dataView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
                            loginBgImageView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
                        }
                    });

            progressView.animate().setDuration(shortAnimTime).alpha(showProgress ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // Older platforms switch visibility at once, without fading. The background image is
            // not touched on this path.
            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            dataView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        }
    }

    private void showAlertDialog(String message) {
        // One-button dialog. For an auto-login, where the form has been replaced by
        // auto_login_view, the button also opens AutoLoginEndMessageActivity and finishes this
        // screen. In all cases it dismisses the dialog.
        alertDialog = TestUtil.showAlertDialog(LoginActivity.this, "", message, "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoLoginData != null && autoLoginData.isAutoLogin()) {
                    startActivity(new Intent(LoginActivity.this, AutoLoginEndMessageActivity.class));
                    finish();
                }
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Dark status-bar icons on a white status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white_full));

        mTracker = BaseAnalytics.getDefaultTracker(this.getApplicationContext());
        String screenName = CommonUtils.findString("screen_login", R.string.screen_login);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());

        Intent intent = getIntent();

        // Both launch flags are read before the early exit below, so they are set even when the
        // screen redirects.
        isAppFreshStart = intent.getBooleanExtra("IS_APP_FRESH_START", true);
        isSvarIdDeeplink = intent.getBooleanExtra("DEEPLINK_IS_SVAR_ID_LOGIN", false);
        // if auto login is already performed, show the end message screen
        if (UserDatabaseHelper.fetchAutoLoginData(getApplicationContext()) != null && !PrefUtil.isSHLApp(this)) {
            // A stored auto-login record outside web-view mode means the auto-login already
            // completed, so the activity goes straight to the end-message screen.
            startActivity(new Intent(this, AutoLoginEndMessageActivity.class));
            finish();
            // super.onCreate must still run before this early return, or the framework throws
            // SuperNotCalledException.
            super.onCreate(savedInstanceState);
            return;
        }
        // Stops capture, preload and recording services and pending answer uploads left from an
        // earlier test before a new login begins.
        stopService(new Intent(this, ImageCaptureService.class));
        if (CommonUtils.isMyServiceRunning(this, PreloadQuestionsService.class))
            stopService(new Intent(this, PreloadQuestionsService.class));
        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class))
            stopService(new Intent(this, BackgroundVideoRecorder.class));

        stopAnswerUploadTask();
        ToolBarBaseActivity.setWindowFlags(this.getWindow(), true);

        super.onCreate(savedInstanceState);
        if (!PrefUtil.isSHLApp(this)) {
            //Do not call this in SHL App.
            TestUtil.clearAllData(this);
            // Outside web-view mode, a launch without the isAutoLogin extra is sent to
            // LoginMessageActivity and this activity finishes. The rest of onCreate still runs,
            // because finish() does not end the method.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (!getIntent().getBooleanExtra("isAutoLogin", false)) {
                Intent startMessageActivity = new Intent(this, LoginMessageActivity.class);
                startActivity(startMessageActivity);
                finish();
            }
        }
        // Reset the default module language.
        PrefUtil.setDefaultModuleLang(this, "");

        TestUtil.getStorageDir(this.getApplicationContext(), "testMedia");

        // An ACTION_VIEW launch is treated as an auto-login link. Any other launch shows the
        // native form, except in web-view mode, where onResume loads the page instead.
        if (null != getIntent() && (null != getIntent().getAction() && getIntent().getAction().equals(Intent.ACTION_VIEW))) {
            runAutoLoginOnThread(getIntent());


        } else {
            if (!PrefUtil.isSHLApp(this))
                initNormalLogin();
        }
        // Runs on every create that gets past the early return, whichever path was taken above.
        hitAutoLoginFailureApi();
    }

    private void runAutoLoginOnThread(Intent intent) {
        // Runs 300 ms later on a single-thread scheduler. autoLoginData is overwritten even when
        // the extra is absent, so it becomes null then. Only auto-login data outside web-view mode
        // leads to the layout swap, posted to the UI thread, and to a base URL fetch from the
        // worker thread with loginType AMCAT_AUTO_LOGIN.
        Runnable delayTask = new Runnable() {
            @Override
            public void run() {
                autoLoginData = intent.getParcelableExtra(Constants.EXTRA_AUTOLOGIN_DATA);
                if (!PrefUtil.isSHLApp(LoginActivity.this) && autoLoginData != null && autoLoginData.isAutoLogin()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!PrefUtil.isSHLApp(LoginActivity.this)) {
                                setContentView(R.layout.auto_login_view);
                            }
                            CustomTextView textView = findViewById(R.id.auto_login_view_logging_in);
                            if (textView != null) {
                                textView.setText(CommonUtils.findString("auto_login_view_logging_in", R.string.auto_login_view_logging_in));
                            }
                        }
                    });

                    loginType = LoginType.AMCAT_AUTO_LOGIN;
                    AmcatDetailsRepository amcatDetailsRepository = new AmcatDetailsRepository(LoginActivity.this, urlRetrieverCallback);
                    // The language comes from the system locale and the region from the auto-login
                    // data.
                    amcatDetailsRepository.getAmcatBaseUrlFromS3(getCurrentLocale().getLanguage(), autoLoginData.getRegion());

                }
            }
        };
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(delayTask, 300,
                TimeUnit.MILLISECONDS);
        // shutdown does not cancel the task already scheduled; it runs after the delay and then
        // the thread ends.
        executor.shutdown();
    }

    private void stopAnswerUploadTask() {
        // Both the running upload service and any WorkManager jobs tagged UPLOAD_WORK_TAG are
        // stopped, so no upload from a previous session continues after this screen opens.
        if (CommonUtils.isMyServiceRunning(LoginActivity.this, UploadAnswersServiceVideo.class)) {
            stopService(new Intent(LoginActivity.this, UploadAnswersServiceVideo.class));
        }

        WorkManager workManager = WorkManager.getInstance(LoginActivity.this);
        workManager.cancelAllWorkByTag(UploadAnswersServiceVideo.UPLOAD_WORK_TAG);

        // Clears the auto-start flag along with the upload work.
        PrefUtil.writeBoolean(this, "PREF_KEY_APP_AUTO_START", false);
    }

    // Reports the auto-login data received with the launching intent.
    private void hitAutoLoginFailureApi() {
        // The defaults are the literal strings "null" and "0". Bundle values replace them only
        // when the bundle has entries. Otherwise failedReason records whether the bundle or the
        // intent was missing.
        String param1AutoLoginInfo = "null";
        String param2IsSuccess = "0";
        String param3FailedReason = "null";

        try {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getBundleExtra(AUTO_LOGIN_DATA_KEY);
                if (bundle != null && bundle.size() > 0) {
                    param1AutoLoginInfo = bundle.getString("autologinInfo");
                    param2IsSuccess = bundle.getString("isSuccess");
                    param3FailedReason = bundle.getString("failedReason");
                } else {
                    param3FailedReason = "Getting null data in bundle";
                }
            } else {
                param3FailedReason = "Getting null data in intent";
            }
        } catch (Exception e) {
            // The success flag is reported as "null" when it could not be read.
            if ("0".equals(param2IsSuccess)) {
                param2IsSuccess = "null";
            }
            e.printStackTrace();
        }


        // The report goes to a fixed endpoint. The static RequestManager.setBaseURL is called
        // before the call is built. Of the login requests, runSHLLoginApi always sets the base URL
        // again from the database, and runLoginApi does so only for auto-login.
        ApiParams params = new ApiParams(1, "https://mobile-api.example/api/v1/debugging/temporaryAutologinLog");
        params.addParamPair("autologinInfo", param1AutoLoginInfo);
        params.addParamPair("isSuccess", param2IsSuccess);
        params.addParamPair("failedReason", param3FailedReason);
        RequestParams requestParams = params.createRequestParams("RUN_LOGIN_TAG");

        RequestManager.setBaseURL("https://global-api.example/");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().hitAutoLoginFailure(requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("Login success" + response.getMessage());
                // Success and failure show only a debug toast and a log line. The result does not
                // affect the login flow.
                DebugToast.show(LoginActivity.this, response.getData().toString());
            }

            @Override
            public void onApiError(Exception error) {
                AMLog.d("Login fail" + error.getMessage());
                DebugToast.show(LoginActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Builds the native form. The order matters: initView must run first, because the handler
     * setup methods use mPasswordView and mCaptchaRefresh. The tab views are looked up in
     * handleTakeAmcatEvent and handleTakeSvarEvent, so the clicks must come after those calls.
     */
    private void initNormalLogin() {



        setContentView(R.layout.activity_login);
        // This uppercase "EN" is replaced by the configuration language inside initView, before
        // any request reads it.
        paramLangValue = "en".toUpperCase();

        initView();
        // Clear cached language strings on a fresh start with English as the device language.
        if (isAppFreshStart && CommonUtils.getDataFromSharedPreference(getApplicationContext(), "DEVICELANG", "en").equalsIgnoreCase("en")) {
            // Dropping both the in-memory and the saved language strings on a fresh English start
            // forces them to be loaded again.
            TestAmcatLibApp.setLanguageData(null);
            CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", "");
        }
        showPasswordWithEye();
        handleTakeAmcatEvent();
        handleTakeSvarEvent();
        handleRefreshCaptchaEvent();

        // Selecting the username tab through the click listener puts both tabs and fields in a
        // known state. A SVAR ID deep link then switches to the other tab.
        takeAmcatView.performClick();
        if (isSvarIdDeeplink)
            takeSvarViewSelected();
    }

    /**
     * Sets the app locale from the device language.
     */
    private void changeLocaleLangage() {
        // Maps the system language, ignoring case, to one of thirteen codes passed to
        // TestUtil.changeLocaleLanguageConversion. Any other language falls back to "en", so "ko"
        // becomes "en". Locale reports Indonesian as the legacy code "in", which is why "in"
        // appears here and the request builders send it as "id".
        String languageCode = getCurrentLocale().getLanguage();
        if (languageCode.equalsIgnoreCase("zh")) { // Chinese
            TestUtil.changeLocaleLanguageConversion(this, "zh", "", false, false);
        } else if (languageCode.equalsIgnoreCase("nl")) { //Dutch
            TestUtil.changeLocaleLanguageConversion(this, "nl", "", false, false);
        } else if (languageCode.equalsIgnoreCase("de")) { // German
            TestUtil.changeLocaleLanguageConversion(this, "de", "", false, false);
        } else if (languageCode.equalsIgnoreCase("es")) { // Spanish
            TestUtil.changeLocaleLanguageConversion(this, "es", "", false, false);
        } else if (languageCode.equalsIgnoreCase("pt")) { // Portuguese
            TestUtil.changeLocaleLanguageConversion(this, "pt", "", false, false);
        } else if (languageCode.equalsIgnoreCase("ja")) { // Japanese
            TestUtil.changeLocaleLanguageConversion(this, "ja", "", false, false);
        } else if (languageCode.equalsIgnoreCase("ms")) { // Malay
            TestUtil.changeLocaleLanguageConversion(this, "ms", "", false, false);
        } else if (languageCode.equalsIgnoreCase("vi")) { // Vietnamese
            TestUtil.changeLocaleLanguageConversion(this, "vi", "", false, false);
        } else if (languageCode.equalsIgnoreCase("th")) { // Thai
            TestUtil.changeLocaleLanguageConversion(this, "th", "", false, false);
        } else if (languageCode.equalsIgnoreCase("hi")) { //Hindi
            TestUtil.changeLocaleLanguageConversion(this, "hi", "", false, false);
        } else if (languageCode.equalsIgnoreCase("fr")) { // French
            TestUtil.changeLocaleLanguageConversion(this, "fr", "", false, false);
        } else if (languageCode.equalsIgnoreCase("it")) { //Italian
            TestUtil.changeLocaleLanguageConversion(this, "it", "", false, false);
        } else if (languageCode.equalsIgnoreCase("in")) { // indonesian
            TestUtil.changeLocaleLanguageConversion(this, "in", "", false, false);
        } else {
            TestUtil.changeLocaleLanguageConversion(this, "en", "", false, false);
        }
    }

    Locale getCurrentLocale() {
        // Reads the system configuration rather than the app's, so a locale the app set on its own
        // resources does not change the result. On N and later the first entry of the locale list
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    private void handleTakeAmcatEvent() {
        // Looked up here rather than in initView, so takeAmcatView exists only after this call.
        takeAmcatView = findViewById(R.id.takeAmcat);
        takeAmcatView.setText(CommonUtils.findString("take_amcat", R.string.take_amcat));
        takeAmcatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeAMCatViewSelected();
            }

        });
    }

    private void handleTakeSvarEvent() {
        // Assigns takeSvarView, which takeSvarViewSelected and takeAMCatViewSelected both restyle.
        takeSvarView = findViewById(R.id.takeSvar);
        takeSvarView.setText(CommonUtils.findString("take_svar", R.string.take_svar));
        takeSvarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSvarViewSelected();
            }
        });
    }

    private void handleRefreshCaptchaEvent() {
        mCaptchaRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed answer is cleared before a new image is requested, so an old answer is
                // not sent with the new token.
                mCaptchaEditText.getEditText().setText("");
                runLoginCaptchaApi();
            }
        });
    }

    private void takeSvarViewSelected() {
        // Switches to the SVAR ID tab: the username container is hidden, the ID field is shown and
        // emptied, and troubleLinkType becomes LINK_TYPE_TAKE_SVAR for FAQ analytics.
        isTakeAmcat = false;
        takeSvarView.setBackgroundResource(R.drawable.take_selected_button);
        llAmcatContainer.setVisibility(View.GONE);
        mEdtSvarLogin.setVisibility(View.VISIBLE);
        SpannableString content = new SpannableString(CommonUtils.findString("link_what_is_svar", R.string.link_what_is_svar));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textWhatSvarLink.setText(content);
        troubleLinkType = LINK_TYPE_TAKE_SVAR;
        flSpinnerCountry.setVisibility(View.GONE);

        mEdtSvarLogin.getEditText().setHint(CommonUtils.findString("svar_id", R.string.svar_id));
        mEdtSvarLogin.getEditText().setText("");
        mEdtSvarLogin.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // The key listener accepts only the ten digits. attemptSvarIdLogin still checks
        // digits-only and length itself.
        mEdtSvarLogin.getEditText().setKeyListener(new DialerKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]
                        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            }
        });
        mEdtSvarLogin.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Reacts to the custom IME action id set in initView or to the standard Done
                // action. Other actions are left to the default handling.
                if (id == R.id.svarLogin || id == EditorInfo.IME_ACTION_DONE) {
                    attemptSvarIdLogin();
                    return true;
                }
                return false;
            }
        });
        // Puts the cursor at the end of the field, which is position 0 here because the text was
        // just cleared.
        mEdtSvarLogin.getEditText().setSelection(mEdtSvarLogin.getEditText().getText().length());

        takeAmcatView.setBackgroundResource(R.drawable.shl_custom_button_bordered);
        takeAmcatView.setTextColor(CommonUtils.getColor(LoginActivity.this.getResources(), R.color.shl_app_text_color));
        takeSvarView.setTextColor(CommonUtils.getColor(LoginActivity.this.getResources(), R.color.white_full));
    }

    private void takeAMCatViewSelected() {
        // Switches to the username tab. Both fields are emptied and their input types reset each
        // time, so switching tabs discards typed credentials.
        isTakeAmcat = true;
        takeAmcatView.setBackgroundResource(R.drawable.take_selected_button);
        llAmcatContainer.setVisibility(View.VISIBLE);
        mEdtSvarLogin.setVisibility(View.GONE);
        SpannableString content = new SpannableString(CommonUtils.findString("link_what_is_amcat", R.string.link_what_is_amcat));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textWhatSvarLink.setText(content);
        troubleLinkType = LINK_TYPE_TAKE_AMCAT;
        flSpinnerCountry.setVisibility(View.GONE);

        takeSvarView.setTextColor(CommonUtils.getColor(LoginActivity.this.getResources(), R.color.button_bg_color));
        takeAmcatView.setTextColor(CommonUtils.getColor(LoginActivity.this.getResources(), R.color.white_full));
        takeSvarView.setBackgroundResource(R.drawable.shl_custom_button_bordered);
        mEmailView.getEditText().setText("");
        mEmailView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        mPasswordView.getEditText().setText("");
        // The password variation combined with the text class masks the input.
        mPasswordView.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }

    private void showPasswordWithEye() {
        // An ACTION_UP whose raw x lies at or right of the layout's right edge minus the field's
        // total right padding counts as a tap on the eye icon. For example, with right 1000 and
        // padding 120, x 900 toggles and x 850 does not. The other touch events fall through to
        // normal handling.
        mPasswordView.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Toggle password visibility when the eye icon is tapped
                    if (event.getRawX() >= (mPasswordView.getRight() - mPasswordView.getEditText().getTotalPaddingRight())) {
                        // Toggles between masked (0) and shown (1), swapping both the drawable and
                        // the transformation method and keeping the cursor at the end. Only the
                        // hide branch consumes the event; the show branch returns false.
                        if (passwordVisibilityStatus != 0) {
                            passwordVisibilityStatus = 0;
                            mPasswordView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv, 0);
                            mPasswordView.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                            mPasswordView.getEditText().setSelection(mPasswordView.getEditText().length());
                            return true;
                        }
                        passwordVisibilityStatus = 1;
                        mPasswordView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv_visible, 0);
                        mPasswordView.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mPasswordView.getEditText().setSelection(mPasswordView.getEditText().length());
                    }
                }
                return false;
            }
        });
    }

    private void updatePasswordIcon() {
        // Re-applies the eye drawable that matches passwordVisibilityStatus. It is called after
        // each text change and after attemptLogin resets errors.
        if (passwordVisibilityStatus == 0) {
            mPasswordView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv, 0);
        } else {
            mPasswordView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv_visible, 0);
        }
    }

    private void initView() {
        CustomTextView labelCountry = findViewById(R.id.label_country);
        labelCountry.setText(CommonUtils.findString("label_country", R.string.label_country));
        // Set up the login form.
        mEmailView = findViewById(R.id.edtUserName);
        mEmailView.getEditText().setHint(CommonUtils.findString("prompt_email", R.string.prompt_email));
        mPasswordView = findViewById(R.id.edtPassword);
        mPasswordView.getEditText().setHint(CommonUtils.findString("prompt_password", R.string.prompt_password));

        // R.id.login is the action id the editor listener below checks for.
        mPasswordView.getEditText().setImeActionLabel(CommonUtils.findString("action_sign_in", R.string.action_sign_in), R.id.login);

        llAmcatContainer = findViewById(R.id.ll_amcat_container);
        captchaView = findViewById(R.id.rl_captcha_container);
        mCaptchaEditText = findViewById(R.id.login_captcha_edittext);
        mCaptchaEditText.getEditText().setHint(CommonUtils.findString("activity_login_type_captcha_here", R.string.activity_login_type_captcha_here));
        mCaptchaImageView = findViewById(R.id.login_captcha_imageview);
        mCaptchaRefresh = findViewById(R.id.login_captcha_refresh_imageview);
        mEdtSvarLogin = findViewById(R.id.edtSvarLogin);
        mEdtSvarLogin.getEditText().setHint(CommonUtils.findString("svar_id", R.string.svar_id));
        mEdtSvarLogin.getEditText().setImeActionLabel(CommonUtils.findString("action_sign_in", R.string.action_sign_in), R.id.svarLogin);

        flSpinnerCountry = findViewById(R.id.spinner_country_container);
        // The country chooser stays hidden; both tab methods also hide it again.
        flSpinnerCountry.setVisibility(View.GONE);
        mPasswordView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's sign-in action on the password field starts a username login, the
                // same as the button.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mPasswordView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the password error, so a stale error does not stay next to new
                // input.
                mPasswordView.resetError();
                updatePasswordIcon();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setText(CommonUtils.findString("login", R.string.login));
        if (mEmailSignInButton != null) {
            mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same button serves both tabs, and isTakeAmcat picks the attempt method.
                    if (isTakeAmcat)
                        attemptLogin();
                    else
                        attemptSvarIdLogin();
                }
            });
        }

        mLoginFormView = findViewById(R.id.login_form);
        loginBgImageView = findViewById(R.id.solutions_w);
        mProgressView = findViewById(R.id.login_progress);
        textWhatSvarLink = findViewById(R.id.text_login_what_is_svar);
        textWhatSvarLink.setText(CommonUtils.findString("link_what_is_svar", R.string.link_what_is_svar));
        if (null != textWhatSvarLink) {
            // The underlined trouble text set here is replaced when initNormalLogin selects a tab,
            // and again after a login failure.
            SpannableString content = new SpannableString(CommonUtils.findString("link_login_trouble", R.string.link_login_trouble));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textWhatSvarLink.setText(content);
            textWhatSvarLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the analytics event for the current link meaning, then always opens
                    // TestFAQActivity. A value outside the four constants sends no event.
                    switch (troubleLinkType) {
                        case LINK_AMCAT_TYPE_HAVING_TROUBLE:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("category_having_trouble_cta", R.string.category_having_trouble_cta))
                                    .setLabel(CommonUtils.findString("label_amcat_test", R.string.label_amcat_test))
                                    .build());
                            break;
                        case LINK_SVAR_TYPE_HAVING_TROUBLE:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("category_having_trouble_cta", R.string.category_having_trouble_cta))
                                    .setLabel(CommonUtils.findString("label_svar_test", R.string.label_svar_test))
                                    .build());
                            break;
                        case LINK_TYPE_TAKE_SVAR:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("action_what_is_svar_cta", R.string.action_what_is_svar_cta))
                                    .build());
                            break;
                        case LINK_TYPE_TAKE_AMCAT:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("action_what_is_amcat_cta", R.string.action_what_is_amcat_cta))
                                    .build());
                            break;
                    }
                    Intent testFAQIntent = new Intent(LoginActivity.this, TestFAQActivity.class);
                    testFAQIntent.putExtra("isTakeAmcat", isTakeAmcat);
                    startActivity(testFAQIntent);
                }
            });
        }
        // Seeds the retry language list, and takes the request language from the app's resource
        // configuration, not from the system locale getCurrentLocale reads.
        supportedLocales = new ArrayList<>(Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE));
        paramLangValue = getResources().getConfiguration().locale.getLanguage();

        if (getIntent().getBooleanExtra("start_animation", false)) {
            // The splash animation also starts a base URL fetch when it ends, through
            // addAnimation's listener.
            addAnimation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart only sets the flag. Later ones, for example when returning from
        // another screen, show the loading dialog and run the force-update check with it.
        if (isUrlSetCalled) {
            showProgressBar();
            progressDialog.setOwnerActivity(this);
            ForceUpdateUtils.showForceUpdateIfRequired(this, paramLangValue, progressDialog);
        } else {
            isUrlSetCalled = true;
        }
    }

    private HashMap<String, String> createLanguageDisplayValuesMap(ArrayList<String> supportedLocales) {
        // Maps country labels to locale codes. "en" fills both "Global" and "US", "zh" fills
        // "China", and other codes add nothing. For example, ["en","fr"] gives {Global=en, US=en}.
        HashMap<String, String> languageDisplayValuesMap = new HashMap<>();
        for (int i = 0; i < supportedLocales.size(); i++) {
            switch (supportedLocales.get(i)) {
                case "en": {
                    languageDisplayValuesMap.put("Global", supportedLocales.get(i));
                    languageDisplayValuesMap.put("US", supportedLocales.get(i));
                    break;
                }
                case "zh": {
                    languageDisplayValuesMap.put("China", supportedLocales.get(i));
                    break;
                }
            }
        }
        return languageDisplayValuesMap;
    }

    private int findIndex(String compareValue, ArrayList<Object> objects) {
        // Returns the first index whose element equals compareValue. If there is none, it returns
        // the index of the last "Global" entry, or 0. For example, in ["China","US","Global"],
        // "US" gives 1 and "UK" gives 2.
        int defaultIndex = 0;
        for (int i = 0; i < objects.size(); i++) {
            if (compareValue.equals(objects.get(i))) {
                return i;
            } else if ("Global".equals(objects.get(i))) {
                defaultIndex = i;
            }
        }
        return defaultIndex;
    }

    private void attemptSvarIdLogin() {
        // Reset errors.
        mEdtSvarLogin.resetError();
        boolean cancel = false;
        View focusView = null;
        String svarLogin = mEdtSvarLogin.getEditText().getText().toString();

        if (TextUtils.isEmpty(svarLogin)) {
            mEdtSvarLogin.setError(CommonUtils.findString("error_field_required", R.string.error_field_required));
            focusView = mEdtSvarLogin;
            cancel = true;
        } else if (!TextUtils.isDigitsOnly(svarLogin)) {
            mEdtSvarLogin.setError(CommonUtils.findString("error_not_digits", R.string.error_not_digits));
            focusView = mEdtSvarLogin;
            cancel = true;
        } else if (svarLogin.length() < 14) {
            mEdtSvarLogin.setError(CommonUtils.findString("error_length_insufficient", R.string.error_length_insufficient));
            focusView = mEdtSvarLogin;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(LoginActivity.this, mLoginFormView, mProgressView, true);
            // Fetch the base URL before running login.
            loginType = LoginType.SVAR_TEST_LOGIN;
            // Starts the base URL fetch on a new thread. Its callback sends the SVAR ID request
            // with the text present in the field when the URL arrives.
            setURLInDataBase(true);
        }
    }

    /**
     * Attempts to sign in with the credentials entered in the login form.
     * If a field is missing, the errors are presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {
        // A request already in flight makes the tap a no-op. mAuthTask is set by runLoginApi,
        // runSHLLoginApi and runLoginCaptchaApi.
        if (mAuthTask) {
            return;
        }

        // Reset errors.
        mEmailView.resetError();
        mPasswordView.resetError();
        // Resetting the error can leave the wrong eye drawable, so it is redrawn from the current
        // visibility state.
        updatePasswordIcon();

        // Store values at the time of the login attempt.
        String email = mEmailView.getEditText().getText().toString();
        String password = mPasswordView.getEditText().getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(CommonUtils.findString("error_field_required", R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(email)) {
            // The username check runs after the password check, so when both are empty focus lands
            // on the username field, the upper one.
            mEmailView.setError(CommonUtils.findString("error_field_required", R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            //Hide soft keyboard if pressed login while a text field is still on focus.
            View view = getCurrentFocus();
            if (view != null) {
                // Hides the keyboard of whichever view has focus, so the progress view is not
                // covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(LoginActivity.this, mLoginFormView, mProgressView, true);
            // Fetch the base URL before running login
            loginType = LoginType.AMCAT_TEST_LOGIN;
            // Same base-URL-first sequence as the SVAR ID path. urlRetrieverCallback reads both
            // fields again when it runs.
            setURLInDataBase(true);
        }
    }

    private void setURLInDataBase(final boolean isBackgroundCall) {
        // With isBackgroundCall true, as in the login attempts, the result goes to
        // urlRetrieverCallback and no dialog is shown. With false, as after the splash animation,
        // the callback is null, so no login follows. The dialog and force-update check then run on
        // the worker thread after getAmcatBaseUrlFromS3 returns.
        if (!isBackgroundCall)
            showProgressBar();
        Runnable runnable = new Runnable() {
            public void run() {

                AmcatBaseUrlRetrieverCallback baseUrlRetrieverCallback = null;
                if (isBackgroundCall)
                    baseUrlRetrieverCallback = urlRetrieverCallback;

                AmcatDetailsRepository amcatDetailsRepository = new AmcatDetailsRepository(LoginActivity.this, baseUrlRetrieverCallback);
                amcatDetailsRepository.getAmcatBaseUrlFromS3(getCurrentLocale().getLanguage(), null);

                if (!isBackgroundCall) {
                    progressDialog.setOwnerActivity(LoginActivity.this);
                    ForceUpdateUtils.showForceUpdateIfRequired(LoginActivity.this, paramLangValue, progressDialog);
                }

            }
        };

        // A plain thread is used, so the repository call never runs on the UI thread.
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    private void runLoginApi(String email, String password, String langCode, final boolean isAutoLogIn) {

        // Only auto-login reads the stored base URL for the lower-cased language here. Manual
        // logins use whatever base URL is already set.
        if (isAutoLogIn) {
            RequestManager.setBaseURL(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(this, langCode.toLowerCase()));
        }

        // The URL key and the database lookup use the lower-cased code. The "lang" parameter keeps
        // the original case, and only an exact "in" is sent as "id".
        final ApiParams params = new ApiParams(1, new ApiUrl(LoginActivity.this, langCode.toLowerCase()).getURL("URL_USER_LOGIN"));
        params.addHeaderPair("X-Api-AuthToken", "");
        params.addHeaderPair("X-Api-Signature", "");
        params.addParamPair("username", email);
        params.addParamPair("password", password);
        String langParam = langCode;
        if (langCode.equals("in"))
            langParam = "id";
        params.addParamPair("lang", langParam);
        // Sends "1" for auto-login and "0" otherwise.
        params.addParamPair("isAutologin", String.valueOf(isAutoLogIn ? 1 : 0));

        if (isAutoLogIn)
            params.addParamPair("autologinDetails", Base64.encodeToString((new AutoLoginDetails(autoLoginData).toJSON()).getBytes(), Base64.NO_WRAP));

        // Captcha fields are sent only after a captcha token has been received, that is, after the
        // server asked for a captcha at least once.
        if (!Utility.isNullOrEmpty(mCaptchaToken) && mCaptchaEditText != null) {
            params.addParamPair("captchaString", mCaptchaEditText.getEditText().getText().toString());
            params.addParamPair("captchaToken", mCaptchaToken);
        }

        // Set before the request, so attemptLogin ignores taps until handleResponseUnbiased clears
        // it.
        mAuthTask = true;
        RequestParams requestParams = params.createRequestParams("RUN_LOGIN_TAG");

        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().login(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("Login success" + response.getMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this, "Login Event", "User Logged In Successfully.", "info", response.getMessage(), false, "");
                // The form is restored and mAuthTask cleared before parsing, so a failure further
                // down still leaves the user able to retry.
                handleResponseUnbiased();

                try {
                    CustomJsonObject responseObj = new CustomJsonObject((String) response.getData());
                    boolean isLoginSuccessful = responseObj.getBoolean("loginSuccess");

                    // A response without loginSuccess true shows the server message in a dialog
                    // and leaves the form as it is.
                    if (isLoginSuccessful) {

                        CustomJsonObject authDetailObj = responseObj.getJSONObject("authDetails");
                        CustomJsonObject userDetailsObj = responseObj.getJSONObject("userDetails");
                        CustomJsonObject configEntitiesObj = responseObj.getJSONObject("configEntities");
                        ConfigEntity configEntity = ConfigEntity.parseConfigEntities(configEntitiesObj);

                        UserDetails userDetails = UserDetails.parseUserDetails(userDetailsObj);
                        CommonUtils.crashlyticsSetCustomData("AMCATID", userDetails.getAmcatId(), true);

                        AuthDetails authDetails = AuthDetails.parseAuthDetails(authDetailObj);

                        CustomJsonObject userProctoringObj = userDetailsObj.getJSONObject("proctoringSettings");
                        ProctoringDetail proctoringDetail = ProctoringDetail.parseProctoringSettings(userProctoringObj);


                        // Each table is emptied before its insert, so the stored rows come only
                        // from this response. The models passed on are read back from the
                        // database, not the parsed objects.
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblUserDetails");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblProctoringDetail");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");

                        UserDatabaseHelper.insertUserDetailsInDB(getApplicationContext(), userDetails);
                        UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntity);
                        UserDatabaseHelper.insertProctoringDetailsInDB(getApplicationContext(), proctoringDetail);

                        int captureGeoLocationValue = proctoringDetail.getCaptureGeoLocation();
                        SharedPreferences.Editor keyValuePair = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).edit();
                        // commit writes the geolocation setting synchronously, before the next
                        // screen can read it.
                        keyValuePair.putInt("CAPTURE_GEO_LOCATION", captureGeoLocationValue).commit();

                        UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);

                        // Save the auto-login data when logging in through auto-login.
                        if (autoLoginData != null) {
                            UserDatabaseHelper.insertAutoLoginDataInDB(getApplicationContext(), autoLoginData);
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.category_autologin))
                                    .setAction(getString(R.string.action_success))
                                    .build());
                        }

                        ConfigEntity configEntitiesModel = UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext());
                        // getClass() here is the anonymous callback, so getEnclosingMethod names
                        // the method that declared it, runLoginApi, for the log entry.
                        String methodName = getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName();
                        String className = "Class: " + getClass().getSimpleName();
                        CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), className, " method name: " + methodName, "", false, "");
                        UserDetails userDetailsModel = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
                        AuthDetails authDetailsModel = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                        ProctoringDetail proctoringDetailModel = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                        String deviceLanguage = getResources().getConfiguration().locale.getLanguage();

                        // The status is marked as a non-SVAR login, with the lower-cased login
                        // language as its domain and a scoring status of 1. startNextActivity then
                        // reads the status back from the PREF_KEY_TEST_APP_STATUS preference and
                        // updates it.
                        TestAppStatus testAppStatus = new TestAppStatus(false, LoginActivity.class.getSimpleName());
                        testAppStatus.setLoginDomain(langCode.toLowerCase());
                        testAppStatus.setDoScoringStatus(1);
                        testAppStatus.save(getApplicationContext());

                        // The locale changes only when the user's interface language differs from
                        // the app language. A missing language becomes "en" both for this switch
                        // and in the stored user row.
                        if (userDetailsModel.getInterfaceLanguage() != null) {
                            if (!deviceLanguage.equalsIgnoreCase(userDetailsModel.getInterfaceLanguage()))
                                TestUtil.changeLocaleLanguageConversion(LoginActivity.this, userDetailsModel.getInterfaceLanguage(), userDetailsModel.getAmcatId(), testAppStatus.isSvarIdLogin(), false);
                        } else {
                            //In Login table, If lanaguage is null then implicitly set language as "en"
                            //Set langauge in d/b for next time rendering as well.
                            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "en", userDetailsModel.getAmcatId(), testAppStatus.isSvarIdLogin(), false);
                            userDetailsModel.setInterfaceLanguage("en");
                            UserDatabaseHelper.updateUserDetails(getApplicationContext(), userDetailsModel);
                        }
                        startNextActivity(userDetailsModel, authDetailsModel, configEntitiesModel, proctoringDetailModel);
                    } else {
                        alertDialog = TestUtil.showAlertDialog(LoginActivity.this, "", response.getMessage(), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure is counted in analytics and then handled exactly like a
                    // network failure, through onApiError.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.category_login_failure))
                            .setAction(getString(R.string.action_amcat_test))
                            .setLabel(getString(R.string.label_parsing_failed))
                            .build());
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    // A critical value that fails validation during parsing also goes through
                    // onApiError.
                    AMLog.e(e);
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception error) {
                SpannableString content = new SpannableString(getString(R.string.link_login_trouble));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                // For auto-login only a failure event is sent, because the form and its link are
                // not on screen. Otherwise the link shows the trouble text. In both cases
                // troubleLinkType becomes the username trouble type.
                if (autoLoginData != null && autoLoginData.isAutoLogin()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.category_autologin))
                            .setAction(getString(R.string.action_failed))
                            .build());
                } else {
                    textWhatSvarLink.setText(content);
                }
                troubleLinkType = LINK_AMCAT_TYPE_HAVING_TROUBLE;
                CommonUtils.saveLogIntoDB(LoginActivity.this, "Login Event", "User Failed to Log In.", "info", error.getLocalizedMessage(), false, "");
                handleResponseUnbiased();
                // The handler shows the dialog first; for a server fault the response is then
                // checked for the captcha flag.
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, error);
                if (error instanceof ServerFaultException) {
                    ApiResponse apiResponse = ((ServerFaultException) error).getApiResponse();

                    sendLoginFailureGA(apiResponse.getMessage());
                    try {
                        CustomJsonObject jsonObject = new CustomJsonObject((String) apiResponse.getData());
                        // The flag is read as a string, so only "true" in any case turns the
                        // captcha on. "TRUE" shows it; "1" does not. A new image is then requested
                        // with the answer field cleared.
                        if (Boolean.parseBoolean(jsonObject.getString("captcha"))) {
                            captchaView.setVisibility(View.VISIBLE);
                            mCaptchaEditText.getEditText().setText("");
                            runLoginCaptchaApi();
                        }
                    } catch (NullPointerException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void runSHLLoginApi(String authJWT, String langCode) {

        // Unlike runLoginApi, both RequestManager and ApiUrl get the stored base URL for the
        // token's language before the URL is built.
        RequestManager.setBaseURL(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(this, langCode.toLowerCase()));
        ApiUrl.setBaseUrl(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(this, langCode.toLowerCase()));
        final ApiParams params = new ApiParams(1, new ApiUrl(LoginActivity.this, langCode.toLowerCase()).getURL("URL_USER_LOGIN"));

        params.addHeaderPair("X-Api-AuthToken", "");
        params.addHeaderPair("X-Api-Signature", "");
        // The token is sent both as a header and as a form parameter, with isAutologin fixed at 1.
        // No username or password is sent.
        params.addHeaderPair("authJwt", authJWT);
        params.addParamPair("authJwt", authJWT);
        params.addParamPair("isAutologin", String.valueOf(1));
        String langParam = langCode;
        if (langCode.equals("in"))
            langParam = "id";
        params.addParamPair("lang", langParam);

        if (!Utility.isNullOrEmpty(mCaptchaToken) && mCaptchaEditText != null) {
            params.addParamPair("captchaString", mCaptchaEditText.getEditText().getText().toString());
            params.addParamPair("captchaToken", mCaptchaToken);
        }

        // Blocks attemptLogin taps until a callback runs handleResponseUnbiased.
        mAuthTask = true;
        RequestParams requestParams = params.createRequestParams("RUN_LOGIN_TAG");

        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().login(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("Login success" + response.getMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this, "Login Event", "User Logged In Successfully.", "info", response.getMessage(), false, "");
                handleResponseUnbiased();

                try {
                    // Same parse, store and hand-off sequence as runLoginApi. The difference is
                    // the cached language handling below.
                    CustomJsonObject responseObj = new CustomJsonObject((String) response.getData());
                    boolean isLoginSuccessful = responseObj.getBoolean("loginSuccess");

                    if (isLoginSuccessful) {

                        CustomJsonObject authDetailObj = responseObj.getJSONObject("authDetails");
                        CustomJsonObject userDetailsObj = responseObj.getJSONObject("userDetails");
                        CustomJsonObject configEntitiesObj = responseObj.getJSONObject("configEntities");
                        ConfigEntity configEntity = ConfigEntity.parseConfigEntities(configEntitiesObj);
                        UserDetails userDetails = UserDetails.parseUserDetails(userDetailsObj);
                        CommonUtils.crashlyticsSetCustomData("AMCATID", userDetails.getAmcatId(), true);
                        AuthDetails authDetails = AuthDetails.parseAuthDetails(authDetailObj);

                        CustomJsonObject userProctoringObj = userDetailsObj.getJSONObject("proctoringSettings");
                        ProctoringDetail proctoringDetail = ProctoringDetail.parseProctoringSettings(userProctoringObj);


                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblUserDetails");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblProctoringDetail");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");

                        UserDatabaseHelper.insertUserDetailsInDB(getApplicationContext(), userDetails);
                        UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntity);
                        UserDatabaseHelper.insertProctoringDetailsInDB(getApplicationContext(), proctoringDetail);

                        int captureGeoLocationValue = proctoringDetail.getCaptureGeoLocation();
                        SharedPreferences.Editor keyValuePair = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).edit();
                        keyValuePair.putInt("CAPTURE_GEO_LOCATION", captureGeoLocationValue).commit();

                        UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);

                        // Save the auto-login data when logging in through auto-login.
                        if (autoLoginData != null) {
                            UserDatabaseHelper.insertAutoLoginDataInDB(getApplicationContext(), autoLoginData);
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_autologin", R.string.category_autologin))
                                    .setAction(CommonUtils.findString("action_success", R.string.action_success))
                                    .build());
                        }

                        ConfigEntity configEntitiesModel = UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext());
                        String methodName = getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName();
                        String className = "Class: " + getClass().getSimpleName();
                        CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), className, " method name: " + methodName, "", false, "");
                        UserDetails userDetailsModel = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
                        AuthDetails authDetailsModel = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                        ProctoringDetail proctoringDetailModel = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                        String deviceLanguage = getResources().getConfiguration().locale.getLanguage();

                        TestAppStatus testAppStatus = new TestAppStatus(false, LoginActivity.class.getSimpleName());
                        testAppStatus.setLoginDomain(langCode.toLowerCase());
                        testAppStatus.setDoScoringStatus(1);
                        testAppStatus.save(getApplicationContext());
                        // Clear cached language strings for English variants of the interface language.
                        if (userDetailsModel.getInterfaceLanguage() != null) {
                            // An interface language longer than two characters that starts with
                            // "en" drops the cached language strings. "en-gb" drops them; "en" or
                            // "fr-fr" does not.
                            if (userDetailsModel.getInterfaceLanguage().length() > 2 && userDetailsModel.getInterfaceLanguage().substring(0, 2).equalsIgnoreCase("en")) {
                                TestAmcatLibApp.setLanguageData(null);
                            }
                        }
                        // The locale changes only when the user's language differs from the app's.
                        // A null language is stored as "en".
                        if (userDetailsModel.getInterfaceLanguage() != null) {
                            if (!deviceLanguage.equalsIgnoreCase(userDetailsModel.getInterfaceLanguage()))
                                TestUtil.changeLocaleLanguageConversion(LoginActivity.this, userDetailsModel.getInterfaceLanguage(), userDetailsModel.getAmcatId(), testAppStatus.isSvarIdLogin(), false);
                        } else {
                            //In Login table, If lanaguage is null then implicitly set language as "en"
                            //Set langauge in d/b for next time rendering as well.
                            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "en", userDetailsModel.getAmcatId(), testAppStatus.isSvarIdLogin(), false);
                            userDetailsModel.setInterfaceLanguage("en");
                            UserDatabaseHelper.updateUserDetails(getApplicationContext(), userDetailsModel);
                        }
                        startNextActivity(userDetailsModel, authDetailsModel, configEntitiesModel, proctoringDetailModel);
                    } else {
                        alertDialog = TestUtil.showAlertDialog(LoginActivity.this, "", response.getMessage(), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Parse errors are counted in analytics and then follow the same path as
                    // request failures.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                            .setAction(CommonUtils.findString("action_amcat_test", R.string.action_amcat_test))
                            .setLabel(CommonUtils.findString("label_parsing_failed", R.string.label_parsing_failed))
                            .build());
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception error) {
                SpannableString content = new SpannableString(CommonUtils.findString("link_login_trouble", R.string.link_login_trouble));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                // An auto-login failure records an analytics event instead of changing the link
                // text. troubleLinkType is set either way.
                if (autoLoginData != null && autoLoginData.isAutoLogin()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_autologin", R.string.category_autologin))
                            .setAction(CommonUtils.findString("action_failed", R.string.action_failed))
                            .build());
                } else {
                    textWhatSvarLink.setText(content);
                }
                troubleLinkType = LINK_AMCAT_TYPE_HAVING_TROUBLE;
                CommonUtils.saveLogIntoDB(LoginActivity.this, "Login Event", "User Failed to Log In.", "info", error.getLocalizedMessage(), false, "");
                handleResponseUnbiased();
                // The error is also sent to crash reporting before the dialog handling.
                CommonUtils.crashlyticsRecordException(error);
                CommonUtils.crashlyticsRecordLog("amcat login failed" + error.getMessage());
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, error);
                if (error instanceof ServerFaultException) {
                    ApiResponse apiResponse = ((ServerFaultException) error).getApiResponse();

                    sendLoginFailureGA(apiResponse.getMessage());
                    try {
                        CustomJsonObject jsonObject = new CustomJsonObject((String) apiResponse.getData());
                        // Same captcha check as runLoginApi: the string must read "true", ignoring
                        // case.
                        if (Boolean.parseBoolean(jsonObject.getString("captcha"))) {
                            captchaView.setVisibility(View.VISIBLE);
                            mCaptchaEditText.getEditText().setText("");
                            runLoginCaptchaApi();
                        }
                    } catch (NullPointerException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void sendLoginFailureGA(String message) {
        // Sends a failure event only when the message contains none of four localized known-reason
        // strings, so credential and test-state rejections are not counted. contains is
        // case-sensitive, and message must not be null.
        if (!message.contains(CommonUtils.findString("string_invalid_username", R.string.string_invalid_username))
                && !message.contains(CommonUtils.findString("string_test_is_not_yet_activated", R.string.string_test_is_not_yet_activated))
                && !message.contains(CommonUtils.findString("string_validity_of_your_test_credential_has_been_expired", R.string.string_validity_of_your_test_credential_has_been_expired))
                && !message.contains(CommonUtils.findString("string_your_test_has_been_invalidated", R.string.string_your_test_has_been_invalidated))) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                    .setAction(CommonUtils.findString("action_amcat_test", R.string.action_amcat_test))
                    .build());
        }
    }

    private void runLoginCaptchaApi() {
        // Builds the captcha request from paramLangValue, so a retry after changeBaseUrl asks in
        // the new language.
        final ApiParams params = new ApiParams(1, new ApiUrl(LoginActivity.this, paramLangValue.toLowerCase()).getURL("URL_LOGIN_CAPTCHA"));
        params.addHeaderPair("X-Api-AuthToken", "");
        params.addHeaderPair("X-Api-Signature", "");
        String langParam = paramLangValue;
        if (paramLangValue.equals("in"))
            langParam = "id";
        params.addParamPair("lang", langParam);


        // Held while the image loads, so attemptLogin ignores taps until the image and token
        // arrive or the request fails.
        mAuthTask = true;
        RequestParams requestParams = params.createRequestParams("RUN_LOGIN_CAPTCHA_TAG");

        Call<ResponseBody> captcha = ApiUtil.getRetrofitInterface().getCaptcha(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), captcha, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("Captcha success" + response.getMessage());

                try {
                    CustomJsonObject mainObj = new CustomJsonObject((String) response.getData());
                    String base64BitMap = mainObj.getString("imageBase64");
                    // The token is stored before the image is shown. Later username logins send it
                    // alongside the typed answer.
                    mCaptchaToken = mainObj.getString("token");
                    showCaptchaFromBase64(base64BitMap);
                    mAuthTask = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                    AMLog.e(e);
                    // A body that cannot be parsed takes the same route as a request failure,
                    // which also releases mAuthTask.
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception error) {
                AMLog.d("Captcha Error" + error.getLocalizedMessage());
                // The flag is released before the error is shown, so the user can log in again or
                // refresh the captcha.
                mAuthTask = false;
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any saved test-resume state is dropped each time this screen returns to the foreground.
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAmcatTestResumeStatus");

        boolean mTestEnd = false;
        String isTestEnd = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "TEST_END_TAG", "");
        // The TEST_END_TAG flag is consumed here and reset to empty. It makes the stored
        // EXTRA_SHL_AUTOLOGIN_DATA URL the next page to load.
        if (isTestEnd.equalsIgnoreCase("TEST_END_TAG")) {
            CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "TEST_END_TAG", "");
            mTestEnd = true;
            url = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "EXTRA_SHL_AUTOLOGIN_DATA", "");
        }

        // In web-view mode the page loads on the first resume or after a test end, with the
        // keyboard resizing the page.
        if (PrefUtil.isSHLApp(this) && (!isLoaded || (mTestEnd == true))) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            loadSHLWebView();
        } else if (didAppFlowStart && PrefUtil.isSHLApp(this) && isLoaded == true) {
            isTestEnd = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "EXTRA_SHL_AUTOLOGIN_DATA", "");
            if (isTestEnd.equalsIgnoreCase("")) {
                URL urlData = null;
                try {
                    urlData = new URL(myWebView.getUrl());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                String baseUrl = urlData.getProtocol() + "://" + urlData.getHost();
                url = baseUrl + "/player/workflow/ahp";
                didAppFlowStart = false;
                loadSHLWebView();
            }
        }
    }

    private void showProgressBar() {
        // Skipped while finishing. The single dialog is created on first use and not shown again
        // if it is already visible.
        if (!isFinishing()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(LoginActivity.this);
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(CommonUtils.findString("loading_message", R.string.loading_message));
                progressDialog.show();
            }
        }
    }

    private void hideProgressBar() {
        // Dismissal is skipped while the activity is finishing.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void runLoginApiWithSvarId(final String svarId, String deviceLanguage) {

        SharedPreferences appProctoringStatusPref;
        // Keeps one integer per SVAR ID in PREF_KEY_APP_PROCTORING_STATUS, seeded with 0 the first
        // time an ID is seen. It is sent as appStatus, so a first login with a new ID sends "0".
        appProctoringStatusPref = getSharedPreferences("PREF_KEY_APP_PROCTORING_STATUS", Context.MODE_PRIVATE);
        if (!appProctoringStatusPref.contains(svarId)) {
            appProctoringStatusPref.edit().putInt(svarId, 0).apply();
        }

        // The "lang" parameter sends "in" as "id"; the URL key uses the lower-cased code.
        final ApiParams params = new ApiParams(1, new ApiUrl(LoginActivity.this, deviceLanguage.toLowerCase()).getURL("URL_LOGIN_SVAR_ID"));
        params.addParamPair("svarId", svarId);
        params.addParamPair("appStatus", String.valueOf(appProctoringStatusPref.getInt(svarId, 0)));

        params.addHeaderPair("X-Api-AuthToken", "");
        params.addHeaderPair("X-Api-Signature", "");
        String langParam = deviceLanguage;
        if (deviceLanguage.equals("in"))
            langParam = "id";
        params.addParamPair("lang", langParam);

        AMLog.d("hitting : svarId: " + svarId);
        final RequestParams requestParams = params.createRequestParams("RUN_LOGIN_WITH_SVAR_TAG");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().loginSvarID(requestParams.getHeaders(), requestParams.getParameters());


        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                // A failed SVAR ID login always updates the link text and sets the SVAR trouble
                // type, because this path has no auto-login variant.
                SpannableString content = new SpannableString(CommonUtils.findString("link_login_trouble", R.string.link_login_trouble));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                textWhatSvarLink.setText(content);
                troubleLinkType = LINK_SVAR_TYPE_HAVING_TROUBLE;
                CommonUtils.saveLogIntoDB(LoginActivity.this, "Login Event", "User Failed to Log In.", "info", error.getLocalizedMessage(), true, "");
                handleResponseUnbiased();

                // Only server faults go through the analytics filter. Every error then reaches the
                // dialog handler and crash reporting.
                if (error instanceof ServerFaultException) {
                    ApiResponse apiResponse = ((ServerFaultException) error).getApiResponse();
                    sendLoginSvarFailureGA(apiResponse.getMessage());
                }
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, error);
                CommonUtils.crashlyticsRecordException(error);
                CommonUtils.crashlyticsRecordLog("svar login failed" + error.getMessage());
            }

            private void sendLoginSvarFailureGA(String message) {
                // Same four-message filter as sendLoginFailureGA, reported under the SVAR action.
                if (!message.contains(CommonUtils.findString("string_invalid_username", R.string.string_invalid_username))
                        && !message.contains(CommonUtils.findString("string_test_is_not_yet_activated", R.string.string_test_is_not_yet_activated))
                        && !message.contains(CommonUtils.findString("string_validity_of_your_test_credential_has_been_expired", R.string.string_validity_of_your_test_credential_has_been_expired))
                        && !message.contains(CommonUtils.findString("string_your_test_has_been_invalidated", R.string.string_your_test_has_been_invalidated))) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                            .setAction(CommonUtils.findString("action_svar_test", R.string.action_svar_test))
                            .build());
                }
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                handleResponseUnbiased();
                try {
                    // No loginSuccess flag is checked on this path. Any success body is parsed
                    // directly, and a missing key ends in the JSONException branch.
                    CustomJsonObject jsonResponse = new CustomJsonObject((String) response.getData());
                    CustomJsonObject authDetailObj = jsonResponse.getJSONObject("authDetails");
                    CustomJsonObject svarDetailObj = jsonResponse.getJSONObject("svarDetails");
                    CustomJsonObject configEntityObj = jsonResponse.getJSONObject("configEntities");
                    CustomJsonObject userDetailsObj = jsonResponse.getJSONObject("userDetails");

                    ConfigEntity configEntity = ConfigEntity.parseConfigEntities(configEntityObj);

                    CustomJsonObject userProctoringObj = userDetailsObj.getJSONObject("proctoringSettings");
                    ProctoringDetail proctoringDetail = ProctoringDetail.parseProctoringSettings(userProctoringObj);

                    AuthDetails authDetails = AuthDetails.parseAuthDetails(authDetailObj);
                    SvarDetail svarDetail = SvarDetail.parseSvarDetail(svarDetailObj);

                    // Five tables are emptied, including tblModuleInfo. Module info is inserted
                    // first because its row id links the SVAR detail row.
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblSvarDetails");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblProctoringDetail");

                    long moduleInfoId = UserDatabaseHelper.insertModuleInfoDB(getApplicationContext(), svarDetail.getModuleInfo());
                    UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), svarDetail, moduleInfoId);
                    UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntity);
                    UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);
                    UserDatabaseHelper.insertProctoringDetailsInDB(getApplicationContext(), proctoringDetail);

                    String methodName = getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName();
                    String className = "Class: " + getClass();
                    CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), className, " method name: " + methodName, "", true, "");
                    SvarDetail svarDetailModel = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
                    // The crash-report name joins first, middle and last name with single spaces.
                    CommonUtils.crashlyticsSetCustomData("name", (svarDetailModel.getFirstName() + " " + svarDetailModel.getMiddleName() + " " + svarDetailModel.getLastName()), false);
                    CommonUtils.crashlyticsSetCustomData(null, svarDetailModel.getSvarId(), true);

                    String svarIdOrAmcatId = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext()).getAmcatId();
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "LoginScreen", "DEVICE INFO", "info", "ANDROID_APP_VersionCode: 28, ANDROID_APP_VersionName 2.3" + TestUtil.getDeviceInfo(getApplicationContext()), true, svarIdOrAmcatId);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "Login Successful", "Svar id used : " + svarId + "amcatId generated : " + svarDetailModel.getAmcatId(), "2", "", true, svarIdOrAmcatId);

                    AuthDetails authDetailsModel = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                    AMLog.d("fetch svar detail from DB : " + svarDetailModel);

                    //IF SVAR ID LOGS IN, WE NEED TO SAVE TEST APP STATUS
                    TestAppStatus testAppStatus = new TestAppStatus(true, LoginActivity.class.getSimpleName());
                    testAppStatus.setDoScoringStatus(1);
                    testAppStatus.setLoginDomain(deviceLanguage.toLowerCase());
                    testAppStatus.save(getApplicationContext());

                    // Unlike the username path, the config and proctoring objects passed on are
                    // the parsed ones, not copies read back from the database.
                    startNextActivity(svarDetailModel, authDetailsModel, configEntity, proctoringDetail);
                } catch (JSONException e) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                            .setAction(CommonUtils.findString("action_svar_test", R.string.action_svar_test))
                            .setLabel(CommonUtils.findString("label_parsing_failed", R.string.label_parsing_failed))
                            .build());
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }


    public void showCaptchaFromBase64(String base64BitMap) {
        // Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns
        // null for bytes it cannot decode, which clears the image view.
        byte[] imageAsBytes = Base64.decode(base64BitMap, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        mCaptchaImageView.setImageBitmap(bmp);
    }

    private void handleResponseUnbiased() {
        // Restores the form and clears mAuthTask. It runs at the start of each login callback and
        // in onPause, so leaving the screen also releases the in-flight flag.
        showProgress(LoginActivity.this, mLoginFormView, mProgressView, false);
        mAuthTask = false;
    }

    private void startNextActivity(SvarDetail svarDetail, AuthDetails authToken, ConfigEntity configEntity, ProctoringDetail proctoringDetail) {
        // Reads the saved status, marks it as an SVAR ID login with TermsConditionsActivity as the
        // resume screen, saves it, and sends it to that screen along with the models. This screen
        // always finishes.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_test_started", R.string.category_test_started))
                .setAction(CommonUtils.findString("action_svar_test", R.string.action_svar_test))
                .build());
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        testAppStatus.setIsSvarIdLogin(true);
        testAppStatus.setResumeActivity(TermsConditionsActivity.class.getName());
        testAppStatus.save(getApplicationContext());

        Intent nextActivity;
        nextActivity = new Intent(getApplicationContext(), TermsConditionsActivity.class);
        nextActivity.putExtra("svarDetail", svarDetail);
        nextActivity.putExtra("EXTRA_AUTH_DETAIL", authToken);
        nextActivity.putExtra("EXTRA_CONFIG_ENTITY", configEntity);
        nextActivity.putExtra("EXTRA_PROCTURING_DETAILS", proctoringDetail);
        nextActivity.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
        startActivity(nextActivity);

        finish();
    }

    private void startNextActivity(UserDetails userDetails, AuthDetails authDetails, ConfigEntity configEntity, ProctoringDetail proctoringDetail) {
        // Same hand-off for username and token logins, marked as a non-SVAR login. didAppFlowStart
        // lets onResume reload the WebView. The activity finishes only outside web-view mode, so
        // in that mode the web page remains underneath.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_test_started", R.string.category_test_started))
                .setAction(CommonUtils.findString("action_amcat_test", R.string.action_amcat_test))
                .build());

        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        testAppStatus.setIsSvarIdLogin(false);
        testAppStatus.setResumeActivity(TermsConditionsActivity.class.getName());
        testAppStatus.save(getApplicationContext());

        Intent nextActivity;
        nextActivity = new Intent(getApplicationContext(), TermsConditionsActivity.class);
        nextActivity.putExtra("EXTRA_USER_DETAIL", userDetails);
        nextActivity.putExtra("EXTRA_AUTH_DETAIL", authDetails);
        nextActivity.putExtra("EXTRA_CONFIG_ENTITY", configEntity);
        nextActivity.putExtra("EXTRA_PROCTURING_DETAILS", proctoringDetail);
        nextActivity.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
        startActivity(nextActivity);
        didAppFlowStart = true;
        if (!PrefUtil.isSHLApp(this))
            finish();
    }

    @Override
    protected void onPause() {
        // Resetting before super.onPause releases the progress overlay and the in-flight flag when
        // the screen leaves the foreground.
        handleResponseUnbiased();
        super.onPause();
    }

    private void loadSHLWebView() {
        // url is resolved only when it is empty: first from the intent extra, then from
        // PrefUtil.getSHLURL if still empty.
        if (url.equalsIgnoreCase("")) {
            if (getIntent().hasExtra("EXTRA_SHL_AUTOLOGIN_DATA")) {
                url = getIntent().getStringExtra("EXTRA_SHL_AUTOLOGIN_DATA");
            }
            if (TextUtils.isEmpty(url)) {
                url = PrefUtil.getSHLURL(this);
            }
        }


        CommonUtils.saveLogIntoDB(getApplicationContext(), "SHL URL", " URL = " + url, "info", "", false, "");
        // The WebView is created and configured once, replacing the layout. Later calls only load
        // url into the same view.
        if (myWebView == null) {
            setContentView(R.layout.activity_webview);

            myWebView = findViewById(R.id.web_view);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/35.0.1025.166 Mobile Safari/535.19 [FB_IAB/FB4A;FBAV/127.0.0.22.69;] ISSHLAPPAGENT ISANDROIDAGENT");
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Remote debugging of the page follows the app's debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            myWebView.setWebViewClient(new SHLWebViewClient(this));
            // Exposes WebAppInterface to page script under the name "Android".
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        }

        myWebView.loadUrl(url);
        // Marked as loaded as soon as loading starts, not when the page finishes.
        isLoaded = true;
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first and leaves the screen only when there is
        // none.
        if (myWebView != null && myWebView.canGoBack())
            myWebView.goBack();
        else
            super.onBackPressed();

    }

    private void clearData(boolean shouldClearUrlToo) {
        // Always clears test data. The saved web page URL is cleared only when shouldClearUrlToo
        // is true.
        TestUtil.clearAllData(this);
        if (shouldClearUrlToo) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Clear SHL URL", "", "info", "", false, "");
            PrefUtil.clearSHLURLData(this);
        }
    }

    @Override
    public void onActionPerformed(Intent dataIntent) {

    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the page's text as a short toast.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * End the current test and delete any data related to that test.
         */
        @JavascriptInterface
        public void endTest() {
            // Clears both the test data and the saved page URL.
            clearData(true);
        }

        @JavascriptInterface
        public void launchWebView(String url) {
            // Opens the given URL in SHLWebViewActivity instead of navigating this WebView.
            Intent launchWebViewIntent = new Intent(LoginActivity.this, SHLWebViewActivity.class);
            launchWebViewIntent.putExtra("SHL_WEB_VIEW_URL", url);
            startActivity(launchWebViewIntent);
        }

        /**
         * fetches the token for the AMCAT API from the url and logs in with that token.
         *
         * @param url Contains the token needed
         */
        @JavascriptInterface
        public void startAmcatApp(String url) {
            // The page's wait modal and backdrop are removed on the UI thread, because
            // evaluateJavascript has to be called there.
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.evaluateJavascript("document.getElementsByClassName('pleaseWaitModal')[0].remove('z-index-please-wait-modal');", null);
                    myWebView.evaluateJavascript("document.getElementsByClassName('modal-backdrop')[0].remove();", null);
                }
            });
            Uri uri = Uri.parse(url);
            // A URL whose query has token=T gives jwtToken T. The second element returned by
            // decodeJWTToken is parsed as JSON into autoLoginData. Then the base URL is fetched
            // with the token's language and region, and the callback runs runSHLLoginApi.
            jwtToken = uri.getQueryParameter("token");
            try {
                String[] split = CommonUtils.decodeJWTToken(jwtToken);

                CustomJsonObject obj = new CustomJsonObject(new JSONObject(split[1]));
                autoLoginData = AutoLoginData.parse(obj);

                loginType = LoginType.SHL_AUTO_LOGIN;
                AmcatDetailsRepository amcatDetailsRepository = new AmcatDetailsRepository(LoginActivity.this, urlRetrieverCallback);
                amcatDetailsRepository.getAmcatBaseUrlFromS3(autoLoginData.getLanguage(), autoLoginData.getRegion());


            } catch (Exception e) {
                // Any failure here is logged to the database and swallowed, so no login request is
                // sent.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Error in startamcatapp", "Error message - " + e.getMessage(), "info", "", false, "");
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startProctoring() {
            // Shows a long toast and does nothing else.
            CharSequence text = "Start proctoring";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(mContext, text, duration);
            toast.show();
        }

        @JavascriptInterface
        public void stopProctoring() {
            // Shows a long toast and does nothing else, like startProctoring.
            CharSequence text = "Stop proctoring";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(mContext, text, duration);
            toast.show();
        }
    }

    private void addAnimation() {
        // Runs three animations at once: the logo background zooms in, the logo slides up and the
        // form fades.
        shl_logo_background = findViewById(R.id.shl_logo_background);
        ImageView shl_logo = findViewById(R.id.shl_logo);

        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shl_logo_background.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the zoom, a launch that is not ACTION_VIEW fetches the base URL
                // with a dialog and no follow-up login.
                if ((getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_VIEW))) {
                    setURLInDataBase(false);
                }
                // If there is no saved status either, a new one marked as a first start is
                // created.
                if ((getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_VIEW)) && null == TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"))) {
                    TestAppStatus newTestAppStaus = new TestAppStatus(false, LoginActivity.class.getSimpleName());
                    newTestAppStaus.setFirstStart(true);
                    newTestAppStaus.save(getBaseContext());
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation slideToUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up_animation2);
        Animation alpahAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);

        // The background is made visible in onAnimationStart rather than here.
        shl_logo_background.startAnimation(scaleAnimation);
        shl_logo.startAnimation(slideToUp);
        mLoginFormView.startAnimation(alpahAnimation);
    }

    private AmcatBaseUrlRetrieverCallback urlRetrieverCallback = new AmcatBaseUrlRetrieverCallback() {
        @Override
        public void onSuccess(String result) {
            // The field text is read when the base URL arrives, not when the button was tapped.
            switch (loginType) {
                case AMCAT_TEST_LOGIN:
                    // Manual username login uses paramLangValue, which changeBaseUrl may have
                    // switched for its retry.
                    runLoginApi(mEmailView.getEditText().getText().toString(), mPasswordView.getEditText().getText().toString(), paramLangValue, false);
                    break;
                case SVAR_TEST_LOGIN:
                    runLoginApiWithSvarId(mEdtSvarLogin.getEditText().getText().toString(), paramLangValue);
                    break;
                case AMCAT_AUTO_LOGIN:
                    // Intent-based auto-login uses the credentials from autoLoginData and the
                    // language of the app's resource configuration.
                    runLoginApi(autoLoginData.getUsername(), autoLoginData.getPassword(), getResources().getConfiguration().locale.getLanguage(), true);
                    break;
                case SHL_AUTO_LOGIN:
                    // Token login uses the language carried in the token's payload.
                    runSHLLoginApi(jwtToken, autoLoginData.getLanguage());
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onFailure(String errorLog) {
            // Shows the error text as a short toast; no login request follows.
            Toast.makeText(LoginActivity.this, errorLog, Toast.LENGTH_SHORT).show();
        }
    };

}

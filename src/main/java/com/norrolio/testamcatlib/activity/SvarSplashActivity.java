/*
 * Splash screen that, once created, clears one notification, shows the app version, and then asks
 * Firebase Dynamic Links for a pending link. It picks an incoming address from the dynamic link,
 * the launch intent's data or a Play Store "referrer" extra, and turns it into an intent for
 * LoginActivity that may carry auto-login data. If stored credentials are still within test
 * validity and a saved test status exists, it redirects to a resumable screen instead. The chosen
 * intent is started one second later by tokenAvailable, together with failureBundle, which each
 * parsing step overwrites to record the last outcome. When the locale methods run, they store
 * language strings and end by calling the same deep-link step.
 */
package com.norrolio.testamcatlib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.HeaderXApiClient;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.receiver.NotificationCreatorReceiver;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocaleMapper;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SvarSplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds between building the next intent and tokenAvailable starting it.
     */
    private static final long DELAY_TIME = 1000;

    /**
     * Filled by parseAutoLoginData for the Base64 path, even when the "page" branch decides the
     * target.
     */
    private AutoLoginData autoLoginData;
    /**
     * Built by startNextActivity and read later by tokenAvailable, so it must be assigned before
     * the delayed post runs.
     */
    private Intent intent;

    private String TAG = "SvarSplashActivity";

    private Handler handler = new Handler();

    /**
     * Every setAutoLoginFailureMessage call overwrites the same three keys, so only the most
     * recent outcome reaches the next screen.
     */
    private Bundle failureBundle = new Bundle();
    private AlertDialog alertDialog;

    /**
     * Posted by startNextActivity and removed in onDestroy and onBackPressed. The status bundle is
     * attached only while this activity is not finishing. This activity does not call finish()
     * itself after the start.
     */
    public Runnable tokenAvailable = new Runnable() {
        @Override
        public void run() {
            if (intent != null && !isFinishing()) {
                intent.putExtra("AutoLoginData", failureBundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    };

    private ProgressDialog progressDialog;
    private int languageDataAPICount = 0;
    /**
     * Static, so it is shared by every instance of this screen. It is set when a dynamic link is
     * found, which stops a later null result in the success listener from starting a second
     * navigation. onDestroy resets it.
     */
    private static boolean autoLoginInProcess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_svar_splash);

        // Clears the notification posted with id 1 whenever the splash opens.
        NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
        initData();
        // initData runs first so the version label and base URL are ready before any navigation.
        handleFirebaseDeeplink();
    }

    /**
     * Fetches the server's locale list and picks one language bundle. Device language must be in
     * the app's list, its mapped code must be longer than two characters and the server must list
     * it. Otherwise "en-US" is used. Example: a mapped "in" becomes "id-ID" (length 5), and is
     * loaded only if the server lists "id-ID". A bare two-letter result falls back to English.
     */
    private void getSupportedLocales() {
        CommonUtils.saveLogIntoDB(this, "SvarSplashActivity", "Fetch Supported Locales", "info", "", false, "");
        ApiParams apiParams = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_SUPPORTED_LOCALES")));
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "SUPPORTED_LOCALES");

        Call<ResponseBody> tokenCall = ApiUtil.getRetrofitInterface().getSupportedLocales();

        ApiUtil.executePostRequest(getApplicationContext(), tokenCall, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("IN ERROR === " + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity - GetSupportedLocales ERROR", "Error --- " + e, "info", "", false, "");
                // Any network or parse failure still loads English, so the flow always continues
                // to getLocales.
                getLocales("en-US");

            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("api response === " + apiResponse);
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity", "GetSupportedLocales ---  Success", "info", "", false, "");
                JSONArray resJsonArray = null;
                try {
                    // The response body is a JSON array of locale code strings. A JSONException is
                    // routed to onApiError below, which falls back to English.
                    resJsonArray = new JSONArray((String) apiResponse.getData());
                    ArrayList<String> supportedLocales = new ArrayList<>();
                    for (int i = 0; i < resJsonArray.length(); i++) {
                        supportedLocales.add(resJsonArray.getString(i));
                    }

                    ArrayList<String> supportedLocalesFromApp = new ArrayList<String>(Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE));
                    if (supportedLocalesFromApp.contains(getResources().getConfiguration().locale.getLanguage())) {
                        String localeData = LocaleMapper.handleDefaultCase(getResources().getConfiguration().locale.getLanguage().toUpperCase());
                        // "in" is the legacy code for Indonesian
                        if (localeData.equalsIgnoreCase("in")) {
                            localeData = "id-ID";
                        }

                        // The length check rejects plain two-letter codes that have no region
                        // part.
                        if (localeData.length() > 2 && supportedLocales.contains(localeData)) {
                            getLocales(localeData);
                        } else {
                            getLocales("en-US");
                        }
                    } else {
                        getLocales("en-US");
                    }
                } catch (JSONException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }

    /**
     * Loads the string table for langCode. A non-English table is stored and followed by a request
     * for "en-US", so English is always fetched last, and only the English success or any error
     * moves on to the deep-link step. Example: "id-ID" stores language "id", then requests
     * "en-US", then calls handleFirebaseDeeplink. If the non-English request fails, English is not
     * fetched.
     */
    private void getLocales(final String langCode) {
        CommonUtils.saveLogIntoDB(this, "SvarSplashActivity - GetLocales", "Language code: " + langCode, "info", "", false, "");
        ApiParams apiParams = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_LOCALE_STRINGS")) + langCode);
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "FORCE_UPDATE_TAG");

        Call<ResponseBody> tokenCall = ApiUtil.getRetrofitInterface().getLocaleStrings(langCode);

        ApiUtil.executePostRequest(getApplicationContext(), tokenCall, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("IN ERROR === " + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity - GetLocales ERROR", "Language code: " + langCode + " Exception: " + e, "info", "", false, "");

                // Errors do not stop startup; navigation still proceeds without the strings.
                handleFirebaseDeeplink();
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("api response === " + apiResponse);
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity - GetLocales Success", "Language code: " + langCode, "info", "", false, "");
                JSONObject resJson = null;
                try {
                    resJson = new JSONObject((String) apiResponse.getData());
                    String jsonString = resJson.toString();
                    HashMap<String, String> map = new Gson().fromJson(jsonString, HashMap.class);

                    if (langCode.equalsIgnoreCase("en-US")) {
                        TestAmcatLibApp.setEnglishLanguageData(map);
                        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsDataEnglish", jsonString);
                        handleFirebaseDeeplink();
                    } else {
                        TestAmcatLibApp.setLanguageData(map);
                        // Only the first two characters are kept as the saved language, e.g. "id"
                        // from "id-ID".
                        TestUtil.saveLangToPreference(langCode.substring(0, 2), getApplicationContext());
                        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", jsonString);
                        getLocales("en-US");
                    }

                } catch (JSONException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }

    /**
     * Asks Firebase for a pending dynamic link in the launch intent. The listeners are bound to
     * this activity, so they are dropped if it stops before the task completes. A found link wins.
     * Otherwise, and on failure, the intent's own data URI is used. Both paths end in
     * startNextActivity.
     */
    private void handleFirebaseDeeplink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Log.e(TAG, "getDynamicLink:success");
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        // Set before navigating, so a later null result in another instance does
                        // not start a second navigation.
                        autoLoginInProcess = true;
                        startNextActivity(deepLink);
                        Log.e(TAG, "getDynamicLink:success deep link caught");
                    } else {
                        // Skipped while a dynamic-link login is already in progress, to avoid a
                        // duplicate launch.
                        if (!autoLoginInProcess) {
                            Log.e(TAG, "getDynamicLink:success pendingDynamicLinkData is null");
                            Uri deepLink = getIntent().getData();
                            startNextActivity(deepLink);
                        }
                    }
                })
                .addOnFailureListener(this, e -> {
                    Log.e(TAG, "getDynamicLink:onFailure", e);
                    Uri deepLink = getIntent().getData();
                    startNextActivity(deepLink);
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending launch so nothing starts after this screen is gone, and clears the
        // shared flag for the next instance.
        handler.removeCallbacks(tokenAvailable);
        autoLoginInProcess = false;
    }

    /**
     * Sets the request base URL and shows the installed version. The values 28 and "2.3" are used
     * only when package info cannot be read, giving "Version: 2.3(28)". Locale.US keeps the digits
     * in Western form.
     */
    private void initData() {
        RequestManager.setBaseURL("https://api.example");
        CustomTextView textView = findViewById(R.id.txt_appVersion);
        AMLog.d("HeaderXApiClient: " + HeaderXApiClient.getInstance().toString());

        int versionCode = 28;
        String versionName = "2.3";
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
            AMLog.e(e);
        }
        if (info != null) {
            versionCode = info.versionCode;
            versionName = info.versionName;
        }
        AMLog.d("ANDROID_APP_VersionCode: " + versionCode + ", ANDROID_APP_VersionName " + versionName + "   " + TestUtil.getDeviceInfo(getApplicationContext()));

        if (textView != null)
            textView.setText(String.format(Locale.US, "Version: %s(%d)", versionName, versionCode));
    }

    /**
     * An SHL link names both markers in its host; the same words in its path or query do not
     * make a link from another host one.
     */
    private static boolean isShlLink(Uri dataUri) {
        String host = dataUri.getHost();
        return host != null && host.contains("shl") && host.contains("talentcentral");
    }

    /**
     * Returns the next intent, or null. It returns null when launched from recents, when no data
     * could be extracted, or when decoded JSON has neither "page" nor an auto-login flag. A marker
     * link is passed on as its full URL string. Any other data is Base64 (no line wrapping), then
     * URL-decoded UTF-8 JSON.
     */
    private Intent parseAutoLoginData(Uri dataUri) {
        String data = null;
        // Masking the flags tests only the history bit, so intents replayed from recents never
        // repeat an auto-login.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            //Flow entered if app is opened from recents.
            AMLog.d("parseAutoLoginData() called from history.");
            setAutoLoginFailureMessage(dataUri == null ? "null" : dataUri.toString(), "0", "call for old/History intent");
        } else {
            AMLog.d("parseAutoLoginData() called with: dataUri = [" + dataUri + "]");

            if (dataUri != null) {
                if (isShlLink(dataUri)) {
                    // Marker links keep the whole URL; other URIs must carry the payload in a
                    // query parameter.
                    data = dataUri.toString();
                } else {
                    data = autoLoginFromDeepLinking(dataUri);
                }
            } else {
                data = autoLoginFromPlaystore();
            }

            if (data == null) {
                return null;
            }

            Intent newIntent = null;

            // data is non-null here, and the host check is repeated to choose the same branch as
            // above.
            if (dataUri != null && isShlLink(dataUri)) {
                newIntent = new Intent(Intent.ACTION_VIEW, null, this, LoginActivity.class);
                newIntent.putExtra("EXTRA_SHL_AUTOLOGIN_DATA", data);
                setAutoLoginFailureMessage(data, "1", "success");

                PrefUtil.setSHLURL(this, data);
            } else {

                try {
                    // Malformed Base64 or bad percent escapes throw IllegalArgumentException,
                    // which the catch below records as a failure.
                    byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
                    String autoLoginJson = URLDecoder.decode(new String(decoded, "utf-8"), "utf-8");

                    if (autoLoginJson == null) {
                        return null;
                    }

                    CustomJsonObject obj = new CustomJsonObject(autoLoginJson);

                    autoLoginData = AutoLoginData.parse(obj);
                    // A "page" key takes priority over the auto-login flag; only the value
                    // "svar-login" adds the SVAR-ID flag.
                    if (obj.has("page")) {
                        newIntent = new Intent(SvarSplashActivity.this, LoginActivity.class);
                        if (obj.get("page").toString().equals("svar-login")) {
                            newIntent.putExtra("DEEPLINK_IS_SVAR_ID_LOGIN", true);
                        }
                        newIntent.putExtra(Constants.EXTRA_AUTOLOGIN_DATA, autoLoginData);
                        setAutoLoginFailureMessage(data, "1", "success");
                    } else if (autoLoginData != null && autoLoginData.isAutoLogin()) {
                        newIntent = new Intent(Intent.ACTION_VIEW, null, this, LoginActivity.class);
                        newIntent.putExtra(Constants.EXTRA_AUTOLOGIN_DATA, autoLoginData);
                        setAutoLoginFailureMessage(data, "1", "success");
                    }
                } catch (IllegalArgumentException | UnsupportedEncodingException | JSONException e) {
                    AMLog.e(e);
                    setAutoLoginFailureMessage(data, "0", "fail to add AutoLoginData.parse(autoLoginJson)");
                }
            }
            return newIntent;
        }
        return null;
    }

    /**
     * Returns the value of "utm_content", "out" or "data". The break only leaves the switch, so if
     * several are present the one iterated last wins, e.g. "?out=A&data=B" yields whichever name
     * comes last in the set. It records a failure when none is found.
     */
    private String autoLoginFromDeepLinking(Uri dataUri) {
        String paramFound = null;
        if (dataUri != null) {
            Set<String> paramsSet = dataUri.getQueryParameterNames();
            for (String paramName : paramsSet) {
                switch (paramName) {
                    case "utm_content":
                    case "out":
                    case "data":
                        paramFound = dataUri.getQueryParameter(paramName);
                        break;
                    default:
                        break;
                }
            }
            if (paramFound == null) {
                setAutoLoginFailureMessage(dataUri.toString(), "0", "autoLoginFromDeepLinking(): Parsing fail.");
            }
        } else {
            setAutoLoginFailureMessage("null", "0", "Called from autoLoginFromDeepLinking() with null data");
        }
        return paramFound;
    }

    /**
     * Reads the "referrer" extra, URL-decodes it and returns the second piece of a split on '='.
     * Example: "utm_content=XYZ" gives "XYZ", while "a=b=c" gives "b". A value without '=' throws
     * IndexOutOfBoundsException, which is caught, recorded and returns null.
     */
    private String autoLoginFromPlaystore() {
        String dataUri = null;
        String action;
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                dataUri = extras.getString("referrer");

                if (dataUri != null) {
                    String refer = URLDecoder.decode(dataUri, "UTF-8");
                    String[] refers = refer.split("=");
                    action = refers[1]; // value after the first '='
                    AMLog.d("autoLoginFromPlaystore() data: " + action);
                    return action;
                } else {
                    setAutoLoginFailureMessage("null", "0", "autoLoginFromPlaystore(): data is not coming from playstore ");
                }
            } else {
                setAutoLoginFailureMessage("null", "0", "autoLoginFromPlaystore(): Data [ getIntent().getExtras() ] is null");
            }
        } catch (UnsupportedEncodingException | NullPointerException | IndexOutOfBoundsException e) {
            setAutoLoginFailureMessage(dataUri, "0", "autoLoginFromPlaystore(): Exception: " + e.getMessage() + " : not able to parse  data");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses the target screen and schedules its launch. An address wrapped in a "link" query
     * parameter is unwrapped first, and getQueryParameter returns it already decoded.
     */
    private void startNextActivity(Uri applink) {
        if (applink != null && applink.getQueryParameter("link") != null) {
            applink = Uri.parse(applink.getQueryParameter("link"));
        }
        intent = parseAutoLoginData(applink);

        // No auto-login data: plain login, and a normal launcher start is recorded as not coming
        // from the auto-login flow.
        if (intent == null) {
            intent = new Intent(SvarSplashActivity.this, LoginActivity.class);
            intent.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", true);
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                setAutoLoginFailureMessage("null", "0", "App not open from auto login flow.");
            }
            intent.putExtra("isAutoLogin", false);
        } else {
            // setClass keeps the parsed extras but ensures LoginActivity is the component before
            // any resume override below.
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", true);
            intent.putExtra("start_animation", true);
            // Keeps a recorded success from being overwritten when the app was opened from the
            // launcher.
            if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && !"1".equals(failureBundle.getString("isSuccess"))) {
                setAutoLoginFailureMessage("null", "0", "App not open from auto login flow.");
            }
            intent.putExtra("isAutoLogin", true);
        }

        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
        // checking if user has provide correct credentials and still in test validity
        // then redirect him to resumable activity
        if (authDetails != null) {
            // Stored auth with an unexpired date and a saved test status sends the user to the
            // resumable screen. Any other case ends at LoginActivity.
            String expiresOn = authDetails.getExpiresOn();
            try {
                GregorianCalendar expiresOnDate = TestUtil.parseDatePattern(expiresOn, "yyyy-MM-dd HH:mm:ss");
                if (TestUtil.checkTestValidity(expiresOnDate)) {
                    TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
                    if (testAppStatus != null) {
                        //resumable activity
                        if (PrefUtil.isSHLApp(SvarSplashActivity.this)) {
                            // The marker-app path launches its own screen and returns without
                            // posting tokenAvailable, so no delayed start follows.
                            RedirectSHLAmcatUtils.launchPauseAndResumeActivity(SvarSplashActivity.this, null);
                            return;
                        } else {
                            String launcherActivity = testAppStatus.getLauncherActivity();
                            if (launcherActivity != null) {
                                // The stored class name is loaded reflectively.
                                // ClassNotFoundException is caught below and leaves the intent
                                // targeting LoginActivity.
                                Class<?> resumableActivityClass = Class.forName(launcherActivity);
                                intent.setClass(this, resumableActivityClass);
                                AMLog.d("Resumable Activity : " + resumableActivityClass.getName());
                                intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
                            }

                            // getEnclosingMethod is null for a top-level class like this activity,
                            // so the class name is logged in its place.
                            CommonUtils.saveLogBeforeFetchingUserDetails(SvarSplashActivity.this, "Class: " + SvarSplashActivity.this.getClass().getSimpleName(), " method name: " + (SvarSplashActivity.this.getClass().getEnclosingMethod() == null ? SvarSplashActivity.this.getClass().getName() : SvarSplashActivity.this.getClass().getEnclosingMethod().getName()), "", false, "");

                            // The interface language is synced only on this resumable path.
                            changeInterfaceLanguage();
                        }
                    } else {
                        //application has auth token and test validity
                        intent.setClass(this, LoginActivity.class);
                    }
                } else {
                    //user has not completed test or time for test has expired
                    intent.setClass(this, LoginActivity.class);
                }
            } catch (ParseException | ClassNotFoundException e) {
                // Parse or class-loading errors are only printed; the launch still goes ahead with
                // the intent as built so far.
                e.printStackTrace();
            }
        }

        handler.postDelayed(tokenAvailable, DELAY_TIME);
    }

    /**
     * Switches the app language to the stored user's interface language when it differs from the
     * device language; it does nothing without stored user details.
     */
    private void changeInterfaceLanguage() {
        UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
        if (userDetails != null) {

            String localeLanguage = getResources().getConfiguration().locale.getLanguage();
            AMLog.i("Locale of device : " + localeLanguage);
            if (!localeLanguage.equals(userDetails.getInterfaceLanguage())) {
                TestUtil.changeLocaleLanguageConversion(SvarSplashActivity.this, userDetails.getInterfaceLanguage(), userDetails.getAmcatId(), false, false);
            }
        }
    }

    /**
     * The first argument holds the raw data, URL or "null", and isSuccess holds "1" or "0".
     * startNextActivity checks that value against "1".
     */
    private void setAutoLoginFailureMessage(String isProblem, String isSuccess, String message) {
        failureBundle.putString("autologinInfo", isProblem);
        failureBundle.putString("isSuccess", isSuccess);
        failureBundle.putString("failedReason", message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out during the one-second wait cancels the pending launch.
        this.handler.removeCallbacks(tokenAvailable);
    }

    /**
     * Creates one non-cancelable dialog lazily and reuses it. The finishing check avoids showing a
     * dialog on a window that is being torn down.
     */
    private void showProgressBar() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(CommonUtils.findString("loading_message",
                        R.string.loading_message));
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses the shared dialog only when it exists and is showing, so repeat calls do nothing.
     */
    private void hideProgressBar() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}

/*
 * Runs a paged registration form. Field definitions come from svar detail JSON, a cached
 * submission or the registration-form API; they are sorted and grouped by group id, and each group
 * becomes one RegistrationFragment page. Next merges the page's values into
 * registrationValuesMapping, checks year order and advances through decideFragmentFlow. Previous
 * hides the page and returns to its recorded previous group, and the last page submits the
 * collected JSON. groupIdArray, groupIdMap, fragmentsContainer and the current and previous group
 * ids are shared by the navigation methods, so categoriesElementByGroupId must run first. The
 * activity also shows a notice web view, feeds lookup lists to fragments, uploads resumes and can
 * capture location.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.DiplomaFlowDeciderCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.RegistrationFormHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.RegistrationFragment;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.HeaderXApiClient;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.NameValuePair;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SecurityQuestion;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.ConnectNetwork;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Receives requests from its page fragments through onActionPerformed and haveDoneDiploma. It is
 * also the connection and update listener of the Play services location client it builds.
 */
public class RegistrationActivity extends AmcatBaseActivity
        implements FragmentSingleButtonInteractionCallback, DiplomaFlowDeciderCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * Sent as the securityQuestion parameter and cached with the form data. It starts as an empty
     * JSON object and is replaced by a saved auto-login security form, or by the security value
     * fetched from the last page.
     */
    private String securityJson = "{}";
    /**
     * Maps page position to group id, for example 0 to the first group of the sorted field list.
     * indexOfValue turns a group id back into its position. It is created in onCreate only on the
     * path that fetches a form, or later when a failed resubmission sets the form up.
     */
    private SparseIntArray groupIdArray;
    /**
     * Group id to the fields of that group, filled in order of each group's first appearance in
     * the sorted list.
     */
    private LinkedHashMap<Integer, ArrayList<RegistrationForm>> groupIdMap;
    /**
     * Values gathered from the pages visited so far, keyed by field name. The last page turns it
     * into the JSON form data, and isValidData may null entries in it.
     */
    private MyLinkedHashMap<String, Object> registrationValuesMapping = new MyLinkedHashMap<>();
    private Button nextBtn, previousBtn;


    private ConstraintLayout dialogTC;
    private WebView webView;
    private CustomTextView groupTitleView, groupCount;
    private LinearLayout titleGroupLayout;
    /**
     * Label and name of the first field of each group, keyed by group id and filled by
     * getGroupLabel. Their insertion order matches groupIdArray positions, and decideFragmentFlow
     * depends on that when it counts through groupNameList values.
     */
    private MyLinkedHashMap<Integer, String> groupLabelList = new MyLinkedHashMap<>(), groupNameList = new MyLinkedHashMap<>();
    /**
     * Group id to the fragment already added for that page. Whether a page is bound anew or an
     * existing hidden one is shown depends on membership here.
     */
    private MyLinkedHashMap<Integer, RegistrationFragment> fragmentsContainer = new MyLinkedHashMap<>();
    private RegistrationFragment currentFragment;
    /**
     * Group id of the visible page. It starts as the group of the first sorted field and is moved
     * by decideFragmentFlow, showHiddenFragment and hideRegistrationFormView.
     */
    private int currentGroupId;
    /**
     * Group id of the page left by the last forward move, stored as the new fragment's previous
     * index so Previous can return to it.
     */
    private int previousGroupId;
    /**
     * Last degree selector id seen. It starts as null, so the first setDegreeSelectorId call
     * always counts as a change.
     */
    private String previousDegreeSelected = null;
    /**
     * notDoneDiploma makes forward moves skip a diploma detail group. degreeSelected false means
     * the next forward move must route by the chosen degree instead of stepping to the next
     * position.
     */
    private Boolean notDoneDiploma = false, degreeSelected = false;
    /**
     * Group id to the degree selector key whose option text appears in that group's label, built
     * by getGroupLabel.
     */
    private MyLinkedHashMap<Integer, String> groupIdWithSelectorKeyMAp = new MyLinkedHashMap<>();
    /**
     * Set when the form API returns no security questions, so Next sends an empty JSON object as
     * the security JSON.
     */
    private boolean hasFormFieldSecurityQuesNull = false;
    /**
     * Degree type key to the ordered group ids shown for it. For example, with Masters at group 40
     * and Bachelors at group 30, "Masters" maps to [40, 30].
     */
    private HashMap<String, LinkedList<Integer>> degreeTypeSpecialCasesMap;
    /**
     * Degree type chosen on the degree selector page, used as the key into
     * degreeTypeSpecialCasesMap.
     */
    private String selectedDegreeType;
    private int selectedGroupID;
    /**
     * Degree type key to the group id found for it by matching group names, filled in
     * categoriesElementByGroupId.
     */
    private HashMap<String, Integer> stringIntegerHashMap;
    /**
     * How many entries of the selected degree type's group list bindRegistrationFormView has yet
     * to use.
     */
    private int counter;

    public static final String CONNECT_NETWORK = "AM_connect_network_broadcast_receiver";
    public static ConnectNetwork uploadResumeAsync;
    private Tracker mTracker;

    /**
     * Country id of the latest runStateParamApi call.
     */
    private String countryId;

    /**
     * Last degree selector id passed to setDegreeSelectorId, read while routing forward from the
     * degree selector page.
     */
    public String getDegreeSelectorId() {
        return degreeSelectorId;
    }

    public int getDegreeSelectedGroupId() {
        return selectedGroupID;
    }

    /**
     * Returns the same group id as getDegreeSelectedGroupId: the one passed with the last degree
     * selection.
     */
    public int getSelectedGroupId() {
        return selectedGroupID;
    }

    private String degreeSelectorId;

    /**
     * Called with the chosen degree key and its group. A changed selection drops the pages bound
     * after the degree selector and clears degreeSelected, so the next forward move routes by the
     * new degree. Choosing the same key again sets degreeSelected, and routing then steps
     * linearly.
     */
    public void setDegreeSelectorId(String degreeSelectorId, int groupId) {
        this.degreeSelectorId = degreeSelectorId;
        this.selectedGroupID = groupId;

        // Each new selection clears the diploma skip. haveDoneDiploma sets it again on a bachelor
        // page.
        notDoneDiploma = false;
        // equalsIgnoreCase(null) is false, so the first selection, made while
        // previousDegreeSelected is null, takes the flush branch.
        if (!degreeSelectorId.equalsIgnoreCase(previousDegreeSelected)) {
            flushFragmentContainer();
            degreeSelected = false;
            previousDegreeSelected = degreeSelectorId;
        } else {
            degreeSelected = true;

        }
    }

    /**
     * Forgets the pages that follow the degree selector so they are rebuilt for a new degree. Only
     * the fragmentsContainer entries are removed; this method makes no fragment transaction.
     */
    private void flushFragmentContainer() {
        // Despite its name this holds a group id. The group named "degree_selector" is the target,
        // and if several match, the last one in iteration order wins.
        Integer degreeSelectorIndex = null;
        for (Integer groupNameId : groupNameList.keySet()) {
            if (groupNameList.get(groupNameId) != null && groupNameList.get(groupNameId).equalsIgnoreCase("degree_selector")) {
                degreeSelectorIndex = groupNameId;
            }
        }
        List<Integer> GroupIdsAfterDegreeSelectorIndex = new ArrayList<>();
        // Nothing is dropped unless the visible page is the degree selector itself.
        if (degreeSelectorIndex != null && currentGroupId == degreeSelectorIndex) {
            // Example: groupIdArray holds positions 0 to 4 as groups [10, 20, 30, 40, 50] and the
            // selector is group 20. Its position is 1, so groups 30, 40 and 50 are removed from
            // fragmentsContainer.
            int degreeSelectorGroupIdIndex = groupIdArray.indexOfValue(degreeSelectorIndex);
            for (int i = degreeSelectorGroupIdIndex + 1; i < groupIdArray.size(); i++) {
                GroupIdsAfterDegreeSelectorIndex.add(groupIdArray.get(i));
            }
            for (Integer index : GroupIdsAfterDegreeSelectorIndex) {
                fragmentsContainer.remove(index);
            }

        }
    }

    /**
     * Cleared after a permanent denial, or when the CAPTURE_GEO_LOCATION preference is 2, so
     * onResume stops asking again.
     */
    private boolean shouldAskForPermission = true;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest location fix. runCandidateRegistrationApi blocks submission when the preference is 1
     * and this is still null.
     */
    private Location mLastLocation;
    private double latitude;
    private double longitude;
    /**
     * Request built in displayLocationSettingsRequest and reused by startLocationUpdates, so the
     * settings check must run before updates start.
     */
    private LocationRequest mLocationRequest;
    /**
     * Records that updates were requested, so onStop and the registration callbacks know to remove
     * them.
     */
    private boolean locationUpdatesStarted = false;

    /**
     * Checks location settings and permission on each resume while the CAPTURE_GEO_LOCATION
     * preference is nonzero and asking is still allowed. The permission request uses code 6, which
     * onRequestPermissionsResult matches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared here and set again whenever a system dialog is opened, so onPause
        // can tell leaving for that dialog apart from other pauses.
        IS_START_FOR_RESULT = false;
        int locationPermission = getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName());

        // The client checked here is built in onCreate under the same preference test.
        if (getSharedPreferences("MULTI_CHAT_SP_FILE",
                Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && shouldAskForPermission) {
            displayLocationSettingsRequest(this);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 6);
                // The permission dialog pauses this activity, and the flag keeps onPause from
                // starting the resume activity.
                IS_START_FOR_RESULT = true;
            } else {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Adds a device-info log row that includes the network type. Wifi is reported only when the
     * active network is connected and of wifi type. Any other state, including no active network,
     * is logged as "MobileData".
     */
    private void saveLogsForDeviceInfo(boolean svarIdLogin, String amcatId) {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isWiFi = ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
        String networkInfoEvent = isWiFi ? "Wifi" : "MobileData";
        AMLog.d("Network type == " + networkInfoEvent);

        CommonUtils.saveLogIntoDB(RegistrationActivity.this, "RegistrationActivity", "Device Info", "info", "Device Details" + HeaderXApiClient.getInstance().toString() + " Network type: " + networkInfoEvent, svarIdLogin, amcatId);
    }

    /**
     * Chooses between three start paths. Auto-login form data with a notice to show waits behind
     * the notice. Auto-login data without a notice is submitted at once, without inflating the
     * layout. Otherwise the layout is built and the form is fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Mark start of the screen
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        // The analytics screen view is sent before super.onCreate and before any parcelled data is
        // read.
        mTracker.setScreenName(CommonUtils.findString("screen_registration_form",
                R.string.screen_registration_form));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);
        extractParcelledData();

        offFocusFlag = 0;
        autoLoginData = UserDatabaseHelper.fetchAutoLoginData(getApplicationContext());

        // A saved auto-login record with form data means the candidate filled the form before, so
        // the form is resubmitted instead of shown.
        if (autoLoginData != null && !Utility.isNullOrEmpty(autoLoginData.getFormData())) {
            // An empty saved security form keeps the default empty JSON object.
            securityJson = (Utility.isNullOrEmpty(autoLoginData.getSecurityForm()) ? securityJson : autoLoginData.getSecurityForm());
            if (configEntity != null && configEntity.isShowDataProtectionNotice() && (configEntity.getDataProtectionNoticeText() != null)) {
                // fromFormData tells the notice's OK button and the notice-accept callback to run
                // the deferred submission. setUpToolbar(true) inflates the layout but skips
                // fetching the form.
                fromFormData = true;
                setUpToolbar(true);
            } else {
                // On this path no layout is inflated and groupIdArray stays null. The error
                // callback of the submission relies on that null to build the form if the
                // submission fails.
                runCandidateRegistrationApi(autoLoginData.getFormData(), securityJson,
                        testAppStatus.getLoginDomain());
            }
        } else {
            fromFormData = false;
            // groupIdArray must exist before categoriesElementByGroupId fills it, so it is created
            // before setUpToolbar starts the fetch.
            groupIdArray = new SparseIntArray();
            setUpToolbar(false);
        }
        if (getSharedPreferences("MULTI_CHAT_SP_FILE",
                Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0) {
            // The client is built only when location capture is configured. onResume, onStart and
            // the settings request use it under the same condition.
            buildGoogleApiClient();
        }

        // The notice condition matches the one above, so on the auto-login path the notice opens
        // over the layout set up there.
        if (configEntity != null && configEntity.isShowDataProtectionNotice() && (configEntity.getDataProtectionNoticeText() != null)) {
            openPopup(false);
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Registration On create", "Config entity null", "info",
                    "DPN WILL NOT BE SHOWN", testAppStatus == null ? false : testAppStatus.isSvarIdLogin(),
                    userDetails == null ? "" : userDetails.getAmcatId());
        }
    }

    /**
     * Inflates the layout and sets up the toolbar and widgets. show is true only while the notice
     * is pending, and in that case the form is not fetched.
     */
    private void setUpToolbar(boolean show) {
        setContentView(R.layout.activity_registration);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_registration", R.string.title_activity_registration), false, false, true);
        menuActionEnable(false, true, false, false);
        init(show);
    }


    /**
     * Reconnects only when onStop released the client. onConnected then requests updates again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (locationClientReleased) {
            locationClientReleased = false;
            mGoogleApiClient.connect();
        }
    }

    private boolean locationClientReleased = false;

    /**
     * Location updates and the client are released here. onStart connects again, and onConnected
     * restarts the updates.
     */
    @Override
    protected void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (locationUpdatesStarted) {
                stopLocationUpdates();
                locationUpdatesStarted = false;
            }
            mGoogleApiClient.disconnect();
            locationClientReleased = true;
        }
        super.onStop();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Widgets and buttons are wired before any fetch, because a fetch can finish and build pages
     * that use them.
     */
    private void init(boolean showTNC) {

        initializeWidgets();
        handleDualButtonView();

        if (!showTNC) {
            handleDataFetch();
        }
    }

    /**
     * Picks the form source. svar logins parse their stored field JSON. Otherwise a cached earlier
     * submission is resubmitted, and only when no cache exists is the form API called. serverFault
     * and the retry fragment call this again.
     */
    private void handleDataFetch() {
        if ((testAppStatus != null) && (testAppStatus.isSvarIdLogin())) {
            parseSvarRegistrationFormJson(svarDetail.getRegistrationFormFieldsJson());
        } else {
            MyLinkedHashMap<String, String> mapForRegistrationData = RegistrationFormHelper.fetchRegistrationFormResult(getApplicationContext());
            if ((mapForRegistrationData != null) && (mapForRegistrationData.size() > 0)) {
                String data = mapForRegistrationData.get("data");
                String securityQuestions = mapForRegistrationData.get("securityQuestions");
                // Marks this as a resubmission, so handleCandidateRegistration skips the consent
                // check and a failed submission clears the cache and fetches again.
                isComingFromNextButtonClick = false;
                handleCandidateRegistration(data, securityQuestions);
            } else {
                runGetRegistrationFormApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), testAppStatus.getLoginDomain());
            }
        }
    }

    private boolean fromFormData = false;
    private AutoLoginData autoLoginData;

    /**
     * Parses the svar field list, sorts it with RegistrationForm's own ordering and builds the
     * pages. A parse failure is logged and sent to serverFault as a 503 response, which can call
     * handleDataFetch again up to the retry limit.
     */
    private void parseSvarRegistrationFormJson(String registrationFormFieldsJson) {
        try {
            ArrayList<RegistrationForm> list = RegistrationForm.parseRegistrationForm(new JSONArray(registrationFormFieldsJson));
            Collections.sort(list);
            categoriesElementByGroupId(list);
        } catch (JSONException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for registrationFormFieldsJson " + "exception : " + e + " api response : " + registrationFormFieldsJson, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            serverFault(BaseTestAmcatException.makeFailureApiResponse(503, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
        } catch (CriticalValueInvalidException e) {
            e.printStackTrace();
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for registrationFormFieldsJson " + "exception : " + e + " api response : " + registrationFormFieldsJson, isSvarIdLogin(), getAmcatId());
            serverFault(BaseTestAmcatException.makeFailureApiResponse(503, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
        }


    }

    /**
     * Builds the consent line, the notice dialog views and the notice OK button and checkbox,
     * which openPopup configures later.
     */
    private void initializeWidgets() {
        String registration_activity_agree = CommonUtils.findString("registration_activity_agree", R.string.registration_activity_agree);
        CustomTextView tnc = findViewById(R.id.label_tnc);
        // The agree text and the terms text are joined by one space. The span starts after that
        // space, so only the terms part can be tapped. For example, with a 10-character agree text
        // the span runs from index 11 to the end.
        SpannableString spannableString = new SpannableString(registration_activity_agree + " " + CommonUtils.findString("registration_activity_TNC", R.string.registration_activity_TNC));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Pending touch events on the text view are dropped before the popup opens.
                widget.cancelPendingInputEvents();
                openPopup(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
            }
        };
        spannableString.setSpan(clickableSpan, registration_activity_agree.length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tnc.setLinkTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
        tnc.setText(spannableString);
        tnc.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a colored block from appearing behind the link when it is
        // tapped.
        tnc.setHighlightColor(Color.TRANSPARENT);

        groupTitleView = findViewById(R.id.groupLabelName);
        groupCount = findViewById(R.id.groupCount);
        titleGroupLayout = findViewById(R.id.topGroupLayout);

        webView = findViewById(R.id.webView_TC);
        dialogTC = findViewById(R.id.dialog_TC);

        ProceedButtonView ctvOk = findViewById(R.id.ctv_va_ok);
        ctvOk.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        // openPopup stores the button's text as its tag, and the tag decides what a click does.
        // The proceed tag together with a "Candidate TPOD" user posts the notice acceptance. Any
        // other case only closes the dialog, restores the registration toolbar and runs a deferred
        // auto-login submission.
        ctvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is compared with the localized proceed text, so both sides must come
                // from the same string lookup.
                if (view.getTag() != null && view.getTag().equals(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed)) && userDetails != null && "Candidate TPOD".equals(userDetails.getTpodType())) {
                    showProgressDialog(CommonUtils.findString("msg_upload_icard_progress", R.string.msg_upload_icard_progress));
                    hitDPNAcceptAPI();
                } else {
                    setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_registration", R.string.title_activity_registration), false, false, true);
                    menuActionEnable(false, true, false, false);
                    dialogTC.setVisibility(View.GONE);
                    // fromFormData is set only on the auto-login path in onCreate, where the
                    // submission waits for this click.
                    if (fromFormData) {
                        runCandidateRegistrationApi(autoLoginData.getFormData(), securityJson,
                                testAppStatus.getLoginDomain());
                    }
                }

            }
        });
        checkBoxPopup = findViewById(R.id.checkBoxDPN);
        checkBoxPopup.setText(String.format("    " + CommonUtils.findString("registration_dpn_agree", R.string.registration_dpn_agree)));
        // In notice mode, OK stays disabled until the agreement box is ticked. In terms mode
        // openPopup hides the box and enables OK directly.
        checkBoxPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ctvOk.setEnabled(b);
            }
        });

        checkBoxRegForm = findViewById(R.id.checkbox_agree_disagree);
    }

    /**
     * Posts the notice acceptance for the current user. Success hides the dialog and runs the
     * deferred auto-login submission when there is one. Failure shows a network-error toast and
     * leaves the dialog open for another try.
     */
    private void hitDPNAcceptAPI() {

        // Creating ApiParams object for request according to requirement
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain())
                .getURL("URL_DPN_SUBMIT"));

        final RequestParams consentParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "DPN_ACCEPT_TAG");
        // companyUserId is added only when a user record exists in the local database.
        if(UserDatabaseHelper.fetchUserDetailDB(getApplicationContext())!=null)
            apiParams.addParamPair("companyUserId", Integer.toString(UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()).getCompanyUserId()));

        apiParams.addHeaderPair("isDpnAccepted", "true");

        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().dpnSubmit(consentParams.getHeaders(), consentParams.getParameters());

        ApiUtil.executePostRequest(getApplicationContext(), call, consentParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                hideProgressDialog();
                dialogTC.setVisibility(View.INVISIBLE);
                if (fromFormData) {
                    runCandidateRegistrationApi(autoLoginData.getFormData(), securityJson,
                            testAppStatus.getLoginDomain());
                }

                CommonUtils.saveLogIntoDB(getApplicationContext(), "DPN Api SUCCESS", "Registration Activity", "info", "API SUCESS" + apiResponse.getMessage(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }

            @Override
            public void onApiError(@NonNull Exception e) {
                hideProgressDialog();
                Toast.makeText(RegistrationActivity.this, CommonUtils.findString("alert_title_network_error", R.string.alert_title_network_error), Toast.LENGTH_LONG).show();

                CommonUtils.saveLogIntoDB(getApplicationContext(), "DPN Api failure", "Registration Activity", "error", "api error for DPN CONSENT API " + "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }
        });


    }

    private CheckBox checkBoxPopup;
    private CheckBox checkBoxRegForm;

    /**
     * Shows the shared dialog either with the terms text (isTnC true) or with the data protection
     * notice. It also sets the OK button's text and tag, which the click handler checks.
     */
    private void openPopup(boolean isTnC) {

        ProceedButtonView dpnOK = findViewById(R.id.ctv_va_ok);

        // Builds a CSS color from the resource's ARGB value by dropping the two alpha hex digits.
        // For an opaque value, 0xFF333333 becomes "ff333333", then "333333", then "#333333".
        String colorResoruce = Integer.toHexString(CommonUtils.getColor(getResources(), R.color.shl_text_color_black_body));
        colorResoruce = colorResoruce.substring(2, colorResoruce.length());
        colorResoruce = "#" + colorResoruce;
        AMLog.d("webview color : " + colorResoruce);
        // Terms mode hides the agreement box, enables OK and turns off the toolbar menu. Notice
        // mode leaves the box visible, so OK follows its checked state.
        if (isTnC) {

            dpnOK.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
            dpnOK.setTag(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
            dpnOK.setEnabled(true);

            checkBoxPopup.setVisibility(View.GONE);
            setInfoToWebview(this, configEntity.getDisclaimerText(), webView, colorResoruce, "14");

            setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_termsCondition", R.string.title_activity_termsCondition), false, false, false);
            menuActionEnable(false, false, false, false);
        }

        else {

            setupToolbar(R.id.toolbar, CommonUtils.findString("registration_dpn_header", R.string.registration_dpn_header), false, false, true);
            dpnOK.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

            dpnOK.setTag(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

            setInfoToWebview(this, configEntity.getDataProtectionNoticeText(), webView, colorResoruce, "14");
        }
        dialogTC.setVisibility(View.VISIBLE);
    }


    /**
     * Shows text in the given WebView as a small HTML page, using the app's OpenSans font asset,
     * the given pixel size and CSS color, and a transparent background. The text is inserted as
     * markup, so tags in it are rendered. A null WebView returns at once.
     */
    public static void setInfoToWebview(final Activity activity, String text, final WebView webView, String colorResoruce, String fontSize) {
        if (null == webView) {
            return;
        }

        webView.setBackgroundColor(CommonUtils.getColor(activity.getResources(),
                android.R.color.transparent));
        StringBuilder stringBuffer = new StringBuilder();
        String myStyle = "<head><style type=\"text/css\">@font-face {font-family: MyFont;"
                + "src: url(\"file:///android_asset/fonts/OpenSans-" +
                "Regular.ttf\")}body {font-family: MyFont;font-size:"
                + fontSize + "px;" + "color:"
                + colorResoruce + ";" +
                "text-align:left; text-justify:inter-word;}"
                + "</style></head>";
        stringBuffer.append("<html>").append(myStyle).append("<body style=\"background:transparent;\">");

        String align = "align=";
        String type = "justify";
        // The text goes inside one justified paragraph. The style block sets left alignment, and
        // the paragraph's align attribute applies on top of it.
        stringBuffer.append("<p ").append(align).append('"').append(type).append('"').append(">").append(text);
        stringBuffer.append("</p>").append("</body></html>");
        AMLog.d(stringBuffer.toString());
        // A null base URL with an inline document. The font URL in the style block points into the
        // app's assets.
        webView.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "utf-8", null);
    }

    /**
     * Wires Next and Previous when the layout has the dual-button view. Next gathers and checks
     * the visible page's values, then either moves forward or submits on the last page. Previous
     * goes through onBackPressed.
     */
    private void handleDualButtonView() {
        View buttonContainer = findViewById(R.id.dual_button_view);
        if (buttonContainer != null) {
            nextBtn = buttonContainer.findViewById(R.id.btn_positive);
            previousBtn = buttonContainer.findViewById(R.id.btn_negative);
            nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
            nextBtn.setEnabled(true);
            previousBtn.setText(CommonUtils.findString("action_previous", R.string.action_previous));

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isComingFromNextButtonClick = true;
                    // Next is disabled for one second after each tap, so a quick double tap cannot
                    // advance two pages or submit twice.
                    nextBtn.setEnabled(false);
                    new Handler().postDelayed(() -> {
                                if (nextBtn != null) {
                                    nextBtn.setEnabled(true);
                                }
                            },
                            1000);
                    // With no server security questions, the security JSON is kept empty for the
                    // submission made by the normal handling below.
                    if (hasFormFieldSecurityQuesNull) {
                        securityJson = "{}";
                    }
                    // Values are read only from a fragment that is attached. Otherwise the tap
                    // only logs.
                    if ((currentFragment != null) && (currentFragment.isAdded())) {
                        MyLinkedHashMap<String, Object> linkedHashMap = currentFragment.fetchValues();

                        // Values of group 1100 are discarded in these cases. Its fields do not go
                        // into the form data here. In the svar flow the current values are always
                        // added to the shared map. Otherwise it is seeded from them only while it
                        // is still empty.
                        if( testAppStatus.isSvarIdLogin()) {
                        if (currentGroupId == 1100) {
                            linkedHashMap = new MyLinkedHashMap<>();
                        }
                        if (linkedHashMap != null)
                            registrationValuesMapping.putAll(linkedHashMap);
                        }else{
                             if (isSvarIdLogin())
                            return;

                            if (currentGroupId == 1100 && "Candidate TPOD".equalsIgnoreCase(userDetails.getTpodType())) {
                                linkedHashMap = new MyLinkedHashMap<>();
                            }
                            if(linkedHashMap!=null && "Candidate TPOD".equalsIgnoreCase(userDetails.getTpodType())){
                                if (registrationValuesMapping.size() == 0)
                                    registrationValuesMapping.putAll(linkedHashMap);
                            }
                            else if(linkedHashMap != null && "TPOD".equalsIgnoreCase(userDetails.getTpodType())){
                                if (registrationValuesMapping.size() == 0)
                                    registrationValuesMapping.putAll(linkedHashMap);
                            }
                        }


                        // Position of the visible page in groupIdArray. The page is the last one
                        // when its position equals the number of groups minus one.
                        int fragmentIndex = groupIdArray.indexOfValue(currentGroupId);
                        if (fragmentIndex == (groupIdMap.size() - 1)) // if last form of group
                        {

                            // Example: with three groups, position 2 is the last, and the
                            // collected map is serialized and submitted.
                            if (linkedHashMap != null) {
                                // When the page's first value is keyed "securityQuestion", that
                                // value becomes the security JSON sent with the form.
                                if (linkedHashMap.getKey(0) != null) {
                                    if (linkedHashMap.getKey(0).equals("securityQuestion")) {
                                        securityJson = (String) linkedHashMap.getValue(0);

                                    }
                                }
                                JSONObject json_obj = new JSONObject(registrationValuesMapping);
                                String jsonString = json_obj.toString();
                                AMLog.d("Final json string : " + jsonString);

                                // The Next-button flag is already set, so the consent checkbox is
                                // checked before submitting.
                                handleCandidateRegistration(jsonString, securityJson);
                            } else {
                                AMLog.d("info not found");
                            }
                        } else {
                            // validate here, if valid proceed, else stay and shot message
                            if (linkedHashMap != null && !linkedHashMap.isEmpty()) {
                                registrationValuesMapping.putAll(linkedHashMap);
                                if (!isValidData(registrationValuesMapping)) {
                                    return;
                                }
                                decideFragmentFlow(false);
                            } else {
                                return;
                            }

                        }
                    } else {
                        AMLog.d("current fragment is null");
                    }
                }
            });

            // Previous follows the same rules as the system back key.
            previousBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        }
    }

    /**
     * Checks that the collected years follow life order. The date-of-birth year must come before
     * the 10th and 12th years and each degree year, and each level must come before the next one.
     * Equal years also fail. The first failure in the fixed order below sets one year to null in
     * the map, shows its toast and returns false.
     */
    private boolean isValidData(MyLinkedHashMap<String, Object> values) {
        boolean haveDone12 = false;
        Integer dobYear = null;
        Integer passingYear10 = null;
        Integer passingYear12 = null;
        Integer diplomaYear = null;
        Integer bachelorYear = null;
        Integer masterYear = null;
        Integer docYear = null;
        try {
            // The birth year is the first four characters of "dob", so a value like "1998-05-02"
            // gives 1998. Years that are missing or empty stay null and skip every check that uses
            // them.
            dobYear = Integer.valueOf(String.valueOf(values.get("dob").toString()).substring(0, 4));
            if (values.get("passingYear10") != null && !values.get("passingYear10").toString().equals("")) {
                passingYear10 = Integer.parseInt(String.valueOf(values.get("passingYear10").toString()));
            }
            if (values.get("passingYear12") != null && !values.get("passingYear12").toString().equals("")) {
                passingYear12 = Integer.parseInt(String.valueOf(values.get("passingYear12").toString()));
            }
            if (values.get("diplomaYear") != null && !values.get("diplomaYear").toString().equals("")) {
                diplomaYear = Integer.parseInt(String.valueOf(values.get("diplomaYear").toString()));
            }
            if (values.get("bachelorYear") != null && !values.get("bachelorYear").toString().equals("")) {
                bachelorYear = Integer.parseInt(String.valueOf(values.get("bachelorYear").toString()));
            }
            if (values.get("masterYear") != null && !values.get("masterYear").toString().equals("")) {
                masterYear = Integer.parseInt(String.valueOf(values.get("masterYear").toString()));
            }
            if (values.get("docYear") != null && !values.get("docYear").toString().equals("")) {
                docYear = Integer.parseInt(String.valueOf(values.get("docYear").toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // haveDone12 counts only when its stored value equals the string "1". It gates only the
        // 10th-versus-12th and birth-versus-12th checks.
        if (values.containsKey("haveDone12"))
            haveDone12 = (values.get("haveDone12").equals("1") ? true : false);

        // Example: dob 2000 and passingYear10 2000 fail here because the check uses >=.
        // passingYear10 is then cleared.
        if (dobYear != null && passingYear10 != null && dobYear >= passingYear10) {
            values.put("passingYear10", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_10_should_not_before_dob", R.string.passing_year_of_10_should_not_before_dob), Toast.LENGTH_SHORT).show();
            return false;
        } else if (haveDone12 && passingYear10 != null && passingYear12 != null && passingYear10 >= passingYear12) {
            values.put("passingYear12", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_12_should_not_before_10", R.string.passing_year_of_12_should_not_before_10), Toast.LENGTH_SHORT).show();
            return false;
        } else if (diplomaYear != null && bachelorYear != null && diplomaYear >= bachelorYear) {
            values.put("diplomaYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_diploma", R.string.passing_year_of_bachelor_should_not_before_diploma), Toast.LENGTH_SHORT).show();
            return false;
        } else if (bachelorYear != null && masterYear != null && bachelorYear >= masterYear) {
            values.put("bachelorYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_bachelor", R.string.passing_year_of_master_should_not_before_bachelor), Toast.LENGTH_SHORT).show();
            return false;
        } else if (masterYear != null && docYear != null && masterYear >= docYear) {
            values.put("masterYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_doctoral_should_not_before_master", R.string.passing_year_of_doctoral_should_not_before_master), Toast.LENGTH_SHORT).show();
            return false;
        } else if (haveDone12 && dobYear != null && passingYear12 != null && dobYear >= passingYear12) {
            values.put("passingYear12", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_12_should_not_before_dob", R.string.passing_year_of_12_should_not_before_dob), Toast.LENGTH_SHORT).show();
            return false;
        } else if (dobYear != null && diplomaYear != null && dobYear >= diplomaYear) {
            values.put("diplomaYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_diploma_should_not_before_dob", R.string.passing_year_of_diploma_should_not_before_dob), Toast.LENGTH_SHORT).show();
            return false;
        } else if (dobYear != null && bachelorYear != null && dobYear >= bachelorYear) {
            values.put("bachelorYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_dob", R.string.passing_year_of_bachelor_should_not_before_dob), Toast.LENGTH_SHORT).show();
            return false;
        } else if (dobYear != null && masterYear != null && dobYear >= masterYear) {
            values.put("masterYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_dob", R.string.passing_year_of_master_should_not_before_dob), Toast.LENGTH_SHORT).show();
            return false;
        } else if (dobYear != null && docYear != null && dobYear >= docYear) {
            values.put("docYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_dob", R.string.passing_year_of_doc_should_not_before_dob), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear10 != null && diplomaYear != null && passingYear10 >= diplomaYear) {
            values.put("diplomaYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_diploma_should_not_before_10", R.string.passing_year_of_diploma_should_not_before_10), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear10 != null && bachelorYear != null && passingYear10 >= bachelorYear) {
            values.put("bachelorYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_10", R.string.passing_year_of_bachelor_should_not_before_10), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear10 != null && masterYear != null && passingYear10 >= masterYear) {
            values.put("masterYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_10", R.string.passing_year_of_master_should_not_before_10), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear10 != null && docYear != null && passingYear10 >= docYear) {
            values.put("docYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_10", R.string.passing_year_of_doc_should_not_before_10), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear12 != null && bachelorYear != null && passingYear12 >= bachelorYear) {
            values.put("bachelorYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_12", R.string.passing_year_of_bachelor_should_not_before_12), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear12 != null && masterYear != null && passingYear12 >= masterYear) {
            values.put("masterYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_12", R.string.passing_year_of_master_should_not_before_12), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passingYear12 != null && docYear != null && passingYear12 >= docYear) {
            values.put("docYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_doctoral_should_not_before_12", R.string.passing_year_of_doctoral_should_not_before_12), Toast.LENGTH_SHORT).show();
            return false;
        } else if (diplomaYear != null && masterYear != null && diplomaYear >= masterYear) {
            values.put("diplomaYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_diploma", R.string.passing_year_of_master_should_not_before_diploma), Toast.LENGTH_SHORT).show();
            return false;
        } else if (diplomaYear != null && docYear != null && diplomaYear >= docYear) {
            values.put("diplomaYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_diploma", R.string.passing_year_of_doc_should_not_before_diploma), Toast.LENGTH_SHORT).show();
            return false;
        } else if (bachelorYear != null && docYear != null && bachelorYear >= docYear) {
            values.put("bachelorYear", null);
            Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_bachelor", R.string.passing_year_of_doc_should_not_before_bachelor), Toast.LENGTH_SHORT).show();
            return false;
        }
        // No pair was out of order, or every pair involved a missing year.
        return true;
    }

    /**
     * True for submissions started by the Next button and false for resubmissions of cached data.
     * It decides the consent check and how a failed submission is handled.
     */
    private boolean isComingFromNextButtonClick;

    /**
     * Submits the form data through the svar or the standard registration endpoint. A Next-button
     * submission is held back with a snackbar until the consent checkbox on the layout is ticked.
     */
    private void handleCandidateRegistration(String data, String securityJson) {

        if (checkBoxRegForm != null && (!checkBoxRegForm.isChecked()) && isComingFromNextButtonClick) {

            // The snackbar text depends on a company-id check in CommonUtils: a consent message
            // for matching companies, the HTML terms message for all others.
            if (userDetails != null && CommonUtils.isConcentrix("" + userDetails.getCompanyId())) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.container_main), CommonUtils.findString("accept_candidate_consent_message", R.string.accept_candidate_consent_message), Snackbar.LENGTH_LONG);
                snackbar.setTextColor(getResources().getColor(R.color.white_full));
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.container_main), Html.fromHtml(CommonUtils.findString("accept_terms_and_conditions_message", R.string.accept_terms_and_conditions_message)), Snackbar.LENGTH_LONG);
                snackbar.setTextColor(getResources().getColor(R.color.white_full));
                snackbar.show();
            }


        } else {
            if (testAppStatus.isSvarIdLogin()) {
                runSvarCandidateRegistration(svarDetail.getAmcatId(), svarDetail.getSvarId(),
                        data, testAppStatus.getLoginDomain());
            } else {
                runCandidateRegistrationApi(data, securityJson, testAppStatus.getLoginDomain());
            }

        }

    }

    /**
     * Posts svar registration data with a signature computed over every parameter. The data is
     * cached before the call, so a later start can resubmit it. The next activity starts only when
     * the response's isSuccess is true.
     */
    private void runSvarCandidateRegistration(String amcatId, String svarId,
                                              String formdata, String loginDomain) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_SVAR_USER_REGISTER"));
        String authToken = authDetail.getApiToken();
        String secretKey = authDetail.getApiSecretKey();

        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("svarId", svarId);
        apiParams.addParamPair("formdata", formdata);



        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        // The signature covers the parameter map, URL and method as they stand after every
        // parameter is added. Parameters added afterwards would not be signed.
        String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("User Registration signature key : " + signatureKey);
        apiParams.addHeaderPair("X-Api-Signature", signatureKey);

        RequestParams requestParams = apiParams.createRequestParams("RUN_SVAR_CANDIDATE_REGISTRATION_TAG");
        showProgressDialog(CommonUtils.findString("msg_submit_registration_form_progress", R.string.msg_submit_registration_form_progress));
        // securityJson here is the field value, not a parameter of this method.
        saveFormData(formdata, securityJson);

        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().svarUserRegister(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                hideProgressDialog();
                try {
                    CustomJsonObject customJsonObject = new CustomJsonObject((String) apiResponse.getData());
                    boolean isSuccess = customJsonObject.getBoolean("isSuccess");
                    // A response with isSuccess false hides the progress dialog and leaves the
                    // user on the form with no message.
                    if (isSuccess) {
                        startNextActivity();
                    }
                } catch (JSONException e) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for runSvarCandidateRegistration " + "exception : " + e + " api response : " + apiResponse, isSvarIdLogin(),
                            isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                }
            }


            @Override
            public void onApiError(@NonNull Exception e) {
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runSvarCandidateRegistration " +
                        "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(RegistrationActivity.this, e);

            }
        });
    }

    /**
     * Builds the page structure from a sorted field list. Each distinct group id gets the next
     * position in groupIdArray, in order of first appearance. Degree-related groups are found by
     * name to build the special-case lists. getGroupLabel and the first page binding follow.
     * groupIdArray must already exist, and the list must not be empty.
     */
    private void categoriesElementByGroupId(List<RegistrationForm> fetchedList) {
        groupIdMap = new MyLinkedHashMap<>();
        // The group of the first sorted field becomes the first page.
        currentGroupId = fetchedList.get(0).getGroupId();
        degreeTypeSpecialCasesMap = new HashMap<>();
        stringIntegerHashMap = new HashMap<>();
        int groupIndex = 0;
        for (int i = 0; i < fetchedList.size(); i++) {
            RegistrationForm form = fetchedList.get(i);
            Integer groupId = form.getGroupId();
            // Name tests run in order, Doctoral, Masters, Bachelors, then Diploma and the rest,
            // and the first match wins. A later field of the same type overwrites the stored group
            // id.
            if (form.getGroupName() != null) {
                if (form.getGroupName().toLowerCase().contains("Doctoral".toLowerCase())) {
                    stringIntegerHashMap.put("Doctoral", form.getGroupId());
                } else if (form.getGroupName().toLowerCase().contains("Masters".toLowerCase())) {
                    stringIntegerHashMap.put("Masters", form.getGroupId());
                } else if (form.getGroupName().toLowerCase().contains("Bachelors".toLowerCase())) {
                    stringIntegerHashMap.put("Bachelors", form.getGroupId());
                } else if (form.getGroupName().toLowerCase().contains("Diploma".toLowerCase()) && !form.getGroupName().toLowerCase().contains("pg")) {
                    stringIntegerHashMap.put("Diploma", form.getGroupId());
                } else if (form.getGroupName().toLowerCase().replace("_", "").contains("profQualification".toLowerCase())) {
                    stringIntegerHashMap.put("profQualification", form.getGroupId());
                } else if (form.getGroupName().toLowerCase().replace("_", "").contains("pgDiploma".toLowerCase())) {
                    stringIntegerHashMap.put("pgDiploma", form.getGroupId());
                }

                // Intermediate always maps to group 1100, the group handleSuccess gives to the
                // security fields. The entry is written once for each named field.
                stringIntegerHashMap.put("Intermediate", 1100);
            }

            if (!groupIdMap.containsKey(groupId)) {
                ArrayList<RegistrationForm> list = new ArrayList<>();
                list.add(form);
                groupIdMap.put(groupId, list);
                // A repeated group id is appended to its existing list and does not take a new
                // position.
                groupIdArray.put(groupIndex, groupId);
                groupIndex++;
            } else {
                groupIdMap.get(groupId).add(form);
            }
        }
        // Turns each degree type found into the groups shown for it, highest level first. Doctoral
        // gives Doctoral, Masters, Bachelors; pgDiploma gives pgDiploma, Masters, Bachelors;
        // profQualification gives itself then Bachelors. Bachelors, Diploma and Intermediate each
        // give only their own group.
        for (String key : stringIntegerHashMap.keySet()) {
            switch (key) {
                case "pgDiploma": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("pgDiploma"));
                    linkedList.add(stringIntegerHashMap.get("Masters"));
                    linkedList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                    break;
                }

                case "Masters": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("Masters"));
                    linkedList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                    break;
                }
                case "Doctoral": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("Doctoral"));
                    linkedList.add(stringIntegerHashMap.get("Masters"));
                    linkedList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                    break;
                }
                case "Bachelors": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                    break;
                }
                case "profQualification": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("profQualification"));
                    linkedList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                    break;
                }
                case "Diploma": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("Diploma"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                    break;
                }
                case "Intermediate": {
                    LinkedList<Integer> linkedList = new LinkedList<>();
                    linkedList.add(stringIntegerHashMap.get("Intermediate"));
                    degreeTypeSpecialCasesMap.put(key, linkedList);
                }
            }
        }

        // Labels are filled before the first binding, because setLabelOnFragment and the diploma
        // checks read them.
        AMLog.d("group id map size : " + groupIdMap.size());
        getGroupLabel();
        decideFragmentFlow(false);
    }

    /**
     * Fills the label and name tables from each group's first field. Then, for the group whose
     * first field is the degree selector, it links every group whose label contains an option's
     * text to that option's key.
     */
    private void getGroupLabel() {
        for (int id : groupIdMap.keySet()) {
            groupLabelList.put(id, groupIdMap.get(id).get(0).getGroupLabel());
            groupNameList.put(id, groupIdMap.get(id).get(0).getGroupName());
        }

        for (int id : groupIdMap.keySet()) {
            if (groupIdMap.get(id).get(0).getName().equalsIgnoreCase("degreeSelector")) {
                // The selector field's data is split with "," and "|" into an ordered key/value
                // map of its options.
                MyLinkedHashMap<String, String> formValuesMap = CommonUtils.getKeyValMapFromSplit(groupIdMap.get(id).get(0).getData(), ",", "\\|");
                for (int labelId : groupLabelList.keySet()) {
                    for (String key : formValuesMap.keySet()) {
                        // Text from one character before a "/" onwards is cut off. For "Bachelors
                        // / B.Tech" the slash is at index 10, so substring(0, 9) gives
                        // "Bachelors".
                        String value = (formValuesMap.get(key).contains("/") ? formValuesMap.get(key).substring(0, (formValuesMap.get(key).indexOf("/") - 1)) : formValuesMap.get(key));
                        {
                            if (groupLabelList.get(labelId).contains(value)) {
                                groupIdWithSelectorKeyMAp.put(labelId, key);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Updates the group title, the page counter and the Previous and Next buttons for the visible
     * page. Fragments call it through the change-label action.
     */
    private void setLabelOnFragment() {
        if (!testAppStatus.isSvarIdLogin()) {
            if (fragmentsContainer.size() > 0) {
                groupTitleView.setText(groupLabelList.get(currentGroupId));
                // Previous is hidden on the first position and while only one page has been bound.
                if (fragmentsContainer.size() > 1 && (!(currentGroupId == groupIdArray.get(0)))) {
                    // Group 1100, the security page, is treated as the final page: Previous is
                    // hidden, Next reads Submit, and a submit analytics event is sent.
                    if (currentGroupId == 1100) {
                        previousBtn.setVisibility(View.GONE);
                        nextBtn.setText(CommonUtils.findString("action_submit", R.string.action_submit));
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_registration_form_submit_cta",
                                        R.string.category_registration_form_submit_cta))
                                .setAction(CommonUtils.findString("action_submit",
                                        R.string.action_submit))
                                .build());

                    } else {
                        previousBtn.setVisibility(View.VISIBLE);
                        nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                    }

                } else {
                    previousBtn.setVisibility(View.GONE);
                    nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                }

                // The counter is 1-based. Position 2 of 5 groups is shown as 3 of 5 through the
                // groupCount format.
                fragmentIndex = groupIdArray.indexOfValue(currentGroupId) + 1;
                groupCount.setText(String.format(Locale.getDefault(),
                        CommonUtils.findString("groupCount", R.string.groupCount), String.valueOf(fragmentIndex), groupIdMap.size()));

                CommonUtils.saveLogIntoDB(getApplicationContext(), "fragment transition", "RegistrationActivity", "info", "Total fragment :" + "" + groupIdMap.size() + " fragment transition as per groupId : " + fragmentIndex, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }
        } else if (testAppStatus.isSvarIdLogin()) {
            if (fragmentsContainer.size() == 0) {
                if (groupIdMap.size() == 1) {
                    groupTitleView.setText(groupLabelList.get(currentGroupId));
                    previousBtn.setVisibility(View.GONE);
                    nextBtn.setText(CommonUtils.findString("action_submit", R.string.action_submit));
                }
            } else if (fragmentsContainer.size() > 0) {
                groupTitleView.setText(groupLabelList.get(currentGroupId));
                if (fragmentsContainer.size() > 1 && (!(currentGroupId == groupIdArray.get(0)))) {
                    if (fragmentsContainer.size() >= groupIdMap.size()) {
                        previousBtn.setVisibility(View.GONE);
                        nextBtn.setText(CommonUtils.findString("action_submit", R.string.action_submit));
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_registration_form_submit_cta",
                                        R.string.category_registration_form_submit_cta))
                                .setAction(CommonUtils.findString("action_submit",
                                        R.string.action_submit))
                                .build());
                    } else {
                        previousBtn.setVisibility(View.VISIBLE);
                        nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                    }

                } else {
                    previousBtn.setVisibility(View.GONE);
                    nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                }
            }
        }
    }

    /**
     * Adds a new page for currentGroupId and makes it current. The page's fields may come from the
     * selected degree's group list instead of the list passed in. The fragment is added, not
     * replaced, so earlier pages stay behind it and hideRegistrationFormView can hide it later.
     */
    private void bindRegistrationFormView(ArrayList<RegistrationForm> list) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The degree list applies only when the selected type has one and the diploma skip is not
        // active.
        if (degreeTypeSpecialCasesMap.containsKey(selectedDegreeType) && !notDoneDiploma) {

            // Coming straight from the degree selector with an unconfirmed selection that differs
            // from the last one seen resets the counter to the full list length.
            if (groupIdMap.get(previousGroupId).get(0).getName().equals("degreeSelector") && !degreeSelected) {
                if (!getDegreeSelectorId().equalsIgnoreCase(previousDegreeSelected)) {
                    // it means previous selection not match the current selection
                    selectedDegreeType = getDegreeSelectorId();
                    previousDegreeSelected = getDegreeSelectorId();
                    counter = degreeTypeSpecialCasesMap.get(selectedDegreeType).size();
                }

            }
            // Each binding takes the next group of the list. For a Masters list [40, 30] with
            // counter 2, index 0 gives group 40. The next binding has counter 1, so index 1 gives
            // group 30. Once the counter reaches 0, the passed list is used.
            if (counter > 0) {
                int degreeIndex = degreeTypeSpecialCasesMap.get(selectedDegreeType).size() - counter;
                list = groupIdMap.get(degreeTypeSpecialCasesMap.get(selectedDegreeType).get(degreeIndex));
                counter--;
            }
            currentFragment = RegistrationFragment.newInstance(list);
            currentFragment.setPreviousIndex(previousGroupId);
        } else {
            currentFragment = RegistrationFragment.newInstance(list);
            currentFragment.setPreviousIndex(previousGroupId);
        }
        // The fragment is stored under currentGroupId even when its fields came from another group
        // of the degree list.
        fragmentsContainer.put(currentGroupId, currentFragment);
        transaction.add(R.id.groupFragmentView, currentFragment);
        // The back stack entry is named after the group this page was reached from.
        transaction.addToBackStack(String.valueOf(previousGroupId));
        AMLog.d("fragment index bindRegistrationFormView : " + currentGroupId);
        // Allowing state loss lets a binding that arrives after onSaveInstanceState go through.
        // Any IllegalStateException that still occurs is printed and ignored.
        try{
            transaction.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    /**
     * Steps back one page. It hides the visible page, makes the page stored as its previous index
     * current, and records on that page how to come forward again.
     */
    private void hideRegistrationFormView() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        RegistrationFragment fragment = (fragmentsContainer.get(currentGroupId));
        if (fragment == null) {
            AMLog.d("fragment null");
        } else {
            AMLog.d("fragment not null");
            transaction.hide(fragment);
        }
        AMLog.d("fragment index hideRegistrationFormView : " + fragmentIndex);

        currentFragment = fragmentsContainer.get(fragment.getPreviousIndex());
        // Returning to the degree selector drops collected keys containing "year" but not
        // "passing". For example, "bachelorYear" is removed while "passingYear10" is kept, so the
        // next degree path starts clean.
        if (groupIdMap.get(fragment.getPreviousIndex()).get(0).getName().equals("degreeSelector")) {
            Set<String> set = registrationValuesMapping.keySet();
            List<String> keysToBeRemoved = new ArrayList<>();
            for (String key : set) {
                if (key.toLowerCase().contains("year") && !key.toLowerCase().contains("passing")) { // removing details of degree selecter on previous click
                    keysToBeRemoved.add(key);
                }
            }
            /**
             * Removing values stored in linkedhashmap while previous
              */
            for (String key : keysToBeRemoved) {
                registrationValuesMapping.remove(key);
            }
        }

        // The security page is removed from the container, so going forward binds it again. Any
        // other page is remembered as the previous page's next index.
        if (currentGroupId == 1100) {
            fragmentsContainer.remove(currentGroupId);
        } else {
            currentFragment.setNextIndex(currentGroupId);
        }
        currentGroupId = fragment.getPreviousIndex();
        transaction.commit();
    }

    /**
     * Goes forward to a page that already exists. It uses the next index stored on the fragment of
     * previousGroupId and shows that page when it is hidden.
     */
    private void showHiddenFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        RegistrationFragment fragment = (fragmentsContainer.get(previousGroupId));
        // Once a degree type is chosen, an unset next index (0) is filled with the visible group
        // before it is used.
        if (selectedDegreeType != null) {
            if (fragment.getNextIndex() == 0) {
                fragment.setNextIndex(currentGroupId);
            }
        }

        // previousGroupId and currentGroupId are moved one step forward before the target's
        // visibility is checked.
        RegistrationFragment fragment1 = fragmentsContainer.get(fragment.getNextIndex());
        previousGroupId = currentGroupId;
        currentGroupId = fragment.getNextIndex();

        if (fragment1.isHidden()) {
            transaction.show(fragment1);
            currentFragment = fragment1;
            AMLog.d("fragment is hidden");
        } else {
            AMLog.d("fragment is visible");
        }
        AMLog.d("fragment index showHiddenFragment : " + fragmentIndex);
        transaction.commit();
    }

    /**
     * 1-based page position last computed by setLabelOnFragment, also written into logs.
     */
    private int fragmentIndex;

    /**
     * Decides which page follows and whether it is bound anew or re-shown. isBack true always
     * means one step back through hideRegistrationFormView.
     */
    private void decideFragmentFlow(boolean isBack) {
        AMLog.d("fragment index decideFragmentFlow : " + fragmentIndex);
        if (isBack) {
            hideRegistrationFormView();
        } else {
            // With no pages yet, the first group's page is bound directly.
            if (!fragmentsContainer.isEmpty()) {
                boolean flag = false;
                // Scans positions in order. An unconfirmed degree selector reached before the
                // visible page routes by the chosen degree. Otherwise the visible page's position
                // gives the next position, skipping a diploma detail group while notDoneDiploma is
                // set.
                for (int i = 0; i < groupIdArray.size(); i++) {
                    // The first branch only fires at the selector's own position, so it fires when
                    // the selector is the visible page or comes before it.
                    if (groupIdMap.get(groupIdArray.get(i)).get(0).getName().equals("degreeSelector") && !degreeSelected) {
                        degreeSelected = true;
                        selectedDegreeType = getDegreeSelectorId();
                        previousGroupId = currentGroupId;
                        int index = -1;
                        // index counts groupNameList values, and its order matches groupIdArray,
                        // so index is also the position of the matching group.
                        for (String value : groupNameList.values()) {
                            index++;
                            if (value != null && value.toLowerCase().replace("_", "").contains(getDegreeSelectorId().toLowerCase())) {
                                // With no diploma done, a group whose name contains
                                // "diplomadetail" is skipped for the one after it.
                                if (notDoneDiploma) {
                                    if (groupNameList.get(groupIdArray.get(index)).toLowerCase().contains("diplomadetail")) {
                                        currentGroupId = groupIdArray.get(index + 1);
                                    } else {
                                        currentGroupId = groupIdArray.get(index);
                                    }
                                } else {
                                    currentGroupId = groupIdArray.get(index);
                                }
                                break;
                            } else if (degreeSelectorId.equalsIgnoreCase("Intermediate")) {
                                currentGroupId = groupIdArray.get(groupIdArray.size() - 1);
                                break;
                            }

                        }
                        break;
                    } else {
                        // The next position is used without a bounds check, so this branch expects
                        // the visible page not to be the last.
                        if (currentGroupId == groupIdMap.get(groupIdArray.get(i)).get(0).getGroupId()) {
                            previousGroupId = currentGroupId;
                            if (!groupIdMap.get(groupIdArray.get(i)).get(0).getName().equals("degreeSelector")) {
                                degreeSelected = true;
                                // Example: the visible page is at position 2 and position 3 is
                                // labelled "Diploma Details" while notDoneDiploma is true, so
                                // position 4 becomes current.
                                if (notDoneDiploma) {
                                    if (groupLabelList.get(groupIdArray.get(i + 1)).toLowerCase().contains("diploma detail")) {
                                        currentGroupId = groupIdArray.get(i + 2);
                                    } else {
                                        currentGroupId = groupIdArray.get(i + 1);
                                    }
                                } else {
                                    currentGroupId = groupIdArray.get(i + 1);
                                }
                            }
                            break;

                        }
                    }
                }

                // A page not yet in the container is bound anew. With at most one page bound,
                // binding is chosen even when the group is present.
                if (!((fragmentsContainer.size() > 1) && (fragmentsContainer.containsKey(currentGroupId)))) {
                    bindRegistrationFormView(groupIdMap.get(currentGroupId));
                } else {
                    // After the degree selector, an existing page for the chosen degree is shown
                    // again. A new page is bound only when none exists.
                    if ((groupIdMap.get(previousGroupId).get(0).getName().equals("degreeSelector"))) {
                        if (((fragmentsContainer.size() > 1) && (fragmentsContainer.containsKey(currentGroupId)))) {
                            int j = -1;
                            // a new fragment is bound unless an already added one for the selected degree is shown
                            flag = true;
                            for (String value : groupNameList.values()) {
                                j++;
                                // The search stops at the first group name containing the selected
                                // key, whether or not that group was already bound.
                                if ((getDegreeSelectorId() != null) && (value.toLowerCase().contains(getDegreeSelectorId().toLowerCase()))) {
                                    if (fragmentsContainer.containsKey(groupIdArray.get(j))) {
                                        showHiddenFragment();
                                        flag = false;
                                    }
                                    break;
                                }
                            }

                            if (flag) {
                                bindRegistrationFormView(groupIdMap.get(currentGroupId));
                            }
                        }
                    } else {
                        showHiddenFragment();
                    }
                }

            } else {
                // This path binds the first page and runs only when the container is empty.
                bindRegistrationFormView(groupIdMap.get(currentGroupId));
            }
        }
    }

    /**
     * Hands lookup results to the visible page. When that page is not attached, the results are
     * dropped.
     */
    private void passDataToFragment(Intent intent) {
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.setDataIntoMap(intent);
        }
    }

    /**
     * Steps back one page unless the visible page is at position 0 or at most one page has been
     * bound. In those cases, and before any pages exist, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (groupIdArray != null) {
            if (!((groupIdArray.indexOfValue(currentGroupId) == 0) || (!(fragmentsContainer.size() > 1)))) {
                //strat flow handling
                decideFragmentFlow(true);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts the collected form data and security JSON, with notice parameters and, when captured,
     * a location. On success it stores the returned test and candidate details and goes to module
     * choice or module listing. On failure the handling depends on how the submission started.
     */
    private void runCandidateRegistrationApi(String data, String securityJson, String loginDomain) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_USER_REGISTER"));
        String authToken = authDetail.getApiToken();
        String secretKey = authDetail.getApiSecretKey();
        apiParams.addParamPair("formdata", data);
        apiParams.addParamPair("securityQuestion", securityJson);

        // The security JSON is also written to shared preferences on every submission attempt.
        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "SecurityJson", securityJson);

        CommonUtils.addDPNParams(apiParams, configEntity);

        // Preference value 1 makes location required. Without a fix, the submission stops here
        // with an alert whose button opens this app's settings page, and no request or progress
        // dialog is started.
        if (getSharedPreferences("MULTI_CHAT_SP_FILE",
                Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 1 && mLastLocation == null) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "RegistrationActivity - Location Not Found", "Location not found when compulsory", "info", "", false, getAmcatId());
            TestUtil.showAlertDialog(this, "", CommonUtils.findString("geo_location_necessary", R.string.geo_location_necessary), "", false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Open the app details settings
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            });
            return;
        } else if (getSharedPreferences("MULTI_CHAT_SP_FILE",
                Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && mLastLocation != null) {

            MyLinkedHashMap<String, Object> location = new MyLinkedHashMap<>();
            // A coordinate of exactly 0.0 is sent as null, so an unset latitude or longitude is
            // not sent as a real position.
            location.put("latitude", latitude == 0.0 ? null : latitude);
            location.put("longitude", longitude == 0.0 ? null : longitude);
            try {
                // The coordinates go as URL-encoded Gson JSON with keys latitude and longitude.
                apiParams.addParamPair("location", URLEncoder.encode(new Gson().toJson(location), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Every parameter, location included, is in place before the signature is computed, and
        // the signature header is added last.
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("User Registration signature key : " + signatureKey);
        apiParams.addHeaderPair("X-Api-Signature", signatureKey);
        RequestParams requestParams = apiParams.createRequestParams("RUN_CANDIDATE_REGISTRATION_TAG");
        showProgressDialog(CommonUtils.findString("msg_submit_registration_form_progress",
                R.string.msg_submit_registration_form_progress));
        // The data is cached before the request, so a later start can resubmit it through
        // handleDataFetch.
        saveFormData(data, securityJson);
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().register(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                hideProgressDialog();
                // Location is no longer needed once the registration has been answered.
                if (locationUpdatesStarted)
                    stopLocationUpdates();
                AMLog.d(apiResponse.getData());
                AMLog.d("Candidate Registration Form : " + apiResponse.getData());
                try {
                    CustomJsonObject jsonObject = new CustomJsonObject((String) apiResponse.getData());
                    TestDetailAmcat testDetailAmcat = TestDetailAmcat.parse(jsonObject);
                    // The module table is emptied and refilled from the response's chosen modules.
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(),
                            "tblModuleInfo");
                    UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(),
                            testDetailAmcat.getChosenModules());

                    // The stored user record is updated with the AMCAT id returned in the
                    // response.
                    userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());

                    CommonUtils.crashlyticsSetCustomData(null, TextUtils.isEmpty(userDetails.getAmcatId()) ? "null" : userDetails.getAmcatId(),true);
                    CommonUtils.crashlyticsSetCustomData("name", TextUtils.isEmpty(userDetails.getUserName()) ? "null" : userDetails.getUserName(),false);
                    CommonUtils.crashlyticsSetCustomData("email", TextUtils.isEmpty(userDetails.getEmailId()) ? "null" : userDetails.getEmailId(),false);
                    CandidateDetails candidateDetails = CandidateDetails.parseCandidateDetails(new CustomJsonObject(jsonObject.getString("candidateDetails")));
                    UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);
                    Intent intent = getBaseForwardIntent();
                    intent.putExtra("EXTRA_CANDIDATE_DETAILS", candidateDetails);
                    // Without chosen modules, the route follows the user's module delivery
                    // criteria: 2 and 4 choose modules, 3 lists modules, and any other value goes
                    // by the pool flag. With chosen modules, the listing is always used.
                    if (testDetailAmcat.getChosenModules() == null) {
                        switch (userDetails.getModuleDeliveryCriteria()) {
                            case 2:
                            case 4:
                                moveToChooseModule(testDetailAmcat, intent);
                                break;
                            case 3:
                                moveToModuleListing(testDetailAmcat, intent);
                                break;
                            default:
                                if (userDetails.isPoolData())
                                    moveToChooseModule(testDetailAmcat, intent);
                                else
                                    moveToModuleListing(testDetailAmcat, intent);
                        }
                    } else {
                        moveToModuleListing(testDetailAmcat, intent);
                    }
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "RegistrationScreen", "DEVICE INFO", "info", "ANDROID_APP_Buildtype release  ANDROID_APP_VersionCode: 28, ANDROID_APP_VersionName 2.3    " + TestUtil.getDeviceInfo(getApplicationContext()), false, userDetails.getAmcatId());
                    saveLogsForDeviceInfo(isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // The intent's target class was set by the move method just called, and this
                    // activity finishes after starting it.
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {

                    TestUtil.showErrorDialog(RegistrationActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), e.getLocalizedMessage());
                    AMLog.e(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for runCandidateRegistrationApi " + "exception : " + e + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    e.printStackTrace();
                    // A response that cannot be parsed goes down the same failure path as a
                    // network error.
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    e.printStackTrace();
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(@NonNull Exception e) {
                AMLog.e(e);
                hideProgressDialog();
                if (locationUpdatesStarted)
                    stopLocationUpdates();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runResumeTestApi " +
                        "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(RegistrationActivity.this, e);
                // A failed resubmit of cached or auto-login data clears the cached form and loads
                // a fresh one, first setting up the form an auto-login submission skipped.
                // Failures started by the Next button leave the cache and form in place.
                if (!isComingFromNextButtonClick) {
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblRegistrationForm");
                    if (groupIdArray == null) {
                        groupIdArray = new SparseIntArray();
                        setUpToolbar(false);
                    } else {
                        handleDataFetch();
                    }
                }
            }
        });
    }

    /**
     * Points the forward intent at module choice and records it as the resume activity.
     * testAppStatus is not saved here.
     */
    private void moveToChooseModule(TestDetailAmcat response, Intent intent) {

        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", response);
        intent.setClass(this, ChooseModuleActivity.class);
        //Set ChooseModuleActivity as the resume activity
        testAppStatus.setResumeActivity(ChooseModuleActivity.class.getName());
    }

    /**
     * Points the forward intent at the module listing and saves testAppStatus with it as the
     * resume activity.
     */
    private void moveToModuleListing(TestDetailAmcat response, Intent intent) {

        // The first chosen module, when there is one, gets the status from
        // ModuleStatus.getInstance(0).
        if(response.getChosenModules()!=null && response.getChosenModules().size()>0)
            response.getChosenModules().get(0).setModuleStatus(ModuleStatus.getInstance(0));

        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", response);
        intent.setClass(RegistrationActivity.this, ModuleListingActivity.class);
        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());

    }

    /**
     * Keeps one cached submission: the registration form table is emptied before the new row is
     * inserted.
     */
    private void saveFormData(String data, String securityQuestions) {
        MyLinkedHashMap<String, String> formDataMap = new MyLinkedHashMap<>();
        formDataMap.put("data", data);
        formDataMap.put("securityQuestions", securityQuestions);
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblRegistrationForm");
        RegistrationFormHelper.insertRegistrationFormResult(this, formDataMap);
    }

    /**
     * Fetches field definitions and security questions for the user's company and passes the
     * response to handleSuccess. The title bar and Next button, hidden by noInterNetConnectivity,
     * are shown again after a successful fetch.
     */
    public void runGetRegistrationFormApi(String authToken, String secretKey, String loginDomain) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_REGISTERATION_FORM"));
        CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(), " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", false, "");

        // companyUserId is sent only when a user record exists locally.
        if(UserDatabaseHelper.fetchUserDetailDB(getApplicationContext())!=null)
            apiParams.addParamPair("companyUserId", Integer.toString(UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()).getCompanyUserId()));

        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Registration secret signature key : " + signatureKey);
        apiParams.addHeaderPair("X-Api-Signature", signatureKey);
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        RequestParams requestParams = apiParams.createRequestParams("RUN_GET_REGISTRATION_FORM_TAG");
        Call<ResponseBody> form = ApiUtil.getRetrofitInterface().getRegistrationForm(requestParams.getHeaders(),
                requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), form, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                AMLog.d("Registration Api Response : " + apiResponse);
                hideProgressDialog();
                handleSuccess((String) apiResponse.getData());
                titleGroupLayout.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onApiError(@NonNull Exception e) {
                AMLog.e(e);
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runGetRegistrationFormApi " +
                        "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(RegistrationActivity.this, e);


            }
        });
    }

    /**
     * Replaces the page container's content without adding to the back stack, for the error
     * fragment. When an old fragment is given it is detached in the same transaction. Nothing is
     * committed while the activity is finishing.
     */
    public void bindFragment(Fragment freshFragment, Fragment oldFragment) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction().disallowAddToBackStack();
        if (oldFragment != null && freshFragment != null) {
            transaction
                    .replace(R.id.groupFragmentView, freshFragment)
                    .detach(oldFragment);
            if (!RegistrationActivity.this.isFinishing()) {
                transaction.commit();
            }
        } else {
            if (freshFragment != null) {
                transaction.replace(R.id.groupFragmentView, freshFragment);
                if (!RegistrationActivity.this.isFinishing()) {
                    transaction.commit();
                }

            } else {
                AMLog.e(new Exception("Fresh Fragment is null"));

            }
        }
    }


    /**
     * Parses the form response, appends the group 1100 security fields and builds the pages. Parse
     * errors are sent to serverFault as 503 responses, which can retry the fetch.
     */
    private void handleSuccess(String apiResponse) {
        try {
            CustomJsonObject jsonObject = new CustomJsonObject(apiResponse);
            ArrayList<RegistrationForm> list = RegistrationForm.parseRegistrationForm(jsonObject.getJSONArray("formFields"));
            ArrayList<SecurityQuestion> questionsList = SecurityQuestion.parseSecurityQuestionListApi(
                    jsonObject.getJSONObject("securityQuestions"));

            // The user record is loaded here when still missing, because the branch below reads
            // its TPOD type and interface language.
            if (userDetails == null) {
                CommonUtils.saveLogBeforeFetchingUserDetails(this,
                        "Class: " + this.getClass().getSimpleName(),
                        " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()),
                        "", false, "");
                userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
            }

            if (questionsList != null && questionsList.size() > 0) {
                // "Candidate TPOD" users get only a disclaimer field on the 1100 page, even when
                // the server sent questions.
                if ("Candidate TPOD".equals(userDetails.getTpodType())) {
                    RegistrationForm form = new RegistrationForm(CommonUtils.findString("label_security_questions", R.string.label_security_questions), 1000,
                            true, "Disclaimer", "securityQuestionsId");
                    form.setTypeSpecialCase("securityQuestionsId");
                    form.setGroupId(1100);
                    form.setGroupLabel(CommonUtils.findString("details_saved", R.string.details_saved));
                    form.setLabel(CommonUtils.findString("security_message_for_cTPOD", R.string.security_message_for_cTPOD));
                    list.add(form);
                } else {
                    RegistrationForm form = new RegistrationForm(CommonUtils.findString("label_security_questions", R.string.label_security_questions), 1000,
                            true, "Drop Down", "securityQuestionsId");
                    form.setTypeSpecialCase("securityQuestionsId");
                    form.setGroupId(1100);
                    form.setGroupLabel(CommonUtils.findString("security_question", R.string.security_question));
                    // The question list is built for the user's interface language. The legacy
                    // code "in" is sent as "id".
                    form.setData(SecurityQuestion.getRegisterFormData(questionsList,
                            (userDetails.getInterfaceLanguage().equals("in") ? "id" : userDetails.getInterfaceLanguage())));

                    list.add(form);

                    RegistrationForm answer = new RegistrationForm(CommonUtils.findString("label_security_answer", R.string.label_security_answer),
                            1001,
                            true, "Text Box", "securityQuestionsAnswer");
                    answer.setTypeSpecialCase("securityQuestionsAnswer");
                    answer.setGroupId(1100);
                    answer.setGroupLabel(CommonUtils.findString("security_question", R.string.security_question));
                    list.add(answer);
                }

            } else {
              RegistrationForm form = new RegistrationForm(CommonUtils.findString("label_security_questions", R.string.label_security_questions), 1000,
                        true, "Disclaimer", "securityQuestionsId");
                form.setTypeSpecialCase("securityQuestionsId");
                form.setGroupId(1100);
                form.setGroupLabel(CommonUtils.findString("details_saved", R.string.details_saved));
                form.setLabel(CommonUtils.findString("security_message_for_cTPOD", R.string.security_message_for_cTPOD));
                list.add(form);

                hasFormFieldSecurityQuesNull = true;

            }
            // Sorting puts the added 1100 fields among the server fields before grouping.
            Collections.sort(list);
            categoriesElementByGroupId(list);
        } catch (JSONException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for parseComplexKeyValueData " + "exception : " + e + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            serverFault(BaseTestAmcatException.makeFailureApiResponse(503, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
        } catch (CriticalValueInvalidException e) {
            e.printStackTrace();
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error",
                    "Critical data missing in form data exception : " + e + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            serverFault(BaseTestAmcatException.makeFailureApiResponse(503, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
        }
    }

       /**
        * Loads the country list for the given group's page. The response array becomes an object
        * keyed by index, each entry becomes name/value pairs, and the second pair's value is used
        * as the label.
        */
       private void runCountryParamApi(int groupId) {

        try {
            if (authDetail != null) {
                final String authToken = authDetail.getApiToken();
                final String secretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_COUNTRY_DATA"));
                apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signatureKey);
                apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                RequestParams requestParams = apiParams.createRequestParams("RUN_COUNTRY_PARAMS_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getCountryData(requestParams.getHeaders()), requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        String stateData = (String) apiResponse.getData();
                        try{
                            // Example: ["a","b"] becomes {"0":"a","1":"b"}. A response that is not
                            // an array is logged here and parsed as an object unchanged.
                            JSONArray jsonArray = new JSONArray(stateData);
                            JSONObject arrayObject = new JSONObject();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrayObject.put(String.valueOf(i), jsonArray.get(i));
                            }
                            stateData = arrayObject.toString();
                        }catch (JSONException e){
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> listMyLinkedHashMap = parseComplexKeyValueData(stateData);
                        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("country");
                        intent.putExtra("EXTRA_DATA_KEY", groupId + "_country");
                        if (!RegistrationActivity.this.isFinishing()) {
                            // The list starts with a "-1" prompt entry. When the activity is
                            // finishing, only an empty map is sent.
                            myLinkedHashMap.put("-1", CommonUtils.findString("select_nationality", R.string.select_nationality));
                                myLinkedHashMap.putAll(extractNecessaryDataFromMapForCountry(listMyLinkedHashMap));

                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(@NonNull Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runStateParamApi " +
                                "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Loads the states for a country. An empty or null argument ends with the user's stored
     * country id, because the field is set from the argument first.
     */
    public void runStateParamApi(String countryId, int groupId) {

        try {
            this.countryId = countryId;
            if (authDetail != null) {
                final String authToken = authDetail.getApiToken();
                final String secretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_STATE_DATA"));
                if (countryId != null && !countryId.isEmpty()) {
                    apiParams.addParamPair("countryId", countryId);
                } else {
                    if(this.countryId!=null && !this.countryId.isEmpty()){
                        apiParams.addParamPair("countryId",this.countryId);
                    } else {
                        apiParams.addParamPair("countryId", String.valueOf(userDetails.getCountryId()));
                    }
                }
                apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signatureKey);
                apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                RequestParams requestParams = apiParams.createRequestParams("RUN_STATE_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getStateData(requestParams.getHeaders(), requestParams.getParameters()), requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("State");
                        intent.putExtra("EXTRA_DATA_KEY", groupId + "_State");
                        if (!RegistrationActivity.this.isFinishing()) {
                            myLinkedHashMap.put("-1", CommonUtils.findString("select_state", R.string.select_state));
                            // An array response yields a single entry: its first element's string
                            // under key "0". An object response fails the array parse and is read
                            // as id-to-name pairs.
                            try {
                                JSONArray jsonArray = new JSONArray((String) apiResponse.getData());
                                myLinkedHashMap.put("0", jsonArray.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myLinkedHashMap.putAll(parseSimpleKeyValueData((String) apiResponse.getData()));
                            }

                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(@NonNull Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runStateParamApi " +
                                "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Loads colleges for a state into the group's page, under the "college" action.
     */
    public void runCollegeParamApi(String stateId, int groupId) {

        try {
            if (authDetail != null) {
                final String authToken = authDetail.getApiToken();
                final String secretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_COLLEGE_DATA"));
                apiParams.addParamPair("stateId", stateId);
                apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                AMLog.d("state id : " + stateId);
                String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signatureKey);
                apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                RequestParams requestParams = apiParams.createRequestParams("RUN_COLLEGE_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getCollegeData(requestParams.getHeaders(), requestParams.getParameters()), requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        String stateData = (String) apiResponse.getData();
                        try{
                            JSONArray jsonArray = new JSONArray(stateData);
                            // An array response is unwrapped and placed under key "0". For
                            // example, [{"12":"X"}] becomes {"0":{"12":"X"}}, which
                            // extractNecessaryDataFromMap turns into "0" with value "X".
                            stateData =stateData.substring(1,stateData.length()-1);
                            stateData = "{\"0\":"+stateData+"}";
                        }catch (JSONException e){
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> listMyLinkedHashMap = parseComplexKeyValueData(stateData);
                        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("college");
                        intent.putExtra("EXTRA_DATA_KEY", groupId + "_college");
                        if (!RegistrationActivity.this.isFinishing()) {
                            myLinkedHashMap.put("-1", CommonUtils.findString("select_college", R.string.select_college));
                            myLinkedHashMap.putAll(extractNecessaryDataFromMap(listMyLinkedHashMap));
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(@NonNull Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runCollegeParamApi " +
                                "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Loads cities for a state. The response handling matches runStateParamApi: an array keeps
     * only its first element, and an object is read as id-to-name pairs.
     */
    public void runCityParamApi(String stateId, int groupId) {
        try {
            if (authDetail != null) {
                final String authToken = authDetail.getApiToken();
                final String secretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_CITY_DATA"));
                apiParams.addParamPair("stateId", stateId);
                apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                AMLog.d("state id : " + stateId);
                String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signatureKey);
                apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                RequestParams requestParams = apiParams.createRequestParams("RUN_CITY_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getCityData(requestParams.getHeaders(), requestParams.getParameters()), requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("city");
                        intent.putExtra("EXTRA_DATA_KEY", groupId + "_city");
                        if (!RegistrationActivity.this.isFinishing()) {
                            myLinkedHashMap.put("-1", CommonUtils.findString("select_city", R.string.select_city));
                            try {
                                JSONArray jsonArray = new JSONArray((String) apiResponse.getData());
                                myLinkedHashMap.put("0", jsonArray.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myLinkedHashMap.putAll(parseSimpleKeyValueData((String) apiResponse.getData()));
                            }

                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(@NonNull Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(RegistrationActivity.this, "api failure", "RegistrationActivity", "error", "api error for runCityParamApi " +
                                "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Loads degree options for the group's page, under the "degree" action. The response array is
     * wrapped under "0" in the same way as for colleges.
     */
    public void runDegreeParamApi(String univId, int groupId) {

        try {
            if (authDetail != null) {
                final String authToken = authDetail.getApiToken();
                final String secretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_DEGREE_DATA"));
                apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                AMLog.d("state id : " + univId);
                String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signatureKey);
                apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                RequestParams requestParams = apiParams.createRequestParams("RUN_DEGREE_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getDegreeData((requestParams.getHeaders())), requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);

                        hideProgressDialog();
                        String stateData = (String) apiResponse.getData();
                        try{
                            JSONArray jsonArray = new JSONArray(stateData);
                            stateData =stateData.substring(1,stateData.length()-1);
                            stateData = "{\"0\":"+stateData+"}";
                        }catch (JSONException e){
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> listMyLinkedHashMap = parseComplexKeyValueData(stateData);
                        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("degree");
                        intent.putExtra("EXTRA_DATA_KEY", groupId + "_degree");
                        if (!RegistrationActivity.this.isFinishing()) {
                            myLinkedHashMap.put("-1", CommonUtils.findString("select_degree", R.string.select_degree));
                            myLinkedHashMap.putAll(extractNecessaryDataFromMap(listMyLinkedHashMap));

                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(@NonNull Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runCityParamApi " +
                                "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Loads subjects for a degree into the group's page, under the "stream" action, with the same
     * array wrapping as for colleges.
     */
    public void runSubjectParamApi(String degreeId, int groupId) {

            try {
                if (authDetail != null) {
                    final String authToken = authDetail.getApiToken();
                    final String secretKey = authDetail.getApiSecretKey();
                    ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_SUBJECT_LIST_DATA"));
                    apiParams.addParamPair("degreeId", degreeId);
                    apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                    AMLog.d("state id : " + degreeId);
                    String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                    AMLog.d("Registration secret signature key : " + signatureKey);
                    apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                    RequestParams requestParams = apiParams.createRequestParams("RUN_SUBJECT_PARAM_TAG");
                    showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                    ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getSubjectData(requestParams.getHeaders(), requestParams.getParameters()), requestParams, new ApiCallBacks() {
                        @Override
                        public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                            AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                            AMLog.d("Registration Api Response : " + apiResponse);
                            hideProgressDialog();
                            String stateData = (String) apiResponse.getData();
                            try{
                                JSONArray jsonArray = new JSONArray(stateData);
                                stateData =stateData.substring(1,stateData.length()-1);
                                stateData = "{\"0\":"+stateData+"}";
                            }catch (JSONException e){
                                AMLog.e(e);
                            }
                            MyLinkedHashMap<String, ArrayList<NameValuePair>> listMyLinkedHashMap  = parseComplexKeyValueData(stateData);
                            MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                            Intent intent = new Intent();
                            intent.setAction("stream");
                            intent.putExtra("EXTRA_DATA_KEY", groupId + "_stream");
                            if (!RegistrationActivity.this.isFinishing()) {
                                myLinkedHashMap.put("-1", CommonUtils.findString("select_stream", R.string.select_stream));
                                myLinkedHashMap.putAll(extractNecessaryDataFromMap(listMyLinkedHashMap));

                            }
                            intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                            passDataToFragment(intent);
                        }

                        @Override
                        public void onApiError(@NonNull Exception e) {
                            AMLog.e(e);
                            hideProgressDialog();
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runCityParamApi " +
                                    "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        }
                    });
                }
            } catch (NullPointerException e) {
                AMLog.e(e);
            }
        }


    /**
     * Loads universities, signing only the URL and method because there are no parameters. The
     * response handling matches runStateParamApi.
     */
    private void runUniversityParamApi(int groupId) {
        try {
            if (authDetail != null) {
                final String authToken = authDetail.getApiToken();
                final String secretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_UNIVERSITY_DATA"));
                apiParams.addHeaderPair("X-Api-AuthToken", authToken);
                String signatureKey = ApiSignature.createSignature(authToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signatureKey);
                apiParams.addHeaderPair("X-Api-Signature", signatureKey);
                RequestParams requestParams = apiParams.createRequestParams("RUN_UNIVERSITY_PARAMS_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().getUniversityData(requestParams.getHeaders()), requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("university");
                        intent.putExtra("EXTRA_DATA_KEY", groupId + "_university");
                        if (!RegistrationActivity.this.isFinishing()) {
                            myLinkedHashMap.put("-1", CommonUtils.findString("select_university", R.string.select_university));
                            try {
                                JSONArray jsonArray = new JSONArray((String) apiResponse.getData());
                                myLinkedHashMap.put("0", jsonArray.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myLinkedHashMap.putAll(parseSimpleKeyValueData((String) apiResponse.getData()));
                            }

                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", myLinkedHashMap);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(@NonNull Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runUniversityParamApi " +
                                "exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Reads a flat JSON object into an ordered id-to-text map. A JSON parse error is logged and
     * gives null.
     */
    private MyLinkedHashMap<String, String> parseSimpleKeyValueData(String data) {
        try {
            CustomJsonObject jsonObject = new CustomJsonObject(data);
            MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = (String) jsonObject.get(key);
                myLinkedHashMap.put(key, value);
            }
            AMLog.d("hashmap size : " + myLinkedHashMap.size());

            return myLinkedHashMap;
        } catch (JSONException e) {
            AMLog.e("Exception while parsing city data : " + e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for parseSimpleKeyValueData " + "exception : " + e + " api response : " + data, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        }
        return null;

    }

    /**
     * Reads a JSON object into ordered lists of name/value pairs. An object value gives one pair
     * per key, and an array value gives pairs named "0", "1" and so on. A JSON parse error is
     * logged and gives null.
     */
    private MyLinkedHashMap<String, ArrayList<NameValuePair>> parseComplexKeyValueData(String data) {
        try {
            MyLinkedHashMap<String, ArrayList<NameValuePair>> myLinkedHashMap = new MyLinkedHashMap<>();
            CustomJsonObject jsonObject = new CustomJsonObject(data);

            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);

                if (value instanceof JSONObject) {
                    ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
                    Iterator<String> subIterator = ((JSONObject) value).keys();
                    while (subIterator.hasNext()) {
                        NameValuePair namePair = new NameValuePair();
                        String subKey = subIterator.next();
                        String subValue = ((JSONObject) value).getString(subKey);
                        namePair.setName(subKey);
                        namePair.setValue(subValue);

                        nameValuePair.add(namePair);
                    }
                    myLinkedHashMap.put(key, nameValuePair);

                } else if (value instanceof JSONArray) {
                    ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
                    JSONArray subArray = (JSONArray) value;
                    for (int j = 0; j < subArray.length(); j++) {
                        NameValuePair namePair = new NameValuePair();
                        String subKey = String.valueOf(j);
                        String subValue = subArray.getString(j);
                        namePair.setName(subKey);
                        namePair.setValue(subValue);

                        nameValuePair.add(namePair);
                    }
                    myLinkedHashMap.put(key, nameValuePair);
                } else {
                    myLinkedHashMap.put(key, (ArrayList<NameValuePair>) value);
                }
            }
            AMLog.d("hashmap size : " + myLinkedHashMap.size());
            return myLinkedHashMap;
        } catch (JSONException e) {
            AMLog.e("Exception while parsing city data : " + e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for parseComplexKeyValueData " + "exception : " + e + " api response : " + data, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        }
        return null;
    }

    /**
     * Next step after a successful svar registration. The resume activity is saved before the
     * switch, so a restart lands on the audio download screen.
     */
    @Override
    protected void startNextActivity() {
        testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(RegistrationActivity.this, DownloadAudioActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    /**
     * Unless a system dialog opened with the flag set, a pause hands over to the base class's
     * startResumeActivity with the current focus flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        if (!IS_START_FOR_RESULT)
            startResumeActivity(false, offFocusFlag);
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    /**
     * Dispatches page requests. Lookups fetch data and send it back through passDataToFragment,
     * retry refetches the form, label change refreshes the header, and resume upload starts the
     * upload. Unlisted actions are ignored.
     */
    @Override
    public void onActionPerformed(@NonNull Intent intent) {
        String action = intent.getAction();
        int groupIndex;
        String universityId = "";
        switch (action) {
                   case "ACTION_FETCH_DEGREE_LIST":
                groupIndex = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                try{
                    universityId = (groupIdMap.get(currentGroupId).get(0).getGroupLabel()).toLowerCase();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The degree type code comes from the visible group's first label, tested in
                // order: "diploma" gives "0", "bachelor" "2", "master" "1", "others" "others", and
                // anything else "3". An unreadable label leaves an empty code.
                String degreeType = "";
                if(!(universityId ==null || universityId.equalsIgnoreCase(""))){
                    if (universityId.toLowerCase().contains("diploma")) {
                        degreeType = "0";
                    } else if (universityId.toLowerCase().contains("bachelor")) {
                        degreeType = "2";
                    } else if (universityId.toLowerCase().contains("master")) {
                        degreeType = "1";
                    } else if (universityId.toLowerCase().contains("others")) {
                        degreeType = "others";
                    } else
                        degreeType = "3";
                }


                runDegreeParamApi(degreeType, groupIndex);
                break;
            case "ACTION_FETCH_UNIVERSITY_LIST":
                groupIndex = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runUniversityParamApi(groupIndex);
                break;
            case "ACTION_FETCH_STATE_LIST":
                groupIndex = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runStateParamApi(null, groupIndex);
                break;
            case "ACTION_FETCH_COLLEGE_LIST":
                groupIndex = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runCollegeParamApi(null, groupIndex);
                break;
            case "ACTION_FETCH_COUNTRY_LIST":
                groupIndex = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runCountryParamApi(groupIndex);
                break;
            case "ACTION_RETRY_GET_REGISTRATION_FORM":
                handleDataFetch();
                break;
            case "ACTION_CHANGE_LABEL":
                setLabelOnFragment();
                break;
            // The page passes the chosen file's path under the "path" extra.
            case "checkPermissionAndUploadResume":
             String path = intent.getStringExtra("path");
             startUploadResume(path);
             break;
            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                super.onActionPerformed(intent);
                break;
        }
    }

    /**
     * Takes the first pair's value for each key, in order. If one entry throws, the rest are
     * skipped and the entries built so far are returned.
     */
    private MyLinkedHashMap<String, String> extractNecessaryDataFromMap(
            MyLinkedHashMap<String, ArrayList<NameValuePair>> listMyLinkedHashMap) {
        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
        try{
            for (int i = 0; i < listMyLinkedHashMap.size(); i++) {
                myLinkedHashMap.put(listMyLinkedHashMap.getKey(i), listMyLinkedHashMap.getValue(i).get(0).getValue());
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        return myLinkedHashMap;
    }

    /**
     * Takes the second pair's value for each key, so every country entry needs at least two pairs.
     */
    private MyLinkedHashMap<String, String> extractNecessaryDataFromMapForCountry(
            MyLinkedHashMap<String, ArrayList<NameValuePair>> listMyLinkedHashMap) {
        MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
        for (int i = 0; i < listMyLinkedHashMap.size(); i++) {
            myLinkedHashMap.put(listMyLinkedHashMap.getKey(i),
                    listMyLinkedHashMap.getValue(i).get(1).getValue());
        }
        return myLinkedHashMap;
    }

    /**
     * Hides the header and Next and swaps the page area for the error fragment. Its retry action
     * runs handleDataFetch again.
     */
    @Override
    public void noInterNetConnectivity(@Nullable String tag) {
        titleGroupLayout.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        bindFragment(ErrorConnectionFragment.getInstance("ACTION_RETRY_GET_REGISTRATION_FORM", false), currentFragment);
    }


    /**
     * Faults the base class does not handle are retried through handleDataFetch. The count rises
     * before each retry, so with a maximum of 3, faults 1 to 3 retry and the fourth shows the error
     * and resets the count. The fault is always reported as handled.
     */
    @Override
    public boolean serverFault(@NonNull ApiResponse apiResponse) {
        if (!super.serverFault(apiResponse)) {
            if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                apiRetryCount++;
                handleDataFetch();
            } else {
                apiRetryCount = 0;
                somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            }
        }
        return (true);
    }

    /**
     * Records whether the diploma is not done, but only while a page whose label contains
     * "bachelor" is visible. When it is not done, the diploma group's page is dropped from the
     * container, so later routing cannot show it again.
     */
    @Override
    public void haveDoneDiploma(Boolean isNotDoneDiploma) {

        if (groupLabelList.get(currentGroupId).toLowerCase().contains("bachelor")) {
            notDoneDiploma = isNotDoneDiploma;
            if (isNotDoneDiploma) {
                if (fragmentsContainer.containsKey(stringIntegerHashMap.get("Diploma"))) {
                    fragmentsContainer.remove(stringIntegerHashMap.get("Diploma"));
                }
            }
        }
    }

    /**
     * Uploads the file at path as a multipart "file" part plus a plain-text name part. An empty
     * path does nothing. On success the returned file name is shown on the page's upload button.
     */
    private void startUploadResume(String path) {
        if (!TextUtils.isEmpty(path)) {
            showProgressDialog(CommonUtils.findString("uploading_resume", R.string.uploading_resume));
            File file = new File(path);
            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            RequestBody name = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            AMLog.v("*********************** Retrofit upload resume");
            Call<ResponseBody> call = ApiUtil.getRetrofitInterface().uploadResumeData(body, name);
            ApiUtil.executeMultipartRequest(getApplicationContext(), call, new ApiCallBacks() {
                @Override
                public void onApiSuccess(@NonNull ApiResponse apiResponse) {
                    hideProgressDialog();
                    try {
                        AMLog.v("*********************** Retrofit upload resume success");
                        String fileName = new JSONObject((String) apiResponse.getData()).optString("file");
                        // Success requires isSuccess true in the response. A false value or
                        // unparsable JSON shows the failure toast.
                        if (new JSONObject((String) apiResponse.getData()).getBoolean("isSuccess")) {
                            if (fileName != null && !TextUtils.isEmpty(fileName))
                                currentFragment.setResumeUploadButtonText(fileName);
                            Toast.makeText(RegistrationActivity.this, CommonUtils.findString("upload_success", R.string.upload_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegistrationActivity.this, CommonUtils.findString("upload_failed", R.string.upload_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegistrationActivity.this, CommonUtils.findString("upload_failed", R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onApiError(@NonNull Exception e) {
                    hideProgressDialog();
                    Toast.makeText(RegistrationActivity.this, CommonUtils.findString("upload_failed", R.string.upload_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Accepts paths ending in .pdf, .docx or .doc, ignoring case.
     */
    private static Boolean checkResumeFormat(@NonNull String path) {
        return path.toLowerCase().endsWith(".pdf") || path.toLowerCase().endsWith(".docx") ||
                path.toLowerCase().endsWith(".doc") ;
    }

    public RegistrationFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Takes the last known location when one exists and otherwise asks for updates inside the
     * callback. Updates are also requested straight after the lookup, so each connection starts
     * them.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        hideProgressDialog();
        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            mLastLocation = location;
                            latitude = mLastLocation.getLatitude();
                            longitude = mLastLocation.getLongitude();
                        }
                        else {
                            startLocationUpdates();
                        }
                    }
                });
        startLocationUpdates();
    }


    /**
     * A suspended connection is reconnected at once.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();

    }

    /**
     * Only logs the failure. With location required, submission is later blocked because no fix
     * arrives.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        hideProgressDialog();

        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i("RegistrationActivity", "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available. The device's current
            // configuration might not be supported with the requested API or a required component
            // may not be installed, such as the Android Wear application. You may need to use a
            // second GoogleApiClient to manage the application's optional APIs.
            Log.w("RegistrationActivity", "API Unavailable.");
        }
    }


    /**
     * Handles the coarse-location request made in onResume with code 6. A grant connects the
     * client. A denial may stop further requests and, when location is required, opens an
     * explanation dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 6) {
            // Received permission result for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGoogleApiClient.connect();
            } else {
                CommonUtils.saveLogIntoDB(this, "Permission Denied", "Location" + " Permission Request Denied", "info", "", isSvarIdLogin(), getAmcatId());

                // No rationale after a denial means the user chose not to be asked again. Either
                // that or preference value 2 stops onResume from asking again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || getSharedPreferences("MULTI_CHAT_SP_FILE",
                        Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 2) {
                    shouldAskForPermission = false;
                }

                // With location required and no rationale, the explanation dialog is shown and
                // flagged so onPause does not redirect.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && getSharedPreferences("MULTI_CHAT_SP_FILE",
                        Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 1) {
                    PermissionUtil.openPermissionDescriptionDialog(this, "LOCATION");
                    IS_START_FOR_RESULT = true;
                }
            }
        }
    }

    /**
     * Static, so the value is shared by every instance. It is set whenever a system dialog is
     * opened and cleared in onResume.
     */
    public static boolean IS_START_FOR_RESULT;

    /**
     * Creates the location request and asks Play services whether device settings allow it. When
     * settings can be changed, a resolution dialog opens with code 22, which onActivityResult
     * handles.
     */
    private void displayLocationSettingsRequest(Context context) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are requested every 10 seconds, and never accepted more often than every 5
        // seconds, at balanced power accuracy.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // setAlwaysShow asks for the resolution dialog to be shown whenever settings need a
        // change.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Satisfied settings start updates at once. If settings cannot be changed, it only
                // logs, and the later submission check decides what happens.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("REGISTER", "All location settings are satisfied.");
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be resolved through Google Play Services
                        // Show the "go to settings" dialog
                        Log.i("REGISTER", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        // The flag is set only after the dialog starts, so a failed start leaves
                        // onPause behaving normally.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(RegistrationActivity.this, 22);
                            IS_START_FOR_RESULT = true;
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("REGISTER", "PendingIntent unable to execute request.");
                            break;
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        Log.i("REGISTER", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Handles the settings dialog with code 22. Acceptance starts updates. A refusal stops further
     * asking only when the preference value is 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22) {
            switch (resultCode) {
                case RESULT_OK:
                    Log.i("Register", "User agreed to make required location settings changes.");
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    Log.i("Register", "User chose not to make required location settings changes.");
                    if (getSharedPreferences("MULTI_CHAT_SP_FILE",
                            Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 2) {
                        shouldAskForPermission = false;
                    }
                    break;
            }
        }
    }

    /**
     * Marks updates as started before requesting them. Fixes arrive in onLocationChanged, and the
     * request's status is not checked.
     */
    protected void startLocationUpdates() {
        locationUpdatesStarted = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }

    /**
     * Removes the update request made by startLocationUpdates and also hides any progress dialog.
     */
    protected void stopLocationUpdates() {
        hideProgressDialog();
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }

    /**
     * Each new fix replaces the stored one, so the submission sends the most recent coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        }
    }
}

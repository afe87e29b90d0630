/*
 * Shows the screen after a test ends. It stops the capture services left running from the test,
 * offers a Play Store link, lets the user refer a friend by phone number or e-mail, and finishes
 * through an opt-in checkbox. The refer and join actions each build a signed POST request from the
 * stored API token and secret. Both report back through callbacks that first hide the progress
 * dialog shown before the call. The checkbox state in wishChecked decides whether Finish calls the
 * join endpoint or goes straight to the auto-login end screen or the login screen.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;

public class TestCompleteActivity extends AmcatBaseActivity {


    private ImageView imageView;
    /**
     * Checkbox state, 1 for ticked and 0 for unticked. It starts at 1, so the join request runs
     * unless the user unticks the box.
     */
    private int wishChecked = 1;
    private ProceedButtonView proceedButtonView;
    private Tracker mTracker;
    private EditText referFriendId;
    private CustomTextView successText;
    /**
     * Holds the latest alert dialog so that its OK listener, which is built before the dialog
     * exists, can dismiss it when clicked.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The screen view is reported before super.onCreate and uses only the application context.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_refer_to_a_friend", R.string.screen_refer_to_a_friend));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);
        // Stopping the image service is requested whether or not it runs. The video recorder is
        // checked first so the log entry is written only when recording was active.
        stopService(new Intent(getApplicationContext(), ImageCaptureService.class));
        if(CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "TestCompleteActivity - onCreate",
                    "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
            stopService(backgroundVideoRecordingService);
        }
        extractParcelledData();
        setContentView(R.layout.activity_test_complete);
        menuActionEnable(true, false, false, false);
        setupToolbar(R.id.toolbar, CommonUtils.findString("test_complete_activity_name", R.string.test_complete_activity_name), false, false, true);
        initialise();
    }

    /**
     * Binds the views and fills their texts through CommonUtils.findString, which falls back to a
     * string resource. It then wires the Play Store, send, checkbox and finish click handlers.
     */
    private void initialise(){
        CustomTextView downloadText = (CustomTextView) findViewById(R.id.txt_download_myamcat);
        downloadText.setText(CommonUtils.findString("txt_download_myamcat", R.string.txt_download_myamcat));

        CustomTextView joinText = (CustomTextView) findViewById(R.id.txt_view_wish_join);
        joinText.setText(CommonUtils.findString("txt_view_wish_join", R.string.txt_view_wish_join));

        CustomTextView checkBoxText = (CustomTextView) findViewById(R.id.check_box_text);
        checkBoxText.setText(CommonUtils.findString("check_box_text", R.string.check_box_text));

        CustomTextView referFriendText = (CustomTextView) findViewById(R.id.txt_refer_friend);
        referFriendText.setText(CommonUtils.findString("txt_refer_friend", R.string.txt_refer_friend));

        successText = (CustomTextView) findViewById(R.id.submitted_success_text);
        successText.setText(CommonUtils.findString("feedback_refer_friend_success", R.string.feedback_refer_friend_success));

        imageView = (ImageView) findViewById(R.id.check_image_view);
        referFriendId = (EditText) findViewById(R.id.edit_txt_mail_id);
        referFriendId.setHint(CommonUtils.findString("edit_txt_email_hint", R.string.edit_txt_email_hint));
        if (referFriendId != null) {
            referFriendId.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        ImageView sendImageView = (ImageView) findViewById(R.id.image_view_send);
        ImageView playStoreImageView = (ImageView) findViewById(R.id.image_view_play_store);
        if (playStoreImageView!=null){
            playStoreImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.norrolio.myamcat&hl=en"));
                    // Keeps the launched store page out of the recent-tasks list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_myamcat_download_cta", R.string.category_myamcat_download_cta))
                            .build());
                }
            });
        }
        if (sendImageView!=null){
            sendImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_refer_a_friend_cta", R.string.category_refer_a_friend_cta))
                            .build());
                    // The raw text is sorted in three ways. Empty text shows a required-field
                    // error. Text that parses as a number is a phone number sent as contact type
                    // 1. Anything else must match the platform e-mail pattern and is sent as type
                    // 2.
                    String userName = referFriendId.getText().toString();
                    if(TextUtils.isEmpty(userName)){
                        LoginActivity.setStyledErrorMessage(referFriendId, CommonUtils.findString("error_field_required", R.string.error_field_required), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
                    }else {
                        try{
                            // A numeric entry is treated as a phone number, anything else as an e-mail address
                            Double.parseDouble(userName);
                            // Ten or more characters count as a phone number. For example,
                            // 0123456789 parses and has length 10, so it is sent, while 12345
                            // parses but is only 5 long and gets the invalid-number error.
                            if(userName.length()>=10){
                                showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                                runReferFriendApi("1",userName);
                            }else {
                                LoginActivity.setStyledErrorMessage(referFriendId, CommonUtils.findString("invalid_contact_number", R.string.invalid_contact_number), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
                            }
                        }
                        catch (NumberFormatException nFE){
                            // Reached for any text that Double.parseDouble rejects. A well-formed
                            // e-mail fails parsing, matches the pattern and is sent as type 2,
                            // while plain abc fails both and shows the invalid e-mail error.
                            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
                                LoginActivity.setStyledErrorMessage(referFriendId, CommonUtils.findString("error_invalid_email", R.string.error_invalid_email), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
                                AMLog.d(nFE.getMessage());
                            } else {
                                showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                                runReferFriendApi("2",userName);
                            }
                        }
                    }
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the two states and swaps the drawable to match.
                if (wishChecked == 0) {
                    imageView.setImageResource(R.drawable.checkbox_selected);
                    wishChecked = 1;
                }else{
                    imageView.setImageResource(R.drawable.checkbox_unselected);
                    wishChecked = 0;
                }
            }
        });

        proceedButtonView = (ProceedButtonView) findViewById(R.id.test_complete_finish_btn);
        proceedButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ticked, the join request runs, and both of its callbacks move on to the
                // login screen. When unticked, stored auto-login data picks the end screen
                // instead.
                if(wishChecked ==1){
                    showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                    runJoinMyAMCATApi();
                }else {
                    AutoLoginData data = UserDatabaseHelper.fetchAutoLoginData(getApplicationContext());
                    if (data != null && data.isAutoLogin()) {
                        Intent intent = new Intent(TestCompleteActivity.this, AutoLoginEndMessageActivity.class);
                        // New task plus clear task empties the back stack, so back cannot return
                        // into the test activities.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("EXTRA_ACTION_TYPE", "ACTION_TEST_COMPLETED");
                        startActivity(intent);
                        finish();
                    }else {
                        ThankYouScreen.startLoginScreen(TestCompleteActivity.this, null);
                    }
                }
            }
        });
        proceedButtonView.setText(CommonUtils.findString("txt_test_complete_finish", R.string.txt_test_complete_finish));
        proceedButtonView.setEnabled(true);
    }

    private void runJoinMyAMCATApi() {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_JOIN_MYAMCAT"));
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        // The signature is built from the token, secret, parameter map, URL and method string, so
        // every parameter is added before this call. The token and signature then travel as
        // headers.
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_JOIN_MYAMCAT_TAG");
        Call<ResponseBody> joinMyAmcatCall = ApiUtil.getRetrofitInterface().joinMyAmcat(requestParams.getHeaders(),
                requestParams.getParameters());
        // Error and success both hide the progress dialog and open the login screen, so a failed
        // join still lets the user leave.
        ApiUtil.executePostRequest(getApplicationContext(), joinMyAmcatCall, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                ThankYouScreen.startLoginScreen(TestCompleteActivity.this, null);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                AMLog.d("Login success"+response.getMessage());
                ThankYouScreen.startLoginScreen(TestCompleteActivity.this, null);
            }
        });
    }

    private void runReferFriendApi(String contactType, String contactInfo) {
        // Same signing order as runJoinMyAMCATApi, with the contact type (1 for phone, 2 for
        // e-mail) and the entered text added as extra parameters.
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_REFER_FRIEND"));
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("referredContactType", contactType);
        apiParams.addParamPair("referredContactInfo", contactInfo);
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_REFER_FRIEND_TAG");
        Call<ResponseBody> referFriendCall = ApiUtil.getRetrofitInterface().referFriend(requestParams.getHeaders(),
                requestParams.getParameters());
        ApiUtil.executePostRequest(getApplicationContext(), referFriendCall, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                // An error shows the exception message in a dialog that can only be dismissed. The
                // user stays on the screen and can send again.
                alertDialog = TestUtil.showAlertDialog(TestCompleteActivity.this, "", e.getMessage(), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                AMLog.d("refer friend success"+response.getMessage());
                try {
                    // The response data is read as a JSON string carrying an isSuccess flag. A
                    // false flag and a parse failure both show the same generic error dialog.
                    CustomJsonObject jsonObject = new CustomJsonObject((String) response.getData());
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    if (isSuccess) {
                        handleAfterSuccessFullySubmit();
                    } else {
                        alertDialog = TestUtil.showAlertDialog(TestCompleteActivity.this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertDialog = TestUtil.showAlertDialog(TestCompleteActivity.this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the keyboard, shows the success note and clears the input for another referral.
     */
    private void handleAfterSuccessFullySubmit() {
        CommonUtils.hideSoftKeyboard(this);
        successText.setVisibility(View.VISIBLE);
        referFriendId.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the note once a single character is typed. The setText("") below reports
                // zero inserted characters, so clearing the field does not hide the note just
                // shown.
                if (count == 1) {
                    successText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        referFriendId.setText("");
    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }

    @Override
    public boolean handleQuitTest() {
        return false;
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

}

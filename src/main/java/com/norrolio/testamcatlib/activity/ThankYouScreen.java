/*
 * Shows the closing screen after a test, takes a star rating and a comment, and posts them to the
 * feedback endpoint, signed with the stored API token and secret. A rating change enables the
 * submit button, and its click handler then warns, opens a review popup for high ratings, or sends
 * straight away. The popup can open the app's store page; in that case isRateNowClicked hands the
 * follow-up navigation to onResume instead of the network callback. Once the request returns,
 * whether it succeeds or fails, handleAfterSuccessFullySubmit marks the SVAR in shared preferences
 * and moves to a login screen, finishing this activity.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.UserToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ThankYouScreen extends AmcatBaseActivity {

    private ProceedButtonView submitFeedback;
    private EditText comments;
    private RatingBar ratingBar;
    /**
     * Holds whichever dialog was shown last, either the review popup or an alert; each dismiss
     * listener closes the one stored here at click time.
     */
    private AlertDialog alertDialog;
    /**
     * Set just before the store page is opened; while true, the network callbacks leave navigation
     * to onResume, which clears it.
     */
    private boolean isRateNowClicked = false;
    private CustomTextView successText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_rating);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_thankyou_activity", R.string.title_thankyou_activity), false, false, false);
        extractParcelledData();
        // init runs after setContentView because it looks up views in that layout.
        init();

    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    private void init() {

        ratingBarHandling();

        CustomTextView testEndText = findViewById(R.id.txt_view_test_complete);
        testEndText.setText(CommonUtils.findString("feedback_you_are_done", R.string.feedback_you_are_done));
        CustomTextView ctvTestEndMsg = findViewById(R.id.ctv_test_end_msg);
        ctvTestEndMsg.setText(CommonUtils.findString("thankyou_for_taking_svar", R.string.thankyou_for_taking_svar));

        CustomTextView ratePopup = findViewById(R.id.txt_rate_exp);
        ratePopup.setText(CommonUtils.findString("txt_rate", R.string.txt_rate));

        comments = findViewById(R.id.feedback_edit_txt);
        comments.setHint(CommonUtils.findString("share_your_feedback", R.string.share_your_feedback));

        successText = findViewById(R.id.submitted_success_text);
        successText.setText(CommonUtils.findString("feedback_submitted", R.string.feedback_submitted));
        successText.setVisibility(View.GONE);
        // Records this class name as the launcher activity in the status saved under
        // PREF_KEY_TEST_APP_STATUS.
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        testAppStatus.setLauncherActivity(getClass().getName());
        testAppStatus.save(this);


        // Runs after ratingBarHandling, but the rating listener only touches submitFeedback when
        // the rating changes, by which time this call has assigned it.
        submitFeedback();

    }

    private void ratingBarHandling() {
        ratingBar = findViewById(R.id.feedback_ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBarView, float rating, boolean fromUser) {
                // Any positive rating enables submit, and clearing to zero disables it again,
                // matching the disabled start set in submitFeedback.
                if (rating > 0) {
                    submitFeedback.setEnabled(true);
                } else {
                    submitFeedback.setEnabled(false);
                }
            }
        });
    }

    private void submitFeedback() {
        submitFeedback = findViewById(R.id.feedback_proceed_btn);
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingBar.getRating() <= 0) {
                    UserToast.show(ThankYouScreen.this, CommonUtils.findString("provide_rating", R.string.provide_rating));
                } else if (ratingBar.getRating() > 0) {
                    // Ratings up to 3 need a comment, and ratings of 4 or more go to the review
                    // popup. A rating such as 3.5 falls to the direct send, where the cast
                    // truncates it to 3 and an empty comment is accepted.
                    if ((ratingBar.getRating() <= 3) && comments.getText().toString().equals("")) {
                        UserToast.show(ThankYouScreen.this, CommonUtils.findString("provide_feedback", R.string.provide_feedback));
                    } else if (ratingBar.getRating() >= 4) {
                        showLeaveReviewPopup();
                    } else {
                        saveRatingOnServer((int) ratingBar.getRating(), comments.getText().toString());
                    }
                }
            }
        });

        // Starts disabled, so submit only works after the rating listener sees a positive value.
        submitFeedback.setEnabled(false);
        submitFeedback.setText(CommonUtils.findString("string_submit_feedback", R.string.string_submit_feedback));
    }

    private void showLeaveReviewPopup() {

        DialogMetaData dialogMetaData =

                new DialogMetaData(String.format(CommonUtils.findString("leave_review_body", R.string.leave_review_body)), CommonUtils.findString("leave_review_rate_now", R.string.leave_review_rate_now), CommonUtils.findString("leave_review_no_thanks", R.string.leave_review_no_thanks)

                        , false, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener, given to the DialogMetaData constructor, sends without
                        // opening the store, so isRateNowClicked stays false and the network
                        // callback does the navigation.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            saveRatingOnServer((int) ratingBar.getRating(), comments.getText().toString());
                        }
                    }
                }

                );

        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                //Start Google Play Intent
                try {
                    // Set before startActivity so that onResume moves on when control comes back
                    // from the store, even if the request is still pending.
                    isRateNowClicked = true;
                    // The market scheme needs an installed store app. If no activity handles it,
                    // startActivity throws, and the catch opens the web listing URL instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                    saveRatingOnServer((int) ratingBar.getRating(), comments.getText().toString());

                } catch (Exception e) {
                    // isRateNowClicked is already true here, so onResume still navigates after the
                    // browser returns.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    saveRatingOnServer((int) ratingBar.getRating(), comments.getText().toString());
                }
            }
        });

        dialogMetaData.setTitle(CommonUtils.findString("leave_review_title", R.string.leave_review_title));
        // Neither a back press nor an outside tap closes the popup, so one of its two buttons must
        // be chosen.
        dialogMetaData.setCancelableBackPress(false);
        dialogMetaData.setCancelableOutsideTouch(false);
        alertDialog = TestUtil.showAppAlertDialog(ThankYouScreen.this, dialogMetaData);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from the store page, and the flag is cleared so later resumes do not
        // navigate again.
        if (isRateNowClicked) {
            handleAfterSuccessFullySubmit();
            isRateNowClicked = false;
        }
    }

    /**
     * Called from three send points: the direct submit, the popup button that skips the store, and
     * the store button. Each passes the truncated rating and the current comment text.
     */
    public void saveRatingOnServer(int rating, String feedback) {

        // Without a connection nothing is sent and the screen stays, so the user can tap submit
        // again.
        if (!Utility.isConnectingToInternet(this)) {

            alertDialog = TestUtil.showAlertDialog(this,
                    CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

        } else {

            showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
            // testAppStatus here is the inherited field, not the local in init, and supplies the
            // login domain for the feedback URL.
            ApiParams apiParams = new ApiParams(1, new ApiUrl(ThankYouScreen.this, testAppStatus.getLoginDomain()).getURL("URL_SVAR_FEEDBACK"));

            AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);

            // Without auth details or SVAR details no request is sent, and the progress dialog
            // closes so the user can submit again.
            if (authDetails == null) {
                hideProgressDialog();
                return;
            }

            // getEnclosingMethod returns null for this top-level class, so the logged method name
            // is the class's full name.
            CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + this.getClass().getSimpleName(), " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", true, "");
            SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(this);

            if (svarDetail == null) {
                hideProgressDialog();
                return;
            }

            String source = "ANDROID_APP_VersionCode: 28, ANDROID_APP_VersionName 2.3";
            AMLog.d ("source : " +source);

            apiParams.addParamPair("amcatId", svarDetail.getAmcatId());
            apiParams.addParamPair("rating", String.valueOf(rating));
            apiParams.addParamPair("feedback", feedback);
            apiParams.addParamPair("questionnaire", "");
            apiParams.addParamPair("source", source);
            apiParams.addParamPair("flowType", "svar offline");
            apiParams.addParamPair("tpodId", String.valueOf(svarDetail.getTpodId()));
            apiParams.addParamPair("isAssessorTpod", "");

            //Adding headers
            String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
            AMLog.d("Api Signature : " + signature);
            AMLog.d("Amcat id : " + svarDetail.getAmcatId());

            apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
            apiParams.addHeaderPair("X-Api-Signature", signature);
            RequestParams contentParams = apiParams.createRequestParams("SAVE_RATING_ON_SERVER_TAG");
            Call<ResponseBody> call = ApiUtil.getRetrofitInterface().svarFeedback(contentParams.getHeaders(), contentParams.getParameters());
            ApiUtil.executePostRequest(getApplicationContext(), call, contentParams, new ApiCallBacks() {
                @Override
                public void onApiError(Exception error) {
                    hideProgressDialog();
                    // isFinishing covers the order where onResume already navigated and finished
                    // the activity before the error arrived. The alert with the exception message
                    // is shown in either case.
                    if (!isRateNowClicked && !isFinishing()) {
                        handleAfterSuccessFullySubmit();
                    }
                    alertDialog = TestUtil.showAlertDialog(ThankYouScreen.this,
                            "",
                            error.getMessage(), "", false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                }

                @Override
                public void onApiSuccess(ApiResponse response) {
                    hideProgressDialog();

                    // Same guard as on error: navigation runs once, either here or from onResume
                    // after the store flow.
                    if (!isRateNowClicked && !isFinishing()) {
                        handleAfterSuccessFullySubmit();
                    }

                }
            });


        }
    }

    /**
     * Picks the next screen by whether auto-login data is stored. With it,
     * AutoLoginEndMessageActivity opens and gets the ACTION_AUTO_PROC_LOGOUT action and message
     * only when the extras flag is set; without it, LoginActivity opens. Both clear the task, and
     * the calling activity is finished.
     */
    public static void startLoginScreen(Activity context, Bundle extras) {
        // Manage proceed to login button here
        Intent intent;
        if (UserDatabaseHelper.fetchAutoLoginData(context) != null) {
            intent = new Intent(context, AutoLoginEndMessageActivity.class);
            if (extras != null && extras.getBoolean("EXTRA_IS_AUTO_PROC_LOGOUT", false)) {
                intent.putExtra("EXTRA_ACTION_TYPE", "ACTION_AUTO_PROC_LOGOUT");
                intent.putExtra("EXTRA_REDIRECTION_MESSAGE", extras.getString("EXTRA_REDIRECTION_MESSAGE"));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            intent = new Intent(context, LoginActivity.class);
            intent.putExtra("IS_APP_FRESH_START", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        context.finish();
    }


    private void handleAfterSuccessFullySubmit() {
        // Uses the inherited svarDetail and loads it from the database only when it is null. The
        // preference write is skipped if the detail or its SVAR id is missing.
        if (svarDetail == null)
            svarDetail = UserDatabaseHelper.fetchSvarDetailDB(ThankYouScreen.this);
            if (svarDetail != null && svarDetail.getSvarId() != null) {
                SharedPreferences preferences = ThankYouScreen.this.getSharedPreferences("PREF_KEY_APP_PROCTORING_STATUS", Context.MODE_PRIVATE);
                preferences.edit().putInt(svarDetail.getSvarId(), 2).apply();
            }

        // The success text is shown just before startLoginScreen finishes this activity.
        successText.setVisibility(View.VISIBLE);
        ThankYouScreen.startLoginScreen(ThankYouScreen.this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress dialog on pause, including when the store page opens during a send.
        hideProgressDialog();
    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }

    @Override
    public boolean handleQuitTest() {
        return true;
    }


}

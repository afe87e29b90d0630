/*
 * Hosts the screen shown once an assessment ends, where the candidate rates the app and may leave
 * a comment. onCreate stops the capture and recording services, then init builds the views, and a
 * rating already kept in testAppStatus moves straight on. On submit, the rating is validated and
 * saved locally. Ratings of 4 or more open a review prompt, and lower ones are sent to the server
 * directly through saveRatingOnServer. The isRateNowClicked flag, shared by the store button,
 * onResume and the server callback, makes sure that the next screen is opened exactly once.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.UserToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.DialogMetaData;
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

/**
 * Extends the base activity, which supplies the shared login state (svarDetail, userDetails,
 * authDetail, testAppStatus, configEntity) and the progress-dialog helpers used here.
 */
public class FeedbackRatingActivity extends AmcatBaseActivity {
    private CustomTextView testEndMsg;
    private EditText comments;
    private ProceedButtonView proceedButtonView;
    private CustomTextView successText;
    /**
     * Holds whichever dialog was shown last (the review prompt, the keyboard warning or an error),
     * so each button's listener dismisses the current one.
     */
    private AlertDialog alertDialog;
    private RatingBar ratingBar;
    private Tracker mTracker;
    /**
     * Set when the user opens the store from the review prompt; onResume then leaves the screen
     * when the user comes back, and the server callback skips its own navigation so the next
     * screen is not started twice.
     */
    private boolean isRateNowClicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracks the screen view before super.onCreate runs, so the hit is sent even though the
        // layout is not inflated yet.
        mTracker =BaseAnalytics.getDefaultTracker(getApplicationContext());
        //Analytics for screen name
        mTracker.setScreenName(CommonUtils.findString("screen_feedback", R.string.screen_feedback));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        //Stop the background service used for Image capture during assessment
        Intent intent = new Intent(getApplicationContext(), ImageCaptureService.class);
        stopService(intent);
        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Feedback - on create", "Stop background video recording"
                    , "info", "", isSvarIdLogin(), getAmcatId());
            // backgroundVideoRecordingService is the intent held by the base activity; it is
            // stopped only after the running check succeeds, and the stop is logged.
            stopService(backgroundVideoRecordingService);
        }
        init();
        // Falls back to an empty id when the detail object for the current login type is null, so
        // the visit log is still written.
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
        CommonUtils.saveLogIntoDB(getApplicationContext(), "FeedbackRatingActivity: onCreate(): VISITED  ", "", "info", "", isSvarIdLogin(), amcatId);
    }

    /**
     * Initializes the necessary variables
     */
    private void init() {
        // Parcelled data is extracted before the layout and views are set up, since initialise
        // reads testAppStatus and configEntity.
        extractParcelledData();
        setContentView(R.layout.activity_feedback_rating);
        ((CustomTextView) findViewById(R.id.txt_view_test_complete)).setText(CommonUtils.findString("feedback_you_are_done", R.string.feedback_you_are_done));
        ((CustomTextView) findViewById(R.id.txt_rate_exp)).setText(CommonUtils.findString("txt_rate", R.string.txt_rate));
        // The first flag enables one menu action and the others disable the rest; the meaning of
        // each position is defined by the base class.
        menuActionEnable(true, false, false, false);
        setupToolbar(R.id.toolbar, CommonUtils.findString("feedback_activty_name", R.string.feedback_activty_name), false, false, true);
        initialise();
    }

    /**
     * Initialise all the View
     */
    private void initialise() {
        initialiseProgressDialog();
        successText = (CustomTextView) findViewById(R.id.submitted_success_text);
        successText.setText(CommonUtils.findString("feedback_submitted", R.string.feedback_submitted));
        testEndMsg = (CustomTextView) findViewById(R.id.ctv_test_end_msg);
        // A server-configured end message takes precedence and is rendered as HTML; otherwise the
        // bundled string is shown.
        if (configEntity.getTestEndMessage() != null) {
            testEndMsg.setTextHtml(configEntity.getTestEndMessage());
        } else {
            testEndMsg.setText(CommonUtils.findString("feedback_message_test_complete", R.string.feedback_message_test_complete));
        }

        comments = (EditText) findViewById(R.id.feedback_edit_txt);
        comments.setHint(CommonUtils.findString("edit_txt_hint_feedback", R.string.edit_txt_hint_feedback));
        if (comments != null) {
            // Makes the keyboard show a Done action, since the comment field is the last input on
            // the screen.
            comments.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        proceedButtonView = (ProceedButtonView) findViewById(R.id.feedback_proceed_btn);
        proceedButtonView.setText(CommonUtils.findString("string_submit_feedback", R.string.string_submit_feedback));
        ratingBar = (RatingBar) findViewById(R.id.feedback_ratingBar);
        if (proceedButtonView != null) {
            proceedButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero rating means the bar was never touched, so submission is blocked with
                    // a prompt.
                    if (ratingBar.getRating() <= 0) {
                        UserToast.show(FeedbackRatingActivity.this, CommonUtils.findString("provide_rating",R.string.provide_rating));
                        return;
                    }
                    if (ratingBar.getRating() > 0) {
                        // Low ratings (3 stars or fewer) require a non-empty comment; e.g. 2.5
                        // stars with a blank field shows a toast and returns, while 4 stars with a
                        // blank field goes through.
                        if (ratingBar.getRating() <= 3 && comments.getText().toString().equals("")) {
                            UserToast.show(FeedbackRatingActivity.this, CommonUtils.findString("provide_feedback",R.string.provide_feedback));
                            return;
                        }
                        // The rating is persisted locally before any network call, so if the
                        // activity is recreated, initialise finds it and skips ahead even if the
                        // server request has not finished.
                        testAppStatus.setAppRating(ratingBar.getRating());
                        testAppStatus.save(getApplicationContext());
                        // A rating of 4 or more asks for a store review first; the server save
                        // then happens from the prompt's buttons rather than here.
                        if (ratingBar.getRating() >= 4) {
                            showLeaveReviewPopup();
                        } else {
                            showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                            String flowType = isSvarIdLogin() ? "svar" : "amcat";
                            saveRatingOnServer(authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), ratingBar.getRating(), comments.getText().toString(), flowType, userDetails.getTpodId());
                        }

                        // Consuming every touch freezes the rating bar after the first submission,
                        // so the value sent cannot change while the request or the prompt is
                        // pending.
                        ratingBar.setOnTouchListener(new View.OnTouchListener() {
                                                         @Override
                                                         public boolean onTouch(View view, MotionEvent motionEvent) {
                                                             return true;
                                                         }
                                                     }
                        );
                    }
                }
            });
            proceedButtonView.setEnabled(true);
        }
        // A rating saved in an earlier session means this screen has already been completed, so it
        // moves straight to the next step.
        if (testAppStatus != null && testAppStatus.getAppRating() > 0) {
            ratingBar.setRating(testAppStatus.getAppRating());
            handleAfterSuccessFullySubmit();
        }


    }

    /**
     * Builds and shows the review prompt. Both of its handlers send the rating to the server, so a
     * high rating is saved whichever button is pressed.
     */
    private void showLeaveReviewPopup() {
        DialogMetaData dialogMetaData = new DialogMetaData
                (String.format(CommonUtils.findString("leave_review_body", R.string.leave_review_body)),
                        CommonUtils.findString("leave_review_rate_now", R.string.leave_review_rate_now),
                        CommonUtils.findString("leave_review_no_thanks", R.string.leave_review_no_thanks), false, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            String flowType = isSvarIdLogin() ? "svar" : "amcat";
                            saveRatingOnServer(authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), ratingBar.getRating(), comments.getText().toString(), flowType, userDetails.getTpodId());
                        }
                    }
                });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Set before the store opens, so that onResume finishes this screen when the
                    // user returns from the store.
                    isRateNowClicked = true;
                    // Opens the app's store page through the market scheme, with flags that keep
                    // it out of this task's history and open it as a separate task.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                    String flowType = isSvarIdLogin() ? "svar" : "amcat";
                    saveRatingOnServer(authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), ratingBar.getRating(), comments.getText().toString(), flowType, userDetails.getTpodId());
                } catch (Exception anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    String flowType = isSvarIdLogin()?"svar":"amcat";
                    saveRatingOnServer(authDetail.getApiToken(),authDetail.getApiSecretKey(),userDetails.getAmcatId(),ratingBar.getRating(),comments.getText().toString(),flowType,userDetails.getTpodId());
                }
                alertDialog.dismiss();
            }
        });
        dialogMetaData.setTitle(CommonUtils.findString("leave_review_title", R.string.leave_review_title));
        // The prompt can only be closed through its buttons, so a high rating is always followed
        // by a server save.
        dialogMetaData.setCancelableBackPress(false);
        dialogMetaData.setCancelableOutsideTouch(false);
        alertDialog = TestUtil.showAppAlertDialog(FeedbackRatingActivity.this, dialogMetaData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares the selected input method subtype in secure settings with a fixed value; on a
        // match, a blocking dialog sends the user to the input method settings (request code 910).
        if ("1122".equals(Settings.Secure.getString(getContentResolver(), "selected_input_method_subtype"))) {
            alertDialog = TestUtil.showAlertDialog(this, null, CommonUtils.findString("msg_automata_close_keyboard", R.string.msg_automata_close_keyboard), CommonUtils.findString("ok", R.string.ok), false, false, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 910);
                }
            });
        }

        // Runs after the user returns from the store; the flag is cleared after navigating, so a
        // later resume does not navigate again.
        if((isRateNowClicked)){
            handleAfterSuccessFullySubmit();
            isRateNowClicked = false;
        }

    }

    /**
     * This call is used to save the data on the Server
     * Retrofit call is used to make the network request
     *
     * @param apiToken
     * @param apiSecretKey
     * @param amcatId
     * @param appRating
     * @param comments
     * @param flowType
     * @param tpodId
     */
    public void saveRatingOnServer(String apiToken, String apiSecretKey, String amcatId, float appRating, String comments, String flowType, int tpodId) {
        // A fixed client description is sent as the source field of the feedback request.
        String source = "ANDROID_APP_VersionCode: 28, ANDROID_APP_VersionName 2.3";
        AMLog.d("source : " + source);
        // The endpoint is resolved from the login domain kept in testAppStatus, so feedback goes
        // to the same domain the candidate logged in through.
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_SVAR_FEEDBACK"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("rating", String.valueOf(appRating));
        apiParams.addParamPair("feedback", comments);
        apiParams.addParamPair("questionnaire", "");
        apiParams.addParamPair("source", source);
        apiParams.addParamPair("flowType", flowType);
        apiParams.addParamPair("tpodId", String.valueOf(tpodId));
        apiParams.addParamPair("isAssessorTpod","");
        // The signature is computed over the parameter map as it stands at this point, so every
        // parameter must be added above; only the auth headers are attached after signing.
        String apiSignature = ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Api Signature : " + apiSignature);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", apiSignature);
        // The tag labels this request in the RequestParams passed to the network layer.
        RequestParams requestParams = apiParams.createRequestParams("SAVE_RATING_ON_SERVER_TAG");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().svarFeedback(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(this.getApplicationContext(), call, requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception apiException) {
                // Every outcome hides the progress dialog first, since the low-rating path shows
                // one before calling this method.
                hideProgressDialog();
                // The log id is taken from the detail object that matches the login type, as in
                // onCreate.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "FeedbackRatingActivity", "error", "api error for  saveRatingOnServer apiexception : " + apiException, isSvarIdLogin(), ((isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId()));
                alertDialog = TestUtil.showAlertDialog(FeedbackRatingActivity.this, "",
                        apiException.getMessage(), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
            }

            @Override
            public void onApiSuccess(final ApiResponse response) {
                hideProgressDialog();
                try {
                    CustomJsonObject jsonObject = new CustomJsonObject((String) response.getData());
                    // Only an explicit true isSaved moves the user on; false shows a generic
                    // error, and the rating bar stays frozen.
                    if (jsonObject.getBoolean("isSaved")) {
                        CommonUtils.hideSoftKeyboard(FeedbackRatingActivity.this);
                        // Skips navigation when the store redirect already owns it through
                        // onResume, or when the activity is already finishing, to avoid starting
                        // the next screen twice.
                        if(!isRateNowClicked && !isFinishing()){
                            handleAfterSuccessFullySubmit();
                        }

                    } else {
                        AMLog.d("rating not saved on server");
                        alertDialog = TestUtil.showAlertDialog(FeedbackRatingActivity.this, "",
                                CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });

                    }
                } catch (JSONException e) {
                    AMLog.e("Exception Feedback : " + e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "json exception", "FeedbackRatingActivity", "error", "json error for  saveRatingOnServer apiexception : " + e, isSvarIdLogin(), ((isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId()));
                    alertDialog = TestUtil.showAlertDialog(FeedbackRatingActivity.this, "",
                            CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false,
                            new View.OnClickListener() {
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
     * Shared exit step for a submitted rating; the next screen is started before this activity
     * finishes.
     */
    private void handleAfterSuccessFullySubmit() {
        ratingBar.setFocusable(false);
        proceedButtonView.setEnabled(true);
        startNextActivity();
        finish();
    }

    @Override
    protected void startNextActivity() {
        // start next activity as per the config
        if (configEntity != null && configEntity.isShowJoinMyAmcatOption() == false) {
            AMLog.d("please logout as we dont require to show join amcat screen");
            AutoLoginData autoLoginData = UserDatabaseHelper.fetchAutoLoginData(this);
            if (autoLoginData != null && autoLoginData.isAutoLogin()) {

                Intent intent = new Intent(this, AutoLoginEndMessageActivity.class);
                // Clearing the task removes the test screens from the back stack, so the user
                // cannot navigate back into the assessment.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXTRA_ACTION_TYPE", "ACTION_TEST_COMPLETED");
                startActivity(intent);
                finish();
            } else {
                ThankYouScreen.startLoginScreen(this, null);
            }
        } else {
            Intent intent = getBaseForwardIntent();
            intent.setClass(this, TestCompleteActivity.class);
            // Recording TestCompleteActivity as both the launcher and the resume target makes a
            // relaunch of the app open that screen instead of this one.
            testAppStatus.setLauncherActivity(TestCompleteActivity.class.getName());
            testAppStatus.setResumeActivity(TestCompleteActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resolves the id the same way as onCreate and logs that the user has left the screen.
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
        CommonUtils.saveLogIntoDB(getApplicationContext(), "QuestionActivity: onStop(): LEAVE  ", "", "info", "", isSvarIdLogin(), amcatId);
    }

    @Override
    public boolean handleQuitTest() {
        return false;
    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }

}

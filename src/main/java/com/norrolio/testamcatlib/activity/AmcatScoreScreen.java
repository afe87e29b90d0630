/*
 * Shows a candidate's module-wise results and lets them finish the test. On create, the results
 * come from one of two places. If the "MODULE_RESULT_DATA" intent extra is present, it is parsed
 * as JSON: its "moduleWiseData" entries become ResultData rows stored through AmcatScoreHelper,
 * and its candidate details are saved into testAppStatus. Otherwise the rows stored earlier and
 * the testAppStatus fields are used. The rows feed a RecyclerView through ResultAdapter, and the
 * proceed button opens a confirmation dialog whose left button hands the same intent on to the
 * thank-you screen.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ResultAdapter;
import com.norrolio.testamcatlib.database.AmcatScoreHelper;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ResultData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmcatScoreScreen extends AmcatBaseActivity {
    private CustomTextView nameTextView, idTextView, emailTextView;
    Intent mIntent;
    private RecyclerView rvResult;
    private ProceedButtonView proceedButtonView;
    /**
     * Shared by loadData, onCreate and setRecyclerView, so it must be filled before
     * setRecyclerView runs; the adapter is given this list object.
     */
    List<ResultData> resultDataList = new ArrayList<>();
    /**
     * Kept as a field so both dialog button listeners can dismiss it; it stays null until the
     * proceed button is first pressed.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_amcat_score_screen);
        // Kept so the completion listener can retarget this same intent to FeedbackRatingActivity
        // and pass it, with all its extras, to the thank-you screen.
        mIntent = getIntent();
        rvResult = (RecyclerView) findViewById(R.id.rvResultData);
        setupToolbar(R.id.toolbar,"Result",false,false,false);
        nameTextView = (CustomTextView) findViewById(R.id.tv_name);
        idTextView = (CustomTextView) findViewById(R.id.tv_id);
        emailTextView = (CustomTextView) findViewById(R.id.tv_email);
        ((CustomTextView) findViewById(R.id.tv_candidate_name)).setText(CommonUtils.findString("amcat_score_screen_candidate_name",
                R.string.amcat_score_screen_candidate_name));
        ((CustomTextView) findViewById(R.id.tv_candidate_id)).setText(CommonUtils.findString("amcat_score_screen_candidate_id",
                R.string.amcat_score_screen_candidate_id));
        ((CustomTextView) findViewById(R.id.tv_candidate_email)).
                setText(CommonUtils.findString("amcat_score_screen_candidate_email",
                        R.string.amcat_score_screen_candidate_email));
        ((CustomTextView) findViewById(R.id.amcat_score_screen_module_name)).
                setText(CommonUtils.findString("amcat_score_screen_module_name",
                        R.string.amcat_score_screen_module_name));
        ((CustomTextView) findViewById(R.id.amcat_score_screen_score))
                .setText(CommonUtils.findString("amcat_score_screen_score", R.string.amcat_score_screen_score));
        // Wired before the data is read, so the proceed button still works when the JSON below
        // fails to parse.
        initialise();
        String candidateName;
        String candidateId;
        String candidateEmail;
        try {
            // Without the extra, results come from the local store and candidate details from
            // testAppStatus, as saved by an earlier run of the else branch.
            if (!mIntent.hasExtra("MODULE_RESULT_DATA")) {
            resultDataList = AmcatScoreHelper.fetchResultDataList(AmcatScoreScreen.this);
            candidateName = testAppStatus.getAmcatScoreCandidateName();
            candidateId = testAppStatus.getAmcatScoreCandidateId();
            candidateEmail = testAppStatus.getAmcatScoreCandidateEmail();
        }
            else {
                // Expected shape: top-level "candidateName", "candidateId" and "emailId", plus
                // "moduleWiseData" mapping arbitrary keys to objects with "moduleName", "score"
                // and "percentile"; only the values under those keys are read.
                JSONObject moduleWiseData = new JSONObject(mIntent.getStringExtra("MODULE_RESULT_DATA"));
                JSONObject modules = moduleWiseData.getJSONObject("moduleWiseData");
                loadData(modules);
                // loadData swallows its own JSONException and stops at the first bad entry. For
                // example, with 3 modules where the second lacks "percentile", only 1 row is built
                // and nothing is stored; this check turns that shortfall into an exception, so no
                // details are saved or shown.
                if (resultDataList.size() != modules.length()) {
                    throw new JSONException("moduleWiseData entry incomplete");
                }
                candidateName = moduleWiseData.getString("candidateName");
                candidateId = moduleWiseData.getString("candidateId");
                candidateEmail = moduleWiseData.getString("emailId");
                // Saved so a later launch without the extra can show the same candidate details.
                testAppStatus.setAmcatScoreCandidateEmail(candidateEmail);
                testAppStatus.setAmcatScoreCandidateId(candidateId);
                testAppStatus.setAmcatScoreCandidateName(candidateName);
                testAppStatus.save(AmcatScoreScreen.this);

        }
            // Reached only when a branch completed; on a JSONException the fields keep their
            // layout text and the RecyclerView gets no adapter.
            nameTextView.setText(candidateName);
            idTextView.setText(candidateId);
            emailTextView.setText(candidateEmail);
            setRecyclerView();
        } catch (JSONException e) {
            AMLog.e(e);
        }
    }


    /**
     * Replaces the list with one row per entry and persists the rows only if every entry parsed.
     */
    private void loadData(JSONObject moduleWiseData) {
        resultDataList.clear();
        Iterator<String> keys = moduleWiseData.keys();
        try {
            while (keys.hasNext()) {
                JSONObject resultDataObject = moduleWiseData.getJSONObject(keys.next());
                ResultData resultData = new ResultData(resultDataObject.getString("moduleName"), resultDataObject.getString("score")
                        , resultDataObject.getString("percentile"));
                resultDataList.add(resultData);
            }
            // The cast holds because the field still refers to the ArrayList created at
            // construction when this branch runs.
            AmcatScoreHelper.insertResultDataList(AmcatScoreScreen.this, (ArrayList<ResultData>) resultDataList);
        } catch (JSONException e) {
            AMLog.e(e);
        }
    }

    private void setRecyclerView() {
        rvResult.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(AmcatScoreScreen.this);
        rvResult.setLayoutManager(llm);
        ResultAdapter resultAdapter = new ResultAdapter(resultDataList);
        rvResult.setAdapter(resultAdapter);
    }
    /**
     * The null check means a layout without btn_proceed_result simply has no proceed action.
     */
    private void initialise() {
        proceedButtonView = (ProceedButtonView) findViewById(R.id.btn_proceed_result);
        if (proceedButtonView != null) {
            proceedButtonView.setText(CommonUtils.findString("label_button_proceed",
                    R.string.label_button_proceed));
            proceedButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener given to the constructor only dismisses the dialog, so that
                    // choice leaves the test state untouched.
                    DialogMetaData dialogMetaData = new DialogMetaData(String.format(CommonUtils.findString("complete_test_message",
                            R.string.complete_test_message)), CommonUtils.findString("btnTextOK", R.string.btnTextOK),
                            CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), false, true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                    // Order matters here: the dialog closes, the launcher and resume activity are
                    // saved, and the log is written before the thank-you screen starts and this
                    // activity finishes.
                    dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            mIntent.setClass(AmcatScoreScreen.this, FeedbackRatingActivity.class);
                            testAppStatus.setLauncherActivity(FeedbackRatingActivity.class.getName());
                            testAppStatus.setResumeActivity(FeedbackRatingActivity.class.getName());
                            testAppStatus.save(getApplicationContext());
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Amcat Score Screen", "Execute Complete Test",
                                    "info", "", false, "");
                            RedirectSHLAmcatUtils.launchThankYouScreen(AmcatScoreScreen.this, mIntent);
                            finish();
                        }
                    });
                    dialogMetaData.setTitle(CommonUtils.findString("complete_test_title", R.string.complete_test_title));
                    alertDialog = TestUtil.showAppAlertDialog(AmcatScoreScreen.this, dialogMetaData);
                }
        });
        proceedButtonView.setEnabled(true);
        }
    }
}

package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.UploadingFragment;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.io.File;
import java.util.HashMap;

/**
 * End of a svar test, and of a svar test that is quit: the answers recorded in the svarRecordings
 * folder go to svar/upload-test-data one by one (part svarFiles[]), each deleted once accepted.
 * A svar login then rates the test (ThankYouScreen); a svar module of an AMCAT test returns to
 * the module list.
 */
public class UploadScreenActivity extends AmcatBaseActivity {

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_upload_screen);
        setupToolbar(R.id.toolbar, CommonUtils.findString("uploading_data", R.string.uploading_data), false, false, true);
        offFocusFlag = 0;
        String action = getIntent().getAction() != null ? getIntent().getAction() : "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT";
        bindFragment(UploadingFragment.newInstance(action), null);
    }

    @Override
    public void onActionPerformed(Intent intent) {
        if (intent.getAction() != null && intent.getAction().startsWith("ACTION_TEST_")) {
            uploadRecordings();
        } else {
            super.onActionPerformed(intent);
        }
    }

    private void uploadRecordings() {
        final File[] recordings = getExternalFilesDir("svarRecordings") != null ? getExternalFilesDir("svarRecordings").listFiles() : null;
        final String url = new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_UPLOAD_SVAR_TEST_DATA");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean[] isUploaded = {true};
                for (int i = 0; recordings != null && i < recordings.length; i++) {
                    final File recording = recordings[i];
                    // The answers are named by their item's sid; the microphone check's sample is none of them.
                    if (!recording.getName().matches("\\d+\\.wav")) {
                        continue;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put(APIConstants.AMCAT_ID, getAmcatId());
                    if (svarDetail != null && svarDetail.getSvarId() != null) {
                        params.put(APIConstants.PARAM_SVAR_ID, svarDetail.getSvarId());
                    }
                    HashMap<String, String> files = new HashMap<>();
                    files.put(APIConstants.SVAR_FILES, recording.getAbsolutePath());
                    new MultipartRequestHandler(getApplicationContext(), url, new FileRequestParams(1, url, new HashMap<String, String>(),
                            params, files, "svar recording upload"), true, new ApiCallBacks() {
                        @Override
                        public void onApiSuccess(ApiResponse apiResponse) {
                            recording.delete();
                        }

                        @Override
                        public void onApiError(Exception e) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "UploadScreenActivity", "svar recording upload failed", "error",
                                    recording.getName() + " : " + e.getMessage(), isSvarIdLogin(), getAmcatId());
                            isUploaded[0] = false;
                        }
                    }).doInBackground();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUploaded[0]) {
                            startNextActivity();
                        } else {
                            showRetryDialog();
                        }
                    }
                });
            }
        }).start();
    }

    private void showRetryDialog() {
        if (isFinishing()) {
            return;
        }
        alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("upload_failed", R.string.upload_failed),
                CommonUtils.findString("label_retry", R.string.label_retry), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        uploadRecordings();
                    }
                });
    }

    @Override
    protected void startNextActivity() {
        Intent intent = getBaseForwardIntent();
        if (isSvarIdLogin()) {
            testAppStatus.setResumeActivity(ThankYouScreen.class.getName());
            testAppStatus.save(getApplicationContext());
            intent.setClass(this, ThankYouScreen.class);
            RedirectSHLAmcatUtils.launchThankYouScreen(this, intent);
        } else {
            testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            intent.setClass(this, ModuleListingActivity.class);
            intent.putExtra("EXTRA_CAN_SWITCH_MODULE", true);
            if (resumeStatus != null) {
                intent.putExtra("EXTRA_PREVIOUS_MODULE_ID", String.valueOf(resumeStatus.getModuleId()));
                intent.putExtra("EXTRA_PREVIOUS_MODULE_Status", resumeStatus.getModuleStatus());
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }

    /**
     * Leaving while the recordings go up is not offered.
     */
    @Override
    public void onBackPressed() {
    }
}

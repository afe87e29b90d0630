package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.UploadingFragment;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Ends a test that must stop (auto-proctoring logout, exit from the pause screen): the answers
 * still waiting for their upload go first, then the test is left through logout, with code 105
 * for the auto-proctoring case and 119 otherwise, or through the svar reset.
 */
public class UploadAndExitAmcatTestActivity extends AmcatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_upload_and_exit_amcat_test);
        setupToolbar(R.id.toolbar, CommonUtils.findString("exiting_test", R.string.exiting_test), false, false, true);
        offFocusFlag = 0;
        String action = getIntent().getAction() != null ? getIntent().getAction() : "ACTION_TEST_EXIT_PAUSE_RESUME";
        bindFragment(UploadingFragment.newInstance(action), null);
    }

    @Override
    public void onActionPerformed(final Intent intent) {
        if (intent.getAction() == null || !intent.getAction().startsWith("ACTION_TEST_")) {
            super.onActionPerformed(intent);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadAnswersService.uploadPendingAnswers(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitTest("ACTION_TEST_EXIT_AUTOPROC_CASE".equals(intent.getAction()) ? 105 : 119);
                    }
                });
            }
        }).start();
    }

    private void exitTest(int logoutCode) {
        if (isFinishing() || authDetail == null || testAppStatus == null) {
            return;
        }
        if (isSvarIdLogin()) {
            prepareSvarTestExit(getAmcatId(), authDetail, testAppStatus.getLoginDomain());
        } else {
            prepareAmcatTestExit(authDetail.getApiToken(), authDetail.getApiSecretKey(), getAmcatId(), testAppStatus.getLoginDomain(), logoutCode);
        }
    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }
}

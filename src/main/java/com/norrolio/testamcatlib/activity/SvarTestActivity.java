package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;

import java.util.ArrayList;

/**
 * The svar audio test (module classes 3 and 15) after the device checks. Its module is the one of
 * the svar detail (of its module id for an AMCAT test); the questions run as on QuestionActivity, and the end of the module leads to
 * the upload of the recordings (UploadScreenActivity) instead of the module list.
 */
public class SvarTestActivity extends QuestionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA") == null) {
            SvarDetail detail = getIntent().getParcelableExtra("svarDetail");
            if (detail == null) {
                detail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
            }
            if (detail != null) {
                // A svar login carries its module; a svar module of an AMCAT test is in the module table.
                ModuleInfo module = detail.getModuleInfo() != null ? detail.getModuleInfo()
                        : UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), detail.getModuleId(), 2, false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", module);
                getIntent().putExtra("EXTRA_PARCEL_INTENT_DATA", bundle);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * A svar login has no resume status yet: one is made for the module, which then starts from
     * its status.
     */
    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (moduleInfo != null) {
            if (resumeStatus == null) {
                resumeStatus = new ResumeStatus();
                resumeStatus.setQuestionStates(new ArrayList<>());
                resumeStatus.setModuleId(moduleInfo.getModuleId());
                resumeStatus.setModuleStatus(ModuleStatus.getInstance(0));
                resumeStatus.setTestStatus(TestStatus.getInstance(1));
                resumeStatus.setModuleTimeLeft(moduleInfo.getTotalTime());
                resumeStatus.setPid((int) UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus));
            }
            moduleInfo.setModuleStatus(resumeStatus.getModuleStatus());
        }
    }

    @Override
    public void onModuleEnd(String reason, ModuleStatus moduleStatus) {
        checkOnPause = false;
        getTimeProgressView().shedTimer();
        aliveHandler.removeCallbacks(aliveApiRunnable);
        resumeStatus.setModuleStatus(moduleStatus);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), moduleInfo.getModuleId(), moduleStatus);
        testAppStatus.setResumeActivity(UploadScreenActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, UploadScreenActivity.class);
        intent.setAction("ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT");
        offFocusFlag = 0;
        hideProgressDialog();
        startActivity(intent);
        finish();
    }
}

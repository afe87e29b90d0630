/*
 * Shows the illustration page: a heading and HTML instruction text taken from the parcelled
 * svarDetail, with a proceed button. Proceeding saves HeadphoneMicTestingActivity as the resume
 * point in the stored test status, starts that activity and finishes this one. Every pause opens
 * the resume screen with offFocusFlag.
 */
package com.norrolio.testamcatlib.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

public class IllustrationActivity extends MonitorOffFocusStatusActivity implements FragmentSingleButtonInteractionCallback{

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illustration);
        setupToolbar(R.id.toolbarIllustrator, "",false, true, false);
        extractParcelledData();
        // This value is passed to startResumeActivity on every pause.
        offFocusFlag = 0;
        if (testAppStatus != null && !testAppStatus.isSvarIdLogin()){
            super.menuActionEnable(true,true,false,false);
        }
        handleView();
    }

    private void handleView(){
        CustomTextView illustrationHeading = (CustomTextView) findViewById(R.id.txt_illustrator_heading);
        // A localized default heading is set first; it is replaced by the body title only when
        // illustration instructions exist.
        illustrationHeading.setText(CommonUtils.findString("illustration_heading", R.string.illustration_heading));
        CustomTextView illustrationInformation = (CustomTextView) findViewById(R.id.txt_illustrator_information);
        ProceedButtonView proceed = (ProceedButtonView) findViewById(R.id.btn_proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();
            }
        });
        // Proceed is enabled even when svarDetail is null and the page shows only the default
        // heading.
        proceed.setEnabled(true);
        if(svarDetail !=null){
            InstructionText instructions = svarDetail.getIllustrations();
            // Body text is filled only when both the illustration object and its instruction list
            // are present; otherwise it keeps its layout default.
            if(instructions!=null && instructions.getInstructions()!=null) {
                String instructionsText = CommonUtils.buildStringInstructions(instructions.getInstructions(), false).toString();
                illustrationHeading.setText(instructions.getBodyTitle());
                illustrationInformation.setTextHtml(instructionsText);
            }
        }else {
            AMLog.e("svar detail is null");
        }
    }
    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    /**
     * Only the language toggle is handled; every other action is ignored.
     */
    @Override
    public void onActionPerformed(Intent intent) {
        String action = intent.getAction();

        switch(action)
        {
            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":{
                super.onActionPerformed(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void startNextActivity() {
        // The stored status is rewritten before the next activity starts, so a resumed session
        // lands on the headphone and mic check.
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        testAppStatus.setResumeActivity(HeadphoneMicTestingActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent forwardIntent = getBaseForwardIntent();
        forwardIntent.setClass(this, HeadphoneMicTestingActivity.class);
        startActivity(forwardIntent);
        // The flag is reset before finish, so the onPause that finishing triggers passes 0 to
        // startResumeActivity.
        offFocusFlag = 0;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super on every pause, including the one caused by finish in
        // startNextActivity.
        startResumeActivity(false,offFocusFlag);
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }
}

/*
 * Runs the instruction screens shown before a test module starts, then forwards to the activity
 * that runs the module. extractParcelledData fills the shared fields (moduleInfo,
 * instructionVideo, svarDetail, testAppStatus), so it must run before any step is chosen. onCreate
 * picks the first step, and onActionPerformed advances through a chain of action strings: test
 * instructions, module directions, instruction video, then the module screen. Each step either
 * binds a TestDirectionsFragment, which later reports back with the action string given to
 * newInstance, or launches the video slides activity, or calls startNextActivity. Before either
 * activity launch, the target's class name is saved in testAppStatus as the resume activity.
 */
package com.norrolio.testamcatlib.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.fragments.dialogs.TestDirectionsFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.ModuleInfoView;

public class StartTestActivity extends MonitorOffFocusStatusActivity implements FragmentSingleButtonInteractionCallback{

    /**
     * Set to -1 when no module info could be found, and passed on as a string extra.
     */
    private int moduleId;
    /**
     * Set only on the initial-module path in onCreate, so that finishing the test instructions
     * marks later modules as non-initial exactly once.
     */
    private boolean isSave;
    private String testInstruction;
    private boolean isShowTestInstruction;
    private ModuleInfo moduleInfo;
    private String amcatIdText;
    private String moduleDirection;
    private boolean isHasModuleDirection;
    private AlertDialog alertDialog;
    /**
     * Name of the step to run or the step that follows; if it is still null at the end of the
     * status-1 branch in onCreate, no instruction screen is shown and the activity forwards
     * straight away.
     */
    private String activeAction;
    private String instructionVideo;
    private TestAppStatus testAppStatus;
    private SvarDetail svarDetail;
    /**
     * True when the module class is instance 15 or 3; this also decides that startNextActivity
     * routes to DownloadAudioActivity.
     */
    private boolean isModuleTypeSvar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_test);

        setTitle(CommonUtils.findString("title_activity_start_test", R.string.title_activity_start_test));
        findViews();




        // Must run before the branching below, because the flags it sets choose the first action.
        extractParcelledData();



        // The menu and toolbar are set up only when module info was found.
        if(moduleInfo!=null) {
            menuActionEnable(true, true, false, false);
            changeToolbarTitle(CommonUtils.findString("label_test_instructions", R.string.label_test_instructions));
        }


        // log lang code selected
        CommonUtils.saveLogIntoDB(StartTestActivity.this, "StartTestActivity", "Selected language for test by user: " + TestUtil.getLanguageNameFromLangCode(userDetails.getInterfaceLanguage(), StartTestActivity.this), "info", "", isSvarIdLogin(), getAmcatId());




        // For the SHL app the status and instruction flags are ignored: the video is shown if a
        // path exists, otherwise the activity forwards immediately.
        if(PrefUtil.isSHLApp(getApplicationContext())){
            if (instructionVideo != null && !instructionVideo.isEmpty()) {

                activeAction = "actionShowVideoInstruction";
                onActionPerformed(new Intent(activeAction));
            }
            else {

                finish();
                startNextActivity();
            }
        } else if (resumeStatus.getTestStatus().getStatus() == 1) {
            // Reached only when the resume status is 1; for any other status outside the SHL app
            // no action is chosen and the layout stays as it is. A non-initial module skips the
            // test instructions and starts at the module directions or the video.
            if(testAppStatus.isNonInitialModule()) {
                if (isHasModuleDirection) {
                    activeAction = "ACTION_SHOW_MODULE_INSTRUCTION";
                } else {
                    if (instructionVideo != null && !instructionVideo.isEmpty()) {
                        changeToolbarTitle(CommonUtils.findString("label_video_instructions", R.string.label_video_instructions));
                        activeAction = "actionShowVideoInstruction";
                    }

                }

            } else {
                // Example: with test instructions on, no module direction and an empty video path,
                // the flow is ACTION_SHOW_TEST_INSTRUCTION, then ACTION_TEST_INSTRUCTION_SEEN,
                // then startNextActivity.
                if (isShowTestInstruction) {
                    if(moduleInfo!=null) {
                        changeToolbarTitle(CommonUtils.findString("label_test_instructions", R.string.label_test_instructions));
                    }
                    activeAction = "ACTION_SHOW_TEST_INSTRUCTION";
                } else {
                    if (isHasModuleDirection) {
                        activeAction = "ACTION_SHOW_MODULE_INSTRUCTION";
                    } else {
                        if (instructionVideo != null && !instructionVideo.isEmpty()) {
                            changeToolbarTitle(CommonUtils.findString("label_video_instructions", R.string.label_video_instructions));
                            activeAction = "actionShowVideoInstruction";
                        }
                    }
                }

                // Set only here, so only an initial module records the non-initial flag once its
                // test instructions are seen.
                isSave = true;
            }

            // When no step applies, for example no instructions, no direction and no video, the
            // activity goes straight to the module screen.
            if (activeAction != null) {
                onActionPerformed(new Intent(activeAction));
            }
            else {

                finish();
                startNextActivity();
            }
        }
    }



    @Override
    public void extractParcelledData() {
        super.extractParcelledData();

        // The intent extra is preferred; if it is absent, the status saved in preferences is
        // restored.
        testAppStatus = getIntent().getParcelableExtra("EXTRA_TEST_APP_STATUS");
        if(testAppStatus==null) {
            testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        }


        AMLog.d("handle for amcat flow");

        amcatIdText = userDetails.getAmcatId();
        // Module info is looked up in three places in turn: the direct extra, the nested parcel
        // bundle that startNextActivity builds, then the local database keyed by the resume status
        // module id.
        moduleInfo = getIntent().getParcelableExtra("EXTRA_BUNDLE_MODULE_INFO");

        if (moduleInfo == null) {
            Bundle parcelledDataBundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");

            if (parcelledDataBundle != null) {
                moduleInfo = parcelledDataBundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            }

            if (moduleInfo == null) {
                // Load the module data if it wasn't handed over.
                moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), resumeStatus.getModuleId(), 2, false);
            }
        }

        if(moduleInfo!=null) {
            // Stores the module's mobile UI version and a portrait orientation in the
            // DeviceOrientation preferences for the screens that follow.
            SharedPreferences sharedPreferences = getSharedPreferences("DeviceOrientation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ShowNewUI", moduleInfo.getMobileUIVersion());
            editor.putString("Orientation", "Portrait");
            editor.apply();
            editor.commit();
        }

        moduleId = moduleInfo == null ? -1 : moduleInfo.getModuleId();
        // Test instruction text and its on/off flag come from configEntity, not from the module.
        testInstruction = configEntity.getTestInstructionText();
        isShowTestInstruction = configEntity.isShowTestInstruction();
        if (moduleInfo != null) {
            moduleDirection = moduleInfo.getDirections();
            isHasModuleDirection = moduleInfo.isHasModuleDirection();
        }
        // Any failure here, including a null moduleInfo or a properties string that does not
        // parse, is caught, and instructionVideo keeps its previous value, so every later check
        // treats it as possibly null.
        try {
            CustomJsonObject clientAdditionalProperties = new CustomJsonObject(moduleInfo.getClientAdditionalProperties());
            instructionVideo=clientAdditionalProperties.getString("instructionVideoPath");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (moduleInfo != null && (ModuleClass.getInstance(15).equals(moduleInfo.getModuleClass())
                || ModuleClass.getInstance(3).equals(moduleInfo.getModuleClass()))) {
            // Builds the detail record from the inherited user and candidate fields. Its pid is
            // whatever insertSvarDetailInDB returns for this record and the module's pid.
            isModuleTypeSvar = true;
            SvarDetail tempSvarDetail = new SvarDetail();
            tempSvarDetail.setAmcatId(userDetails.getAmcatId());
            tempSvarDetail.setModuleId(moduleId);
            tempSvarDetail.setFirstName(candidateDetails.getFirstName());
            tempSvarDetail.setLastName(candidateDetails.getLastName());
            tempSvarDetail.setMiddleName(candidateDetails.getMiddleName());
            tempSvarDetail.setEmailId(candidateDetails.getEmailId());
            tempSvarDetail.setPid(UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), tempSvarDetail, moduleInfo.getPid()));
            svarDetail = tempSvarDetail;
        }



    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    @Override
    public boolean handleOnBackPress() {
        // Returns true for every back press without calling the superclass handler.
        return true;
    }

    private void findViews(){
        ModuleInfoView moduleInfoViewStartTest=(ModuleInfoView) findViewById(R.id.moduleInfoViewStartTest);
    }




    private void changeToolbarTitle(String title){
        setupToolbar(R.id.toolbarStartTest,title,false,false,true);
    }
    private void changeToolbarTitle(String title, boolean isSetBackEnabled){
        setupToolbar(R.id.toolbarStartTest,title,isSetBackEnabled,false,true);
    }

    /**
     * Replaces the fragment at the fl_containerStartTest ID, unless the state is already saved or the activity is finishing.
     */
    private void bindFragment(Fragment fragment) {
        // Committing a fragment transaction after the state is saved makes
        // FragmentTransaction.commit throw an IllegalStateException, so the replace is skipped in
        // that case and while finishing.
        if (!isActivityStateSaved() && !isFinishing()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_containerStartTest, fragment);
            fragmentTransaction.commit();
        }
    }



    @Override
    protected void startNextActivity() {

        Intent intent = getBaseForwardIntent();


        // Routing by module class: 11 or 12 goes to PersonalityQuestionActivity, 23 goes to
        // MultiChatActivity, 15 or 3 goes to DownloadAudioActivity, and anything else, including
        // no module info, goes to QuestionActivity.
        if (moduleInfo != null && (ModuleClass.getInstance(11).equals(moduleInfo.getModuleClass()) ||
                ModuleClass.getInstance(12).equals(moduleInfo.getModuleClass()))) {
            intent.setClass(this, PersonalityQuestionActivity.class);
            testAppStatus.setResumeActivity(PersonalityQuestionActivity.class.getName());
        } else if(moduleInfo != null && ModuleClass.getInstance(23).equals(moduleInfo.getModuleClass())){
            intent.setClass(this,MultiChatActivity.class);
            testAppStatus.setResumeActivity(MultiChatActivity.class.getName());
        }else if(moduleInfo != null && (ModuleClass.getInstance(15).equals(moduleInfo.getModuleClass())
                || ModuleClass.getInstance(3).equals(moduleInfo.getModuleClass()))){
            intent.setClass(this,DownloadAudioActivity.class);
            testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
        } else {
            intent.setClass(this, QuestionActivity.class);
            testAppStatus.setResumeActivity(QuestionActivity.class.getName());
        }

        // The resume activity is saved before launching, so a restart reopens the screen just
        // chosen.
        testAppStatus.save(getApplicationContext());
        intent.putExtra("EXTRA_MODULE_ID", String.valueOf(moduleId));
        Bundle parcelledDataBundle = new Bundle();
        parcelledDataBundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        // svarDetail stays null unless the module class is 15 or 3, so receivers get a null
        // parcelable for other modules.
        parcelledDataBundle.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
        parcelledDataBundle.putBoolean("EXTRA_MODULE_TYPE_SVAR", isModuleTypeSvar);
        intent.putExtra("EXTRA_PARCEL_INTENT_DATA", parcelledDataBundle);

        startActivity(intent);

        // Zeroed before finish so that the onPause triggered by leaving passes 0 to
        // startResumeActivity.
        offFocusFlag = 0;

        finish();


    }


    @Override
    public void onActionPerformed(Intent actionIntent) {

        if (actionIntent == null) {
            return;
        }

        String action = actionIntent.getAction();
        AMLog.d("active action " + action);
        // Each case either shows a screen or sets the next action and calls this method again. The
        // chain ends in startNextActivity or in the launch of the video slides activity.
        switch (action) {
            case "ACTION_SHOW_TEST_INSTRUCTION":
                bindFragment(TestDirectionsFragment.newInstance(testInstruction, amcatIdText, true, "ACTION_TEST_INSTRUCTION_SEEN"));
                // When the login is an svar id login, the log uses the amcat id from svarDetail
                // instead of userDetails.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Test Instructions visible", "info", "", isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
                break;

            case "ACTION_TEST_INSTRUCTION_SEEN":
                activeAction = "ACTION_SHOW_MODULE_INSTRUCTION";
                // Saved only when onCreate took the initial-module path, so a resumed test skips
                // the test instructions next time.
                if (isSave) {
                    testAppStatus.setNonInitialModule(true);
                    testAppStatus.save(this);
                }
                // Same priority as in onCreate: module directions first, then the video, then the
                // module screen.
                if (isHasModuleDirection) {
                    onActionPerformed(new Intent("ACTION_SHOW_MODULE_INSTRUCTION"));
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Module Instruction visible", "info", "", isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
                } else {
                    if (instructionVideo != null && !instructionVideo.isEmpty()) {
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
                        onActionPerformed(new Intent("actionShowVideoInstruction"));
                    }
                    else{

                        finish();
                        startNextActivity();
                    }

                }

                break;

            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                super.onActionPerformed(actionIntent);
                break;
            case "ACTION_SHOW_MODULE_INSTRUCTION":
                // The fragment reports ACTION_MODULE_DIRECTION_SEEN when dismissed; activeAction
                // already names that next step.
                activeAction = "ACTION_MODULE_DIRECTION_SEEN";
                if (moduleInfo != null) {
                    changeToolbarTitle(CommonUtils.findString("label_module_instruction",R.string.label_module_instruction), false);
                }
                bindFragment(TestDirectionsFragment.newInstance(moduleDirection, amcatIdText, true, "ACTION_MODULE_DIRECTION_SEEN"));


                break;

            case "ACTION_MODULE_DIRECTION_SEEN":
                // An empty or null video path skips the video step and goes straight to
                // actionVideoInstructionSeen, which forwards to the module screen.
                if (instructionVideo != null && !instructionVideo.isEmpty()) {
                    activeAction = "actionShowVideoInstruction";
                } else {
                    activeAction = "actionVideoInstructionSeen";
                }
                onActionPerformed(new Intent(activeAction));

                break;
            case "actionShowVideoInstruction":

                // The video slides activity receives the same extras bundle as startNextActivity
                // builds, and this activity finishes instead of waiting for a result.
                activeAction = "actionVideoInstructionSeen";
                CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());

                Intent intent = getBaseForwardIntent();
                intent.setClass(getApplicationContext(), VideoInterviewInstructionSlidesActivity.class);
                testAppStatus.setResumeActivity(VideoInterviewInstructionSlidesActivity.class.getName());
                testAppStatus.save(getApplicationContext());
                intent.putExtra("EXTRA_MODULE_ID", String.valueOf(moduleId));
                Bundle parcelledDataBundle = new Bundle();
                parcelledDataBundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                parcelledDataBundle.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
                parcelledDataBundle.putBoolean("EXTRA_MODULE_TYPE_SVAR", isModuleTypeSvar);
                intent.putExtra("EXTRA_PARCEL_INTENT_DATA", parcelledDataBundle);

                startActivity(intent);

                offFocusFlag = 0;

                finish();
                break;
            case "actionVideoInstructionSeen":

                // Logs the video step, then forwards to the module screen via startNextActivity.
                activeAction="ACTION_MODULE_DIRECTION_SEEN";
                CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());

                startNextActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        AMLog.d("StartTestActivity onStop");
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one caused by finish; offFocusFlag is 0 when the
        // activity leaves through one of the forward launches.
        startResumeActivity(false, offFocusFlag);
    }

    private void setDataTimeProgressView(int progress){

    }
}

/*
 * Runs a timed three-screen audio check: a headphone screen, then a mic calibration screen, then
 * an error screen if calibration times out or fails. Fragments and timer callbacks report progress
 * as Intent actions to onActionPerformed, which logs each step, swaps the fragment and restarts
 * the progress timer. The shared action field records which screen is bound. Each timer callback
 * checks it so that a stale timeout does nothing. A successful calibration saves SvarTestActivity
 * as the resume point and moves on to it; pausing the activity hands over to the resume screen,
 * and losing audio focus restarts at the headphone screen.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.ErrorSvarFragment;
import com.norrolio.testamcatlib.fragments.HeadPhoneTestingFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;

public class HeadphoneMicTestingActivity extends BaseQuestionActivity implements FragmentSingleButtonInteractionCallback{

    /**
     * Instructions of the screen now shown: the headphone instructions at first, then the mic
     * instructions after handleHeadPhoneTestSuccessful, which the error page then reuses for its
     * header.
     */
    private InstructionText instructionText;

    /**
     * Timer length for the headphone screen; the mic screen passes the same 300 as a literal and
     * the error screen passes 60.
     */
    private final int SCREEN_HEADPHONE_TIME = 300;

    private AlertDialog alertDialog;
    /**
     * True from onSaveInstanceState until the next onResume; while it is set, bindFragment swaps
     * nothing.
     */
    private boolean isActivityStateSaved;

    private ModuleInfo moduleInfo;
    private Fragment currentFragment,previousFragment;
    String action = "ACTION_HEADPHONE_TEST_SUCCESSFUL";   // action of the screen currently bound

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.id.toolbar_base_question_activity, "",true, true, false);

        extractParcelledData();
        // This value is later handed to startResumeActivity from onPause.
        offFocusFlag = 0;
        if ((testAppStatus != null) && !testAppStatus.isSvarIdLogin()) {
            super.menuActionEnable(true,true,false,false);
        }

        // moduleInfo is only set when svarDetail was present, so without parcelled data no screen
        // is bound and no timer starts.
        if (moduleInfo != null) {
            TestUtil.checkForNullObject("Parcel ModuleInfo Is Null", moduleInfo);
            prepareViewHeadPhoneCalibration();

            startHeadphoneTimer();
        }
    }

    /**
     * Binds the headphone fragment and sets action to ACTION_HEADPHONE_TEST_SUCCESSFUL even when
     * the instructions are null; only the header update is skipped.
     */
    private void prepareViewHeadPhoneCalibration() {

        instructionText = svarDetail.getHeadphoneInstructions();
        if (instructionText != null)
            setDataToModuleView(true, instructionText.getHeaderTitle(),
                    instructionText.getHeaderSubtitle());

        previousFragment = currentFragment;
        currentFragment = HeadPhoneTestingFragment.newInstance(true, instructionText,svarDetail);
        bindFragment(currentFragment, previousFragment,"ACTION_HEADPHONE_TEST_SUCCESSFUL");
    }

    private void startHeadphoneTimer() {
        // Running out of time counts as a headphone pass: the callback feeds
        // ACTION_HEADPHONE_TEST_SUCCESSFUL back in and so advances to the mic screen.
        setDataTimeProgressView(true, SCREEN_HEADPHONE_TIME, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                AMLog.d("time completed headphone calibration");
                // Ignores a late completion once another screen is bound, e.g. when action has
                // already become ACTION_MIC_CALIBRATION.
                if ("ACTION_HEADPHONE_TEST_SUCCESSFUL".equals(action)) {
                    onActionPerformed(new Intent(action));
                }
            }
        });
        getTimeProgressView().startTimer();
    }

    /**
     * Shows the failure screen under a 60 timer; if that screen is still bound when the timer
     * ends, the activity finishes.
     */
    private void prepareViewErrorPage() {

        if (instructionText != null)
            setDataToModuleView(true, instructionText.getHeaderTitle(),
                    instructionText.getHeaderSubtitle());

        setDataTimeProgressView(true, 60, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                AMLog.d("time completed for error screen");
                if ("ACTION_MIC_CALIBRATION_FAILED".equals(action)) {
                    finish();
                }
            }
        });
        getTimeProgressView().startTimer();

        previousFragment = currentFragment;
        currentFragment = ErrorSvarFragment.newInstance(svarDetail.getMicInstructionsFailed());
        bindFragment(currentFragment, previousFragment,"ACTION_MIC_CALIBRATION_FAILED");
    }

    /**
     * Central dispatcher for fragment and timer actions. Each logged branch picks the id by login
     * type: svarDetail's for an SvarId login, otherwise userDetails'. Unknown actions and a null
     * intent are ignored.
     */
    @Override
    public void onActionPerformed(Intent intent) {

        if (intent != null) {

            String actionPerformed = intent.getAction();

            switch (actionPerformed) {
                // A retry from the error page goes through the same path as a headphone pass, so
                // it rebinds the mic screen with a fresh timer.
                case "ACTION_RETRY_RECORDING":
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"speakerstatus","Retry Recording","info","Attempt to retry recording",isSvarIdLogin(),(isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    handleHeadPhoneTestSuccessful();
                    break;

                case "ACTION_HEADPHONE_TEST_SUCCESSFUL":
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"speakerstatus","success","info","Headphone Test completed",isSvarIdLogin(),(isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());

                    handleHeadPhoneTestSuccessful();
                    break;

                case "ACTION_MIC_CALIBRATION":
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"micstatus","success","info","Mic calibration completed",isSvarIdLogin(),(isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());

                    // The mic timer is shed before leaving so its timeout cannot also fire
                    // ACTION_MIC_CALIBRATION_FAILED.
                    getTimeProgressView().shedTimer();
                    startNextActivity();
                    break;

                case "ACTION_MIC_CALIBRATION_FAILED":
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"micfail","Failed","error","Mic Testing Failed",isSvarIdLogin(),(isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());

                    getTimeProgressView().shedTimer();
                    prepareViewErrorPage();
                    break;
                case "ACTION_AUDIO_FILE_ERROR":{
                    // The logged text joins the current screen action with a timestamp, recording
                    // which screen the audio error hit.
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"ACTION_AUDIO_FILE_ERROR",action+TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),"info",HeadphoneMicTestingActivity.class.getSimpleName()+": Audio file is null ",isSvarIdLogin(),(isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());

                    // The dialog cannot be cancelled or dismissed by touching outside it. Its
                    // button is the only way out, and it quits the test.
                    alertDialog = TestUtil.showAlertDialog(this, "",
                            CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "",
                            false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleQuitTest();
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    break;
                }
                case "ACTION_LOST_AUDIO_FOCUS":{
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"ACTION_LOST_AUDIO_FOCUS",action+TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),"info",HeadphoneMicTestingActivity.class.getSimpleName()+": "+"ACTION_LOST_AUDIO_FOCUS",isSvarIdLogin(),(isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // Any loss of audio focus sends the user back to the headphone screen, which
                    // gets a fresh headphone timer in place of whatever timer was running.
                    getTimeProgressView().shedTimer();
                    prepareViewHeadPhoneCalibration();
                    startHeadphoneTimer();
                    break;
                }
                // Language switching is left to the base activity.
                case "ACTION_TOGGLE_INTERFACE_LANGUAGE":{
                    super.onActionPerformed(intent);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Sheds the running timer, then binds the mic screen under a 300 timer. If svarDetail or its
     * mic instructions are null, nothing new is bound and no timer is started.
     */
    private void handleHeadPhoneTestSuccessful() {
        getTimeProgressView().shedTimer();
        previousFragment = currentFragment;
        if (svarDetail != null) {
            InstructionText micInstruction = svarDetail.getMicInstructions();
            instructionText = micInstruction;
            if (instructionText != null) {
                setDataToModuleView(true, micInstruction.getHeaderTitle(),
                        micInstruction.getHeaderSubtitle());

                currentFragment = HeadPhoneTestingFragment.newInstance(false, micInstruction,svarDetail);
                bindFragment(currentFragment, previousFragment,"ACTION_MIC_CALIBRATION");

                // A mic timeout becomes ACTION_MIC_CALIBRATION_FAILED, which leads to the error
                // page.
                setDataTimeProgressView(true, 300, new TimeProgressView.TimeProgressCompleteListener() {
                    @Override
                    public void onTimeCompleteListener() {
                        AMLog.d("time completed mic calibration, show error screen");
                        if ("ACTION_MIC_CALIBRATION".equals(action)) {
                            onActionPerformed( new Intent("ACTION_MIC_CALIBRATION_FAILED"));
                        }
                    }
                });
                getTimeProgressView().startTimer();
            }
        }
    }

    /**
     * The action is recorded only when the swap happens. For example, if the state is already
     * saved while the mic screen is being prepared, action stays ACTION_HEADPHONE_TEST_SUCCESSFUL
     * and the new mic timer's timeout does nothing.
     */
    public void bindFragment(Fragment targetFragment, Fragment sourceFragment,String action) {
        if (!isActivityStateSaved && !isFinishing()) {
            super.bindFragment(targetFragment, sourceFragment);
            this.action = action;
        }
    }

    @Override
    public void startNextActivity() {
        // The stored status is reloaded and rewritten with SvarTestActivity as its resume point
        // before that activity starts, so a later resume lands on the test itself.
        testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(),"PREF_KEY_TEST_APP_STATUS"));
        testAppStatus.setResumeActivity(SvarTestActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent forwardIntent = getBaseForwardIntent();
        forwardIntent.setClass(this, SvarTestActivity.class);
        startActivity(forwardIntent);
        // Finishing removes this screen from the back stack once the test activity is launched.
        finish();
    }


    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (svarDetail != null) {
            moduleInfo = svarDetail.getModuleInfo();
            instructionText = svarDetail.getHeadphoneInstructions();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the play/pause screen instead of calling super, so it never closes this
        // activity directly.
        openPlayPauseScreen();
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isActivityStateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragment swaps are allowed again, and a timer paused earlier continues from where it
        // stopped.
        isActivityStateSaved = false;
        if (getTimeProgressView().isResumable()) {
            getTimeProgressView().continueAgain();
        }
    }

    @Override
    protected void onStop() {
        AMLog.d("HeadphoneMicTestingActivity onStop");
        // request code 1: storage read/write, 0: record audio; status 0 means declined
        if ((getPermissionStatus(1) != 0) &&
                (getPermissionStatus(0) != 0)) {
            getTimeProgressView().stopTimer();
        }
        super.onStop();

    }

    @Override
    protected void onPause() {
        // Audio focus is released on every pause, before the permission check.
        releaseAudioFocus();

        // With both permission statuses non-zero, the timer is shed and the resume screen opens,
        // passing offFocusFlag.
        if ((getPermissionStatus(1) != 0) &&
                (getPermissionStatus(0) != 0)) {
            AMLog.d("start pause resume screen");
            getTimeProgressView().shedTimer();
            startResumeActivity(false, offFocusFlag);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant stores status 1 for that request code. A denial or an empty result is only
        // logged and leaves the stored status unchanged.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionStatus(requestCode, 1);
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "Storage Read Write Permission Request Denied", "info", "",isSvarIdLogin(),getAmcatId());
                }
                break;
            }
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionStatus(requestCode, 1);
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "Record audio Permission Request Denied", "info", "",isSvarIdLogin(),getAmcatId());
                }
                break;
            }
        }

        // The base class sees every result, including request codes this switch does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AMLog.d("AudioFocusChange:"+focusChange);

            // loss cases intentionally fall through to the failure handling
            switch (focusChange) {
                // Gaining focus only logs; it does not set the audio-focus flag back to true.
                case AudioManager.AUDIOFOCUS_GAIN:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_REQUEST_GRANTED");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS");
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_REQUEST_FAILED");
                    // Every loss kind ends here: the flag is cleared, the flow restarts at the
                    // headphone screen, and an error dialog tells the user that other audio is
                    // playing.
                    setHasAudioFocus(false);
                    HeadphoneMicTestingActivity.this.onActionPerformed(new Intent("ACTION_LOST_AUDIO_FOCUS"));

                    alertDialog = TestUtil.showAlertDialog(HeadphoneMicTestingActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                            CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "",
                            false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                    break;
            }
        }
    };
}

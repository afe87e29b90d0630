/*
 * Runs one question of a recorded interview. onCreate reads the question and module data from the
 * arguments. onResume builds the overlay buttons, the timer and the slide-to-act control, puts a
 * camera child fragment into the camera container, and then plays the prompt: video for format 3,
 * audio for format 2, after a download when no local path exists. The camera child drives the UI
 * through the VideoInterviewHelper callbacks. The slider, skip and rerecord actions go back to it
 * through onProceed, while replay and repeat requests go to the host activity as intents through
 * mListener. The shared flags isRecording, isSkipped and isSubmit, together with remainingTime and
 * viRerecordCountRemaining, decide whether a finished answer opens the confirmation screen or goes
 * to the host.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.VIActionConfirmationFragment;
import com.norrolio.testamcatlib.activity.AmcatBaseActivity;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.ToolBarBaseActivity;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.OverlayButtonsOnClickListener;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewHelper;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.OverlayButtonView;
import com.norrolio.testamcatlib.views.RecordPlayView;
import com.norrolio.testamcatlib.views.SlideToActView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.norrolio.testamcatlib.views.TimerProgressViewVideoInterview;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.List;

public class VideoInterviewFragment extends BaseAmcatQuestionFragment implements VideoInterviewHelper , OverlayButtonsOnClickListener, SpecialTagCallback, VIActionConfirmationFragment.OnResponseClickListener {
    /**
     * True between setRecordingIcon and the next setThinkingTime. It picks the slider colour in
     * setProceedUI, and its negation is passed to onProceed by the slider and by the rerecord
     * button.
     */
    private boolean isRecording;
    /**
     * Set to true in onResume before the prompt is started, and again when the permission request
     * succeeds.
     */
    private boolean startInterview = false;
    private VideoInterview question;
    private int totalQuestionCount;
    private ModuleInfo moduleInfo;
    /**
     * Set by createInstance during onResume. Most callbacks cast it to CameraVideoFragmentBase
     * without a null check, so they rely on onResume having run first.
     */
    private Fragment cameraFragment;
    /**
     * Read from the "repeatActionType" argument. Values 0 and 1 play the prompt on resume, 2 and 3
     * skip it, and 3 is also passed to the overlay as a flag.
     */
    private int repeatActionType;
    /**
     * Stays 0 until the speaker test audio has been replayed once, then becomes 1. This changes
     * both the second dialog button text and what that button does.
     */
    private int countForSpeakerTest = 0;
    private SlideToActView btn_slideToAct;
    private ViewGroup viewForTimeProgress;
    private TimerProgressViewVideoInterview timerProgressViewVideoInterview;
    private FrameLayout viewForSlideButton;
    private boolean isSkipped;
    private boolean isSubmit;
    private OverlayButtonView overlayButtonView;
    private AlertDialog alertDialog;
    private Answer recordedAnswer;
    private FragmentSingleButtonInteractionCallback mListener;
    /**
     * Count handed over from a previous instance under "RERECORD". -1 means nothing was passed, so
     * onResume derives the count from the question instead.
     */
    private int reRecordCount = -1;
    private ProgressDialog progressDialog;
    private boolean hasModuleTimer;
    private MediaPlayer mediaPlayer;
    private File audioFile;
    private boolean isAudioModule;
    private RecordPlayView recordPlayView;
    /**
     * Last value reported through updateTestTime. -1 means no report has arrived yet, and the
     * slider and skip guards treat that value differently.
     */
    private int remainingTime = -1;
    private String moduleId;
    /**
     * Attempts still available for this question. It stays -1 until the first onResume fills it,
     * and submitAnswer lowers it by one for each recorded answer.
     */
    private int viRerecordCountRemaining = -1;
    private int questionNumber;
    /**
     * Set only by the rerecord overlay button. It is forwarded to the confirmation fragment so
     * that screen knows how it was reached.
     */
    private boolean isRerecord;

    /**
     * Hands the user to the pause/resume screen and finishes the current activity. Does nothing if
     * the fragment is no longer attached.
     */
    private void openResumeScreen() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity() , PauseAndResumeActivity.class);
            RedirectSHLAmcatUtils.launchPauseAndResumeActivity(getActivity() , intent);
            getActivity().finish();
        }
    }

    /**
     * Receives playback events from the MediaPlayer built in playAudio, and error reports from
     * playAudio and onResume.
     */
    private AudioPlayListener audioPlayListener = new AudioPlayListener() {
        @Override
        public void onAudioError(Exception e) {
            // A playback failure ends on the same enableVideoHandlers(false) call as
            // startThinkingTime, but only after 5000 ms, and only if the camera and the activity
            // are still alive by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (cameraFragment != null && activity != null && !activity.isFinishing()) {
                        ((CameraVideoFragmentBase) cameraFragment).enableVideoHandlers(false);
                    }
                }
            }, 5000L);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPlayer();
            // if its speaker test question, show dialog else start thinking time.
            if (question.getIsTestingQuestion() == 1) {
                askUserIfAudioWasAudible();
            } else {
                startThinkingTime();
            }
        }
    };
    /**
     * True while the slider is being dragged. Skip, rerecord, replay, orientation repeat and
     * reRecordResponse all return at once while it is set.
     */
    private boolean isOverlayButtonDisabled = false;

    /**
     * Speaker-check dialog for the testing question. The listener given to the constructor handles
     * the not-audible case: the first time it replays the audio and sets the counter, and the
     * second time it shows a logout message whose OK opens the resume screen. The listener set as
     * the left button goes on to the thinking time.
     */
    private void askUserIfAudioWasAudible() {

        String tryAgainCTA = CommonUtils.findString("audio_speaker_test_try_again_CTA", R.string.audio_speaker_test_try_again_CTA);
        // After one replay the second button's text changes, because the next "not audible" answer
        // leads to the logout path rather than another replay.
        if (countForSpeakerTest > 0) {
            tryAgainCTA = CommonUtils.findString("video_interview_come_back_later", R.string.video_interview_come_back_later);
        }

        DialogMetaData dialogMetaData = new DialogMetaData(String.format(CommonUtils.findString("audio_speaker_test", R.string.audio_speaker_test)) , CommonUtils.findString("yes", R.string.yes) , tryAgainCTA , false , true , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();

                    if (countForSpeakerTest > 0) {

                        // Only one button is given here, so the user cannot go back to the
                        // question from this message.
                        DialogMetaData dialogMetaData = new DialogMetaData(String.format(CommonUtils.findString("video_interview_logging_out_message", R.string.video_interview_logging_out_message)) , null ,
                                CommonUtils.findString("ok", R.string.ok) , false , true , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                openResumeScreen();
                            }
                        });
                        dialogMetaData.setTitle(CommonUtils.findString("tittle_alert", R.string.tittle_alert));
                        dialogMetaData.setCancelableBackPress(false);
                        dialogMetaData.setCancelableOutsideTouch(false);

                        if (!getActivity().isFinishing()){
                            alertDialog = TestUtil.showAppAlertDialog(getActivity() , dialogMetaData);
                        }
                    } else {
                        // start again.
                        playAudio(question.getFilePath());
                        countForSpeakerTest = 1; // show dialog next time when not audible.
                    }
                }
            }
        });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startThinkingTime();
            }
        });
        dialogMetaData.setTitle(CommonUtils.findString("audio_speaker_test_alert_title", R.string.audio_speaker_test_alert_title));
        dialogMetaData.setCancelableBackPress(false);
        dialogMetaData.setCancelableOutsideTouch(false);

        // Any dialog still showing is dismissed first, so alertDialog always refers to the one on
        // screen when the button listeners dismiss it.
        if (!getActivity().isFinishing()) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = TestUtil.showAppAlertDialog(getActivity(), dialogMetaData);
        }
    }

    /**
     * Ends the prompt phase by calling enableVideoHandlers(false) on the camera child. It is
     * skipped when the camera is missing or the activity is finishing.
     */
    private void startThinkingTime() {
        final Activity activity = getActivity();
        if (cameraFragment != null && activity != null && !activity.isFinishing()) {
            ((CameraVideoFragmentBase) cameraFragment).enableVideoHandlers(false);
        }
    }

    /**
     * Video prompts hide the slider, the timer and the timer container (shouldMaintainTimerUI
     * false) before the camera child plays the file.
     */
    private void playVideo(String filePath) {
        hideBottomOverlayButtons(false);
        final Activity activity = getActivity();
        if (cameraFragment != null && activity != null && !activity.isFinishing()) {
            ((CameraVideoFragmentBase) cameraFragment).playVideo(filePath);
        }
    }
    public static VideoInterviewFragment newInstance(Bundle args) {
        AMLog.d("newInstance()  of VideoInterviewFragment called from thread : = [" + Thread.currentThread().getName()
                + "]");
        VideoInterviewFragment fragment = new VideoInterviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCompletion, where playback has reached its end and isPlaying is false, so stop
     * moves the finished player into the stopped state.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Plays an audio prompt from a local file. When the path is null, the file is missing or the
     * activity is gone, formats other than 1 delete the old file and download it again, while
     * format 1 goes to the error path instead.
     */
    private void playAudio(String path) {

        // The timer container stays visible for every format except 1, so the playback progress
        // can show in it.
        hideBottomOverlayButtons(question.getQuestionFormat() != 1);

        if (path != null) {
            audioFile = new File(path);
            if (!audioFile.exists() || (getActivity() == null || getActivity().isFinishing())) {
                if (question.getQuestionFormat() != 1) {
                    downloadFile(true);
                    return;
                } else {
                    audioPlayListener.onAudioError(new RuntimeException("audio file not exists"));
                    return;
                }
            }
        } else {
            if (question.getQuestionFormat() != 1) {
                downloadFile(true);
                return;
            } else {
                audioPlayListener.onAudioError(new RuntimeException("audio file not exists"));
                return;
            }
        }

        // The previous player is released before a new one is created, so only one player holds
        // the audio at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // MediaPlayer.create returns null when the file cannot be prepared, which the branch below
        // handles the same way as a missing file.
        mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(audioFile));

        if (mediaPlayer != null) {

            try {
                mediaPlayer.setOnCompletionListener(audioPlayListener);
                mediaPlayer.start();

                // The duration is in milliseconds and the timer takes whole seconds, so integer
                // division drops the rest: 45300 ms gives 45.
                if (mediaPlayer.getDuration() > 0) {
                    timerProgressViewVideoInterview.setupPlayAudioUI(mediaPlayer.getDuration() / 1000);
                }

                checkVolume();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                audioPlayListener.onAudioError(new RuntimeException("getting exception to start audio."));
            }
        } else {
            if (question.getQuestionFormat() != 1) {
                downloadFile(true);
            } else {
                audioPlayListener.onAudioError(new RuntimeException("media player is null."));
            }
        }
    }

    /**
     * Reads every value this fragment needs from its arguments. Without module info, moduleId
     * stays null and hasModuleTimer stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            question = bundle.getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = bundle.getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            moduleInfo = bundle.getParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO");
            isAudioModule = bundle.getBoolean("EXTRA_IS_AUDIO_MODULE", false);
            if (moduleInfo != null) {
                // The numeric module id is stored as text because the download helper takes it in
                // that form.
                moduleId = String.valueOf(moduleInfo.getModuleId());
                hasModuleTimer = moduleInfo.getHasModuleTimer();
            }

            questionNumber = bundle.getInt("EXTRA_QUESTION_NUMBER");
            repeatActionType = bundle.getInt("repeatActionType", 0);
            // -1 is the default, so onResume can tell a first visit from a count handed over by an
            // earlier instance.
            reRecordCount = bundle.getInt("RERECORD", -1);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selected language is applied to both the activity and the application context, since
        // strings are looked up from either.
        TestUtil.updateSelectedLanguage(getActivity());
        TestUtil.updateSelectedLanguage(getActivity().getApplicationContext());
    }

    /**
     * Stops the camera child and the recorder whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((CameraVideoFragmentBase) cameraFragment).onPause();
        // The player is released and nulled, so playAudio must build a new one after the next
        // resume.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        stopRecordingAudio();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_video_interview_v2, container, false);
        return inflate;
    }

    /**
     * Bundles the question, the module info, the question number and the audio-module flag for the
     * camera child. It keeps a reference to the result so callbacks can reach it.
     */
    private Fragment createInstance(int videoScreenType) {
        Bundle args = null;
        args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", question);
        args.putParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO", moduleInfo);
        args.putInt("EXTRA_QUESTION_NUMBER", questionNumber);
        args.putBoolean("EXTRA_IS_AUDIO_MODULE", isAudioModule);

        cameraFragment = CameraVideoFragmentBase.newInstance(args, VideoInterviewFragment.this, getActivity().getApplicationContext());

        return cameraFragment;
    }

    private void handleOverlayButtons(boolean isButtonDisabled) {
        // disable click of all overlay buttons
        isOverlayButtonDisabled = isButtonDisabled;
    }

    /**
     * Rebuilds the whole question UI on each resume. It then starts either the prompt or a
     * download, or, for repeat types 2 and 3, goes straight to the camera.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // A new progress dialog is made on each resume. downloadFile and the download callback
            // use it without a null check.
            progressDialog = new ProgressDialog(getActivity());
        }

        ViewGroup overlayButtonsContainer = (ViewGroup) getView().findViewById(R.id.overlay_buttons_container);
        overlayButtonView = new OverlayButtonView(getActivity().getApplicationContext());
        // A resume builds the overlay, the timer and the camera again in place of the old ones.
        overlayButtonsContainer.removeAllViews();

        // create offline rerecord count and update UI accordingly.
        if (viRerecordCountRemaining != -1) {
            // keep the count already in use when the fragment resumes
        } else if (reRecordCount == -1) {
            // The question's rerecord count plus the first attempt, with negative values clamped
            // to 0. A count of 2 gives 3 attempts, and -1 gives 1.
            viRerecordCountRemaining = Math.max(question.getRerecordCount(), 0) + 1;
        } else {
            // reRecord count state passed on from the previous question
            viRerecordCountRemaining = reRecordCount;
        }

        // Plain substring checks on the properties text. With "autoviewMinimizedQuesTypes:[2,3]"
        // and format 2 both checks match, but a "2" anywhere else in the text would match too.
        boolean shouldVideoBeMinimized = moduleInfo.getClientAdditionalProperties() != null &&
                moduleInfo.getClientAdditionalProperties().contains("autoviewMinimizedQuesTypes") &&
                moduleInfo.getClientAdditionalProperties().contains("" + question.getQuestionFormat());
        // A testing question always passes 1 as the skip-allowed value, whatever the question
        // itself says.
        overlayButtonsContainer.addView(overlayButtonView.getOverlayButtonsView(this, questionNumber, question.getIsTestingQuestion(),
                question.getIsTestingQuestion() == 1 ? 1 : question.isSkipQuestionAllowed(),
                question.isRepeatQuestionAllowed(), repeatActionType == 3, viRerecordCountRemaining,
                getQuestionText(question), totalQuestionCount, shouldVideoBeMinimized));
        overlayButtonView.updateRerecordButton(false, 34.0F);
        TestAmcatLibApp.setCurrentQuestion(questionNumber);

        viewForTimeProgress = (ViewGroup) getView().findViewById(R.id.rl_vi_time_progress);
        viewForTimeProgress.removeAllViews();
        timerProgressViewVideoInterview = new TimerProgressViewVideoInterview(getActivity());
        // The timer view starts from the question's thinking time and stays hidden until
        // setThinkingTime shows it.
        View mTimerProgress = timerProgressViewVideoInterview.getTimerProgressView(question.getThinkingTime(), false);
        mTimerProgress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewForTimeProgress.addView(mTimerProgress);

//        sliding button
        btn_slideToAct = (SlideToActView) getView().findViewById(R.id.btn_swipeToAct);
        viewForSlideButton = (FrameLayout) getView().findViewById(R.id.fl_submitBtn_container);

        // The leading spaces leave room at the start of the label for the slider knob.
        btn_slideToAct.setText("        " + CommonUtils.findString("cta_swipe_to_start_recording", R.string.cta_swipe_to_start_recording));

        btn_slideToAct.setLocked(false);
        btn_slideToAct.setClickable(true);

        // Overlay buttons stay blocked while the knob is being dragged, and are freed again when
        // the drag ends or fails.
        btn_slideToAct.setOnSlidingBeganListener(new SlideToActView.OnSlidingListener() {
            @Override
            public void onSlidingBegan(SlideToActView sv) {
                handleOverlayButtons(true);
            }

            @Override
            public void onSlidingEnd(SlideToActView sv) {
                handleOverlayButtons(false);
            }
        });

        btn_slideToAct.setOnSlideUserFailedListener(new SlideToActView.OnSlideUserFailedListener() {
            @Override
            public void onSlideFailed(final SlideToActView view, boolean isFailed) {
                handleOverlayButtons(false);
            }
        });

        // The slider is locked and reset before anything else, so a second slide cannot start
        // while the camera child handles this one.
        btn_slideToAct.setOnSlideCompleteListener(
                view -> {
                    AMLog.d("SLIDE DONE");
                    btn_slideToAct.setLocked(true);
                    btn_slideToAct.resetSlider();
                    // Under 2 seconds left, the slide is ignored. Because -1 is also below 2, a
                    // slide is ignored too until updateTestTime has reported once.
                    if (remainingTime < 2) {
                        return;
                    }
                    isSkipped = false;
                    // isSubmit makes submitAnswer send the answer straight to the host instead of
                    // opening the confirmation screen.
                    isSubmit = true;
                    ((CameraVideoFragmentBase) cameraFragment).onProceed(!isRecording);
                });

        btn_slideToAct.setOnSlideResetListener(
                view -> {
                    AMLog.d("SLIDE RESET");

                    handleOverlayButtons(false);
                });

        // The bottom controls start hidden. setThinkingTime shows them once the camera child
        // reports the thinking phase.
        btn_slideToAct.setVisibility(View.GONE);
        viewForSlideButton.setVisibility(View.GONE);
        timerProgressViewVideoInterview.hideViews();

        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            startInterview = true;

            // The camera child takes the camera container under the tag "cameraFragment".
            // createInstance sets cameraFragment as a side effect before commit.
            getFragmentManager().beginTransaction().replace(R.id.surfaceViewCamera, createInstance(1), "cameraFragment").commit();

            if (startInterview) {
                // Types 0 (fresh) and 1 (replay) play the prompt again. Types 2 and 3 go straight
                // to the camera after resetting the type to 0.
                if (repeatActionType < 2) {
                    final String filePath = question.getFilePath();
                    if (filePath != null) {
                        // Posted rather than run inline, so the prompt starts only after onResume
                        // has returned.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Format 3 is video and format 2 is audio. Any other format takes
                                // the error path, which after 5 s ends in the same call as the
                                // thinking time.
                                if (question.getQuestionFormat() == 3) {
                                    playVideo(filePath);
                                } else if (question.getQuestionFormat() == 2) {
                                    playAudio(filePath);
                                } else {
                                    audioPlayListener.onAudioError(new RuntimeException("audio file not exists"));
                                }
                            }
                        }, 1);
                    } else {
                        // With no local path there is nothing to delete, so the download starts
                        // with false.
                        downloadFile(false);
                    }
                } else {
                    repeatActionType = 0;
                    if (cameraFragment != null && activity != null && !activity.isFinishing()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((CameraVideoFragmentBase) cameraFragment).enableVideoHandlers(true);
                            }
                        }, 1000);
                    }
                }
            } else {
                downloadFile(false);
            }
        }
    }

    /**
     * Deletes the stored file when asked, hides the camera view behind the progress dialog, and
     * starts the download. The result comes back through audioDowloadCallback.
     */
    @Override
    public void downloadFile(boolean shouldDeleteOldFile) {

        if (shouldDeleteOldFile && question != null && question.getFilePath() != null) {
            File file = new File(question.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }

        if (getActivity() != null) {
            progressDialog.setMessage(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            if (cameraFragment != null) {
                ((CameraVideoFragmentBase) cameraFragment).hideView();
            }
            progressDialog.show();
            new com.norrolio.testamcatlib.repository.VideoInterviewHelper(audioDowloadCallback, getActivity(), question, moduleId).downloadAudioFile();
        }
    }

    /**
     * The prompt is played only after a successful download. Format 3 goes to playVideo and every
     * other format to playAudio.
     */
    private VideoInterviewAudioDowloadCallback audioDowloadCallback = new VideoInterviewAudioDowloadCallback() {
        @Override
        public void onDownloadSuccess(String audioFilePath) {
            // The dialog is dismissed only while the activity is alive, so a late result after the
            // screen closed does not touch a detached dialog.
            if (progressDialog.isShowing() && getHolderActivity() != null && !getHolderActivity().isFinishing()) {
                progressDialog.dismiss();
                if (cameraFragment != null) {
                    ((CameraVideoFragmentBase) cameraFragment).showView();
                }
            }

            if (question.getQuestionFormat() == 3) {
                playVideo(audioFilePath);
            } else {
                playAudio(audioFilePath);
            }
        }

        // On failure the camera view stays hidden and only a toast is shown; this callback starts
        // no second download.
        @Override
        public void onDownloadFailed(String message) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (cameraFragment != null) {
                    ((CameraVideoFragmentBase) cameraFragment).hideView();
                }
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The host must implement FragmentSingleButtonInteractionCallback, since answers and repeat
     * requests are sent to it as intents. Any other host makes attach throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Handles request code 6, the camera, storage and microphone request. It either resumes the
     * interview or asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AMLog.d("Coming inside Callback");
        if (requestCode == 6) {
            boolean isGranted = false;
            // An empty result array counts as denied. Otherwise a single denied permission makes
            // the whole request fail.
            if (grantResults.length > 0) {
                // isGranted ends true only if every entry is granted, because the loop stops at
                // the first denial with false.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    } else {
                        isGranted = true;
                    }
                }
            } else {

                isGranted = false;
            }

            if (isGranted) {
                // On success the permission map is cleared, and a resumable module timer continues
                // from where it stopped.
                startInterview = true;
                ((QuestionActivity) getActivity()).checkOnPause = true;
                ((ToolBarBaseActivity) getActivity()).getPermissionMap().clear();
                if (hasModuleTimer) {
                    TimeProgressView timeProgressView = ((BaseAmcatQuestionActivity) getActivity()).getTimeProgressView();
                    if (timeProgressView != null && timeProgressView.isResumable()) {
                        timeProgressView.continueAgain();
                    }
                }
            } else {
                CommonUtils.saveLogIntoDB(getActivity(), "Permission Denied", "Multiple Permission Request Denied", "info", "", false, "");
                // All four rationale checks are false when the user has chosen not to be asked
                // again. The only route left is then the dialog that explains how to enable the
                // permissions.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA")
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        "android.permission.READ_EXTERNAL_STORAGE")
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.RECORD_AUDIO")) {

                    ((QuestionActivity) getActivity()).checkOnPause = true;
                    PermissionUtil.openPermissionDescriptionDialog(getActivity(), "ENABLE CAMERA, STORAGE");

                } else {
                    // Otherwise the same four permissions are requested again with code 6, so this
                    // method runs again on each answer until they are granted or rationale stops.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{PermissionUtil.PERMISSIONS_CAMERA, PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE, PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE, PermissionUtil.PERMISSIONS_RECORD_AUDIO},
                            6);
                    AMLog.i("Displaying Camera permission rationale to provide additional context.");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sensor held by the camera child when this fragment is destroyed.
        if (cameraFragment instanceof CameraVideoFragmentBase && cameraFragment != null) {
            ((CameraVideoFragmentBase) cameraFragment).destroySensor();
        }
        AMLog.d("Destroy: VideoInterviewFragment");
    }

    @Override
    public void onNextClickListener() {
        AMLog.d("onNextClickListener");
    }

    @Override
    public void assembleViewFromParts() {

    }

    @Override
    public void handleTableTag() {

    }

    @Override
    public void handleImageTag() {

    }

    /**
     * Unlocks the slider for the next step. It is green while recording, so the slide submits, and
     * blue otherwise, so the slide starts recording.
     */
    @Override
    public void setProceedUI(int proceedType) {
        AMLog.d("setProceedUI == " + proceedType);

        // enable clickability of slidertoact button
        btn_slideToAct.setClickable(true);
        btn_slideToAct.setLocked(false);

        if (isRecording) {
            btn_slideToAct.setOuterColor(ContextCompat.getColor(getActivity(), R.color.autoview_theme_green_color));
        } else {
            btn_slideToAct.setOuterColor(ContextCompat.getColor(getActivity(), R.color.new_theme_blue_color));
        }
    }

    /**
     * Marks the recording phase. The overlay, the timer and the slider are brought above the
     * camera surface so they stay visible over the live feed.
     */
    @Override
    public void setRecordingIcon() {
        isRecording = true;
        getView().findViewById(R.id.overlay_buttons_container).bringToFront();
        getView().findViewById(R.id.rl_vi_time_progress).bringToFront();
        getView().findViewById(R.id.fl_submitBtn_container).bringToFront();

        timerProgressViewVideoInterview.updateUI(true, 0);
        overlayButtonView.updateRerecordButton(true, 171.0F);
    }

    /**
     * Only audio modules record through the wave view, for the speaking time in milliseconds (60 s
     * gives 60000). The output path comes from the camera child.
     */
    @Override
    public void recordAudio() {
        if (isAudioModule) {
            recordPlayView = timerProgressViewVideoInterview.showWaveRecorder();
            recordPlayView.setViewType(0, true);
            final String videoFilePath = ((CameraVideoFragmentBase) cameraFragment).getVideoFilePath(getActivity());
            recordPlayView.startRecording(question.getSpeakingTime() * 1000, "" + videoFilePath
                    , false, true, new RecordingListener() {
                        @Override
                        public void onRecordingCompleted(File file, boolean userHasSpoken) {
                            CommonUtils.saveLogIntoDB(getActivity(), "Record Audio", "RecordPlayView onRecordingCompleted for " + (question != null ? question.getSid() : "") + "\nFile " + file + "\ndidCandidateSpeak " + userHasSpoken, "info", "", false, "");
                        }

                        @Override
                        public void onRecordingStarted() {
                            CommonUtils.saveLogIntoDB(getActivity(), "Record Audio", "RecordPlayView onRecordingStarted for " + (question != null ? question.getSid() : ""), "info", "", false, "");
                        }

                        // A recording error is logged and then leads to the replay action, which
                        // repeats the question with the attempt count kept.
                        @Override
                        public void onRecordingError(long errorCode, String errorMessage) {
                            CommonUtils.saveLogIntoDB(getActivity(), "Record Audio", "RecordPlayView onRecordingError for " + (question != null ? question.getSid() : "") + "\nerrorCode " + errorCode + "\nerror " + errorMessage, "info", "", false, "");
                            handleClickOnReplayButton();
                        }
                    });
        }
    }

    /**
     * Exceptions are caught so that onPause always finishes, even if the recorder is in a bad
     * state.
     */
    @Override
    public void stopRecordingAudio() {
        try {
            if (recordPlayView != null && recordPlayView.isRecording()) {
                recordPlayView.stopRecording(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRecordingVisibility(int visibility) {
        AMLog.d("setRecordingVisibility == " + visibility);
    }

    /**
     * Start of the thinking phase: the bottom controls are shown, and isRecording is cleared so
     * the next slide starts a recording.
     */
    @Override
    public void setThinkingTime(int thinkingTime) {
        AMLog.d("setThinkingTime == " + thinkingTime);
        timerProgressViewVideoInterview.setThinkingTime(thinkingTime);
        showBottomOverlayButtons();
        isRecording = false;

    }

    /**
     * Stored for the 2-second guards on the slider and the skip button, as well as shown in the
     * progress bar.
     */
    @Override
    public void updateTestTime(int remainingTime) {
        AMLog.d("updateTestTime == " + remainingTime);
        this.remainingTime = remainingTime;
        timerProgressViewVideoInterview.updateProgressbar(remainingTime);
    }

    @Override
    public void setProgressDrawable(int drawableId) {
        AMLog.d("setProgressDrawable");
    }

    /**
     * Switches the timer to the recording layout and loads it with the speaking time.
     */
    @Override
    public void setTimer(int speakingTime) {
        AMLog.d("setTimer == " + speakingTime);
        timerProgressViewVideoInterview.updateUI(false, speakingTime);
        timerProgressViewVideoInterview.setThinkingTime(speakingTime);
    }

    @Override
    public void stopTimer() {
        AMLog.d("stopTimer");
        timerProgressViewVideoInterview.stopAnimating();
    }

    @Override
    public void shedTimer() {
        AMLog.d("shedTimer");
    }

    @Override
    public void buildStartTimer(int speakingTime) {
        AMLog.d("buildStartTimer == " + speakingTime);
        timerProgressViewVideoInterview.setThinkingTime(speakingTime);
    }

    /**
     * Clears isSubmit so the next answer opens the confirmation screen, unless the slider sets it
     * again. The camera is raised above the other views.
     */
    @Override
    public void showCountDownForRecording(int requestCode, int duration) {
        isSubmit = false;
        timerProgressViewVideoInterview.setupUIForCountDown(duration);

        if (getActivity() != null) {
            btn_slideToAct.setText("        " + CommonUtils.findString("cta_swipe_to_submit_response", R.string.cta_swipe_to_submit_response));
            btn_slideToAct.setOuterColor(ContextCompat.getColor(getActivity(), R.color.autoview_theme_green_color));
        }

        getView().findViewById(R.id.surfaceViewCamera).bringToFront();
    }

    private void showBottomOverlayButtons() {
        timerProgressViewVideoInterview.showViews();
        viewForTimeProgress.setVisibility(View.VISIBLE);
        viewForSlideButton.setVisibility(View.VISIBLE);
        btn_slideToAct.setVisibility(View.VISIBLE);
    }

    /**
     * When shouldMaintainTimerUI is true the timer container stays visible and the camera feed
     * gets 94.0F. Otherwise both the controls and the timer container are hidden and the feed gets
     * 34.0F.
     */
    private void hideBottomOverlayButtons(boolean shouldMaintainTimerUI) {
        btn_slideToAct.setVisibility(View.GONE);
        viewForSlideButton.setVisibility(View.GONE);
        timerProgressViewVideoInterview.hideViews();
        if (!shouldMaintainTimerUI) {
            viewForTimeProgress.setVisibility(View.GONE);
        }
        overlayButtonView.updateRerecordButton(false, 171.0F);
        if (shouldMaintainTimerUI) {
            ((CameraVideoFragmentBase) cameraFragment).updateCandidateFeed(94.0F);
        } else {
            ((CameraVideoFragmentBase) cameraFragment).updateCandidateFeed(34.0F);
        }
    }


    /**
     * Skips the current question. A testing question first asks for confirmation, while other
     * questions go straight to the camera child with isSkipped set.
     */
    @Override
    public void handleClickOnSkipButton() {

        if (isOverlayButtonDisabled) {
            return;
        }

        // if time is less than 2 secs remaining.. don't do anything (-1 means time not known yet)
        if (remainingTime < 2 && remainingTime != -1) {
            return;
        }

        if (question.getIsTestingQuestion() == 1) {

            DialogMetaData dialogMetaData = new DialogMetaData(String.format(CommonUtils.findString("video_interview_skip_question_alert", R.string.video_interview_skip_question_alert)) ,
                    CommonUtils.findString("video_interview_go_back_cta", R.string.video_interview_go_back_cta) ,
                    CommonUtils.findString("btn_start_interview", R.string.btn_start_interview) , false , true , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();

                        // Checked again because time can run out while the dialog is open.
                        if (remainingTime < 2 && remainingTime != -1) {
                            return;
                        }

                        // Playback and recording are stopped before proceeding, so neither keeps
                        // running into the next question.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        stopRecordingAudio();
                        isSkipped = true;
                        ((CameraVideoFragmentBase) cameraFragment).onProceed(false);
                    }
                }
            });
            dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            dialogMetaData.setTitle(CommonUtils.findString("tittle_alert", R.string.tittle_alert));
            dialogMetaData.setCancelableBackPress(false);
            dialogMetaData.setCancelableOutsideTouch(false);

            if (!getActivity().isFinishing()) {
                alertDialog = TestUtil.showAppAlertDialog(getActivity(), dialogMetaData);
            }
        } else {
            isSkipped = true;
            ((CameraVideoFragmentBase) cameraFragment).onProceed(false);
        }
    }

    /**
     * Ends the current take through the camera child. The take then comes back through
     * submitAnswer, and isRerecord goes on to the confirmation screen.
     */
    @Override
    public void handleClickOnRerecordButton(int rerecordCount) {

        if (isOverlayButtonDisabled) {
            return;
        }

        isRerecord = true;

        ((CameraVideoFragmentBase) cameraFragment).onProceed(!isRecording);
    }

    /**
     * Puts the confirmation fragment into the camera container, so the camera child is replaced.
     * Its buttons call back into submitResponse, reRecordResponse or reloadResponseTime here.
     */
    private void moveToSubmitResponseFragment(int rerecordCountRemaining, boolean isRerecord) {
        Bundle bundle = new Bundle();
        bundle.putInt("remaining_count", rerecordCountRemaining);
        bundle.putBoolean("re_record", isRerecord);
        VIActionConfirmationFragment VIActionConfirmationFragment = new VIActionConfirmationFragment();
        VIActionConfirmationFragment.setResponseClickListener(VideoInterviewFragment.this);
        VIActionConfirmationFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.surfaceViewCamera,
                VIActionConfirmationFragment).commit();
        getView().findViewById(R.id.surfaceViewCamera).bringToFront();
    }

    /**
     * Asks the host to repeat the question with type 1. Carrying the remaining count under the
     * same keys onCreate reads means the next instance replays the prompt without resetting the
     * count.
     */
    @Override
    public void handleClickOnReplayButton() {

        if (isOverlayButtonDisabled) {
            return;
        }

        ((CameraVideoFragmentBase) cameraFragment).onPause();

        Intent intent = new Intent("actionRepeateQuestion");
        intent.putExtra("repeatActionType", 1);
        intent.putExtra("RERECORD", viRerecordCountRemaining);

        if (mListener != null) {
            mListener.onActionPerformed(intent);
        }

    }

    /**
     * Only the first non-null TEXT entry of the statement is used, parsed as HTML with the custom
     * tag handler. Returns null when there is none.
     */
    public Spanned getQuestionText(Question question) {
        if (question != null) {
            List<TagData> questionStatement = question.getQuestionStatement();
            if (questionStatement != null && questionStatement.size() > 0) {
                for (TagData data : questionStatement) {
                    if (data != null && "TEXT".equals(data.getType())) {
                        final String textUrlValue = data.getData();
                        return Html.fromHtml(data.getData(), null, new CustomHtmlTagHandler(textUrlValue, this));
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void reloadResponseTime() {
        // repeat the question, keeping the rerecord count.
        handleClickOnOrientationChange();
    }

    /**
     * Repeat with type 2, so the next instance skips the prompt and goes straight to the camera
     * with the count kept.
     */
    private void handleClickOnOrientationChange() {

        if (isOverlayButtonDisabled) {
            return;
        }

        ((CameraVideoFragmentBase) cameraFragment).onPause();

        Intent intent = new Intent("actionRepeateQuestion");
        intent.putExtra("repeatActionType", 2);
        intent.putExtra("RERECORD", viRerecordCountRemaining);

        if (mListener != null) {
            mListener.onActionPerformed(intent);
        }
    }

    private void checkVolume() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // This is the raw volume index of the music stream, not a percentage. Its scale differs
        // between devices, so the limit of 4 covers a different share of the range on each one.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < 4) { // low volume: ask the user to increase audio
            Snackbar snackbar = Snackbar.make(getView(), CommonUtils.findString("video_interview_increase_audio", R.string.video_interview_increase_audio), Snackbar.LENGTH_LONG);
            snackbar.setTextColor(getResources().getColor(R.color.white_full));
            snackbar.show();
        }
    }

    /**
     * Each answer uses one attempt. With 3 attempts, the first answer leaves 2 and opens the
     * confirmation screen. A rerecord carries 2 over, the next answer leaves 1 and confirms again,
     * and after another rerecord the answer leaves 0 and goes straight to the host.
     */
    @Override
    public void submitAnswer(Answer answer) {
        ((AmcatBaseActivity) getActivity()).hideProgressDialog();
        viRerecordCountRemaining -= 1;

        // Confirmation is shown only for normal, unskipped and unsubmitted answers with an attempt
        // left. Otherwise the answer is sent on at once.
        if (!isSubmit && viRerecordCountRemaining >= 1 && !isSkipped && question.getIsTestingQuestion() != 1) {
            recordedAnswer = answer;
            moveToSubmitResponseFragment(viRerecordCountRemaining, isRerecord);
        } else {
            Intent action = null;
            // A testing question that was not skipped goes out as the testing action. Every other
            // case, including a skipped testing question, goes out as a normal answer.
            if (question.getIsTestingQuestion() == 1 && !isSkipped) {
                action = new Intent("ACTION_VIDEO_INTERVIEW_TESTING");
            } else {
                action = new Intent("ACTION_VIDEO_INTERVIEW_ANSWER");
            }

            action.putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER", answer);
            mListener.onActionPerformed(action);
        }
    }

    /**
     * Repeat with type 3 from the confirmation screen. The next instance skips the prompt and
     * tells the overlay that this is a rerecord.
     */
    @Override
    public void reRecordResponse() {
        if (isOverlayButtonDisabled) {
            return;
        }

        ((CameraVideoFragmentBase) cameraFragment).onPause();
        Intent intent = new Intent("actionRepeateQuestion");
        intent.putExtra("repeatActionType", 3);
        intent.putExtra("RERECORD", viRerecordCountRemaining);

        if (mListener != null) {
            mListener.onActionPerformed(intent);
        }
    }

    /**
     * Sends the answer kept by submitAnswer. isSubmit makes sure it goes to the host this time,
     * even though submitAnswer lowers the count again.
     */
    @Override
    public void submitResponse() {
        isSubmit = true;
        if (recordedAnswer != null) {
            submitAnswer(recordedAnswer);
        }
    }

    /**
     * Moves the camera view by the offset given by the caller, when the camera child exists.
     */
    @Override
    public void updateCameraView(float offset) {
        if (cameraFragment != null) {
            ((CameraVideoFragmentBase) cameraFragment).slideCameraView(offset);
        }
    }

}

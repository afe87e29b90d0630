/*
 * Runs one of two audio checks on a single screen, chosen by the isHeadPhoneTesting argument:
 * headphone mode plays the clarity file named by the SvarDetail, and mic mode records for
 * DEFAULT_TIME_RECORD_MILLIS and plays the recording back. assembleViewFromParts picks the
 * matching player view and builds the instruction block and the two-button bar. It hooks the
 * player's click to a listener that checks permissions and audio focus through the host
 * HeadphoneMicTestingActivity. After a playback finishes, the player is swapped for the
 * instructions and buttons so the user can repeat the check or proceed. Results and failures go to
 * the host's callback as intents, and the click and playback handlers rely on the view fields
 * created during assembly.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.HeadphoneMicTestingActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.OnPermissionChanged;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarQuestionFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.IVRRecordPlayView;

import java.io.File;

public class HeadPhoneTestingFragment extends BaseSvarQuestionFragment implements OnPermissionChanged {
    /**
     * Recording name passed to startRecording in mic mode.
     */
    private static final String FILE_RECORD_VOICE_CLARITY = "voice_clarify";
    private static final String ARG_IS_HEADPHONE_TESTING = "ARG_IS_HEADPHONE_TESTING";
    /**
     * Recording duration for the mic check: 10000 ms, that is 10 seconds.
     */
    private static final int DEFAULT_TIME_RECORD_MILLIS = 10000;
    /**
     * Title and instructions, shown only while the player is hidden.
     */
    private LinearLayout llInstructionContainer;
    private boolean isHeadPhoneTesting;
    private Button btnSpeak;
    private Button btnNext;
    private InstructionText instructionText;
    private SvarDetail svarDetail;
    /**
     * Identifier of the clarity file, taken from svarDetail in assembleViewFromParts and resolved
     * to a File in handleSpeakClick.
     */
    private String filename;
    /**
     * Holds btnSpeak and btnNext and stays hidden while audio plays or records.
     */
    private View dualButtonView;
    /**
     * Audio player in headphone mode, or the record-and-play view in mic mode, chosen in
     * assembleViewFromParts.
     */
    private IVRRecordPlayView recordPlayView;
    private Handler handler;
    private FragmentSingleButtonInteractionCallback interactionListener;
    /**
     * Kept in a field so the dialog's own button can dismiss it; each new dialog overwrites it.
     */
    private AlertDialog alertDialog;

    /**
     * The mode flag, instruction text and detail are stored under the keys onCreate reads back.
     */
    public static HeadPhoneTestingFragment newInstance(boolean isHeadPhoneTesting, InstructionText instructionText,
                                                       SvarDetail svarDetail) {
        HeadPhoneTestingFragment fragment = new HeadPhoneTestingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HEADPHONE_TESTING, isHeadPhoneTesting);
        args.putParcelable("ARG_INSTRUCTION_TEXT", instructionText);
        args.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
        fragment.setArguments(args);
        return fragment;
    }

    public HeadPhoneTestingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isHeadPhoneTesting = args.getBoolean(ARG_IS_HEADPHONE_TESTING);
            instructionText = args.getParcelable("ARG_INSTRUCTION_TEXT");
            svarDetail = args.getParcelable("EXTRA_BUNDLE_SVAR_DETAIL");
        }


        // Bound to the main looper, so handleMessage runs on the UI thread whatever thread
        // onRecordingError was called from, and the dialog and view calls below happen there.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what -1 is handled here, posted by onRecordingError with the recorder's
                // message as obj; other messages get the default handling.
                switch (msg.what) {

                    // recording error
                    case -1:

                        AMLog.d("Error : " + (String) msg.obj);
                        // The dialog always shows the record-permission message; the recorder's
                        // own message only goes to the log above.
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(), "",
                                CommonUtils.findString("msg_record_error_xiomi_permission", R.string.msg_record_error_xiomi_permission),
                                "", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                        recordPlayView.resetProgress();
                        interactionListener.onActionPerformed(new Intent("ACTION_HEADPHONE_TEST_SUCCESSFUL"));
                        recordPlayView.stopRecording(false);
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }

            }
        };
    }

    /**
     * Play click in headphone mode, acting only when the host's headphone permission check passes.
     * Without audio focus it first tries to get it: failure shows an error dialog and plays
     * nothing, and success starts playback. A failed permission check does nothing here.
     */
    private View.OnClickListener headphoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getParentActivity().checkHeadPhonePermissions(getParentActivity())) {
                if (!getParentActivity().isHasAudioFocus()) {
                    if (!getParentActivity().initialiseAudioManager(getParentActivity().onAudioFocusChangeListener)) {
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(),
                                CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                    } else {
                        handleSpeakClick();
                    }
                } else {
                    handleSpeakClick();
                }
            }
        }
    };

    /**
     * Same flow as headphoneClickListener, but it checks mic permission and starts a recording.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getParentActivity().checkMicPermissions(getParentActivity())) {
                if (!getParentActivity().isHasAudioFocus()) {
                    if (!getParentActivity().initialiseAudioManager(getParentActivity().onAudioFocusChangeListener)) {
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(),
                         CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                    } else {
                        handleMicClick();
                    }
                } else {
                    handleMicClick();
                }
            }
        }
    };


    @Override
    public void assembleViewFromParts() {

        setQuestionNumberViewText(0, 0);
        if (instructionText != null) {
            String title = instructionText.getBodyTitle();
            String instructions;
            // Null instructions become empty text.
            if (instructionText.getInstructions() != null) {
                instructions = CommonUtils.buildStringInstructions(instructionText.getInstructions(), true).toString();
            } else {
                instructions = "";
            }

            String message;

            // The mode decides the footer message, the player view and which click of that view is
            // wired, so only one of the two listeners is attached.
            if (isHeadPhoneTesting) {
                message = CommonUtils.findString("message_headphone_play", R.string.message_headphone_play);
                recordPlayView = getAudioPlayerView();
                recordPlayView.setPlayClickListener(headphoneClickListener);
            } else {
                message = CommonUtils.findString("message_mic_record", R.string.message_mic_record);
                recordPlayView = getDualRecorderPlayerView();
                recordPlayView.setMicClickListener(micClickListener);
            }

            recordPlayView.setRecorderFooterText(message, false);
            // Submit stays hidden until the first playback completes in handleSpeakClick or
            // handleMicClick.
            setSubmitButtonVisibility(false);

            // get formatter text view
            View view = getTextOnlyQuestionView("");

            CustomTextView mTvTitle = new CustomTextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The title keeps a bottom margin of 16, passed through getDimensionsInPx, above the
            // instruction text.
            params.setMargins(0, 0, 0, CommonUtils.getDimensionsInPx(16));
            mTvTitle.setLayoutParams(params);
            mTvTitle.setPadding(CommonUtils.getDimensionsInPx(16), 0, CommonUtils.getDimensionsInPx(16), 0);
            mTvTitle.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.OpenSansBold)));
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTvTitle.setText(Html.fromHtml(title));

            CustomTextView ctv_question_text = view.findViewById(R.id.ctv_txt_question);
            ctv_question_text.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.OpenSansRegular)));
            ctv_question_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ctv_question_text.setText(Html.fromHtml(instructions));

            llInstructionContainer = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llInstructionContainer.setLayoutParams(params1);
            llInstructionContainer.setOrientation(LinearLayout.VERTICAL);
            llInstructionContainer.addView(mTvTitle);
            llInstructionContainer.addView(view);

            // The instructions go into the question container and the player into the answer
            // container, so togglePlayerQuestionVisibility swaps between the two.
            getFlQuestionContainer().addView(llInstructionContainer);
            getFlAnswerContainer().addView(recordPlayView);
            // Must come before togglePlayerQuestionVisibility below, which touches the btnSpeak
            // that this call creates.
            addDualButtons();

            filename = svarDetail.getHeadphoneClarityFileIdentifier();
            AMLog.d("Voice clarity file name : " + filename);

            togglePlayerQuestionVisibility(true);
        }
    }

    /**
     * Replaces the submit area with a two-button bar: btn_negative repeats the check (Speak or
     * Record) and btn_positive proceeds. The bar starts hidden and only a playback completion
     * callback shows it.
     */
    private void addDualButtons() {
        dualButtonView = getActivity().getLayoutInflater().inflate(R.layout.shl_view_dual_button, null);

        dualButtonView.setVisibility(View.GONE);

        btnSpeak = dualButtonView.findViewById(R.id.btn_negative);
        if (isHeadPhoneTesting) {
            btnSpeak.setText(CommonUtils.findString("action_speak", R.string.action_speak));
        } else {
            btnSpeak.setText(CommonUtils.findString("action_record", R.string.action_record));
        }
        btnNext = dualButtonView.findViewById(R.id.btn_positive);
        btnNext.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

        // The button makes itself unclickable before starting, so a second tap cannot start
        // another run until a completion callback re-enables it. It calls the handlers directly,
        // skipping the permission and audio-focus checks that the player listeners make.
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AMLog.d("negative button clicked");
                btnSpeak.setClickable(false);
                if (isHeadPhoneTesting) {
                    handleSpeakClick();
                } else {
                    handleMicClick();
                }
            }
        });

        // Proceed also makes itself unclickable, so further taps send no more intents unless a
        // completion callback re-enables it.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNext.setClickable(false);
                AMLog.d("negative button clicked");
                if (isHeadPhoneTesting) {
                    interactionListener.onActionPerformed(new Intent("ACTION_HEADPHONE_TEST_SUCCESSFUL"));
                } else {
                    interactionListener.onActionPerformed(new Intent("ACTION_MIC_CALIBRATION"));
                }
            }
        });

        // getView() is non-null only once the view exists. The container is emptied and its
        // padding cleared so the bar is its only child.
        FrameLayout FLbtnContainer = (FrameLayout) getView().findViewById(R.id.fl_submitBtn_container);
        FLbtnContainer.removeAllViews();
        FLbtnContainer.setPadding(0, 0, 0, 0);
        FLbtnContainer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        FLbtnContainer.addView(dualButtonView);
    }


    @Override
    public void onNextClickListener() {

    }


    /**
     * Plays the clarity file: shows the player, hides the instructions and buttons, resolves
     * filename to a File and hands it to the player.
     */
    private void handleSpeakClick() {
        AMLog.d("handleSpeakClick");
        togglePlayerQuestionVisibility(true);
        dualButtonView.setVisibility(View.GONE);
        File file = CommonUtils.getFile(filename);
        TestUtil.checkForNullObject(getActivity(), "Voice clarity file is null", file);
        recordPlayView.startPlayingAudio(file, new AudioPlayListener() {
            @Override
            public void onAudioError(Exception e) {

                // A playback failure goes to the host as ACTION_AUDIO_FILE_ERROR, and the buttons
                // stay hidden.
                AMLog.e(e);
                interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                AMLog.d("Audio Playing completed");

                // On completion the buttons and instructions reappear, the player hides, and both
                // buttons are made clickable so the check can be repeated or accepted.
                dualButtonView.setVisibility(View.VISIBLE);
                setSubmitButtonVisibility(true);
                togglePlayerQuestionVisibility(false);
                btnNext.setClickable(true);
                btnSpeak.setClickable(true);
            }
        });
    }

    /**
     * Never shows the player and the instructions together, and btnSpeak is clickable only while
     * the player is hidden. For example, true gives player VISIBLE, instructions GONE and speak
     * unclickable, and false gives the reverse. It needs recordPlayView, llInstructionContainer
     * and btnSpeak, so call it only after assembleViewFromParts.
     */
    private void togglePlayerQuestionVisibility(boolean showPlayer) {
        btnSpeak.setClickable(!showPlayer);
        recordPlayView.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
        llInstructionContainer.setVisibility(showPlayer ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is set only when the host implements the callback; otherwise it stays
            // null.
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        interactionListener = null;
    }


    /**
     * Mic check: records for DEFAULT_TIME_RECORD_MILLIS and then plays the recording back,
     * switching the view type from 0 while recording to 1 for playback.
     */
    private void handleMicClick() {
        AMLog.d("handleMicClick");
        recordPlayView.setViewType(0, true);
        togglePlayerQuestionVisibility(true);
        dualButtonView.setVisibility(View.GONE);
        recordPlayView.startRecording(DEFAULT_TIME_RECORD_MILLIS, FILE_RECORD_VOICE_CLARITY, true, new RecordingListener() {

            @Override
            public void onRecordingCompleted(File file, boolean calibrationFailed) {
                // A null file ends the flow with no further change: the player stays visible and
                // the buttons stay hidden.
                if (file != null) {
                    recordPlayView.setViewType(1, true);
                    // A failed calibration skips playback and reports
                    // ACTION_MIC_CALIBRATION_FAILED to the host.
                    if (!calibrationFailed) {
                        recordPlayView.startPlayingAudio(file, new AudioPlayListener() {
                            @Override
                            public void onAudioError(Exception e) {
                                AMLog.e(e);
                                interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
                            }

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                AMLog.d("Recording completed");
                                dualButtonView.setVisibility(View.VISIBLE);
                                setSubmitButtonVisibility(true);
                                togglePlayerQuestionVisibility(false);
                                btnNext.setClickable(true);
                                btnSpeak.setClickable(true);
                            }
                        });
                    } else {
                        interactionListener.onActionPerformed(new Intent("ACTION_MIC_CALIBRATION_FAILED"));
                    }
                }
            }

            @Override
            public void onRecordingStarted() {
            }

            // The error is posted to the main-thread handler as what -1 with the message as obj,
            // and the recorder is then stopped here; the handler stops it again when the message
            // runs.
            @Override
            public void onRecordingError(long milisecondRecorded, String errorMessage) {
                //sending error message reported by the recorder.
                handler.sendMessage(handler.obtainMessage(-1, errorMessage));
                recordPlayView.stopRecording(false);
            }
        });

    }

    @Override
    public void onStop() {
        AMLog.d("Mic Testing onStop");
        // In mic mode a running recording is stopped when the fragment stops; recordPlayView is
        // still null if the view was never assembled. Headphone playback is not stopped here.
        if (!isHeadPhoneTesting && recordPlayView != null) {
            recordPlayView.stopRecording(false);
        }
        super.onStop();
    }

    /**
     * Does nothing, so after a permission grant the user has to tap the player again.
     */
    @Override
    public void onPermissionGranted(boolean isGranted) {
    }

    /**
     * Casts the host, so a host of any other activity type throws ClassCastException, and a
     * detached fragment gets null.
     */
    public HeadphoneMicTestingActivity getParentActivity() {
        return (HeadphoneMicTestingActivity) getActivity();
    }
}

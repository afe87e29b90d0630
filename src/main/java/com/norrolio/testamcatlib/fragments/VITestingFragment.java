/*
 * Plays back a recorded test clip, runs a quality analysis dialog when the screen opens, and then
 * lets the candidate submit or record again. onViewCreated calls init first, which binds the
 * views, reads the test status from preferences and loads the clip into a VideoView. It then wires
 * the play button and shows a non-cancelable analysis dialog, whose listener copies the readiness
 * flag and the status arrays into fields. Proceed submits the answer with those arrays when ready;
 * otherwise it shows a warning dialog offering to submit anyway or record again. Both outcomes go
 * to the host as intents through the callback captured in onAttach.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.dialogs.VIAnalysisDialogFragment;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.VideoInterviewAnalysisHelper;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.HashMap;

public class VITestingFragment extends BaseAmcatQuestionFragment implements TextureView.SurfaceTextureListener {
    /**
     * Starts false, so Proceed shows the warning dialog until the analysis listener reports
     * readiness.
     */
    private boolean isReadyToGo = false;
    private ImageView ivPlayResponse,ivPlayButton;
    private ConstraintLayout viewPlayButton;
    private Answer answer;
    private TestAppStatus testAppStatus;
    private MediaPlayer videoMediaPlayer;
    private FragmentSingleButtonInteractionCallback mListener;
    private CustomTextView proceedPortrait,tvPlayResponse, autoview_play_response_text;
    private VideoView videoViewVIT;
    private AnimationDrawable imageAnimation;
    /**
     * Start empty so that a submit before checkStatus runs still sends three empty arrays rather
     * than nulls.
     */
    private JsonArray networkStatus = new JsonArray(),
            videoStatus = new JsonArray(),
            audioStatus = new JsonArray();
    private ImageView ivAnimation, ivGreyBack;
    private AlertDialog alertDialog;

    /**
     * When answer is null the key is left out, so init later reads null, binds the views and
     * returns without loading a clip.
     */
    public static VITestingFragment newInstance(Answer answer) {
        VITestingFragment userConsentFragment = new VITestingFragment();
        Bundle args = new Bundle();
        if(answer != null){
            args.putParcelable("EXTRA_ANSWER_DATA_VIDEO_INTERVIEW", answer);
        }
        userConsentFragment.setArguments(args);
        return userConsentFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vitesting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init must run first because videoPlayerListener and the dialog callbacks use the views
        // and the answer it assigns.
        init(view);
        videoPlayerListener();
        showAnalysisDialog();
    }

    private void showAnalysisDialog() {
        // The helper is created only when the dialog's view exists, so cancelAnalysis and
        // checkStatus rely on onViewCreated having already run.
        VIAnalysisDialogFragment.AnalysisDialogListener analysisDialogListener = new VIAnalysisDialogFragment.AnalysisDialogListener() {
            private VideoInterviewAnalysisHelper analysisHelper;

            @Override
            public void onViewCreated(VIAnalysisDialogFragment dialogFragment) {
                AMLog.d("showAnalysisDialog() onViewCreated called");
                analysisHelper = new VideoInterviewAnalysisHelper(getActivity(), dialogFragment, answer);
                analysisHelper.startAnalysis();
            }

            @Override
            public void cancelAnalysis() {
                analysisHelper.cancelAnalysis();
                // After a cancel the readiness flag is refreshed from the helper, but the status
                // arrays keep their earlier values.
                isReadyToGo = analysisHelper.isReadyToGo();
            }

            @Override
            public void checkStatus() {
                // Copies all four results at once, so a later submitAnswer sends whatever the
                // helper held at the last check.
                isReadyToGo = analysisHelper.isReadyToGo();
                networkStatus = analysisHelper.getNetworkStatus();
                audioStatus = analysisHelper.getAudioStatus();
                videoStatus = analysisHelper.getVideoStatus();
            }

            @Override
            public void somethingWentWrong(String msg, boolean forceSubmit) {
                // If the host is not a QuestionActivity the cast fails, and only the stack trace
                // is printed; the message is not shown.
                try {
                    ((QuestionActivity) getActivity()).somethingWentWrong(msg);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

        };
        VIAnalysisDialogFragment analysisDialog = new VIAnalysisDialogFragment();

        analysisDialog.setDialogListener(analysisDialogListener);
        // Non-cancelable, so the analysis can end only through the listener calls and not by a
        // back press or an outside touch.
        analysisDialog.setCancelable(false);
        analysisDialog.show(getFragmentManager(), "VIAnalysisDialogFragment");
        AMLog.d("showAnalysisDialog() called");
    }

    /**
     * Builds a MediaPlayer on the TextureView's surface for the clip at the answer's proof path
     * plus the fixed file name; the player is prepared asynchronously.
     */
    private void setupVideoPlayer(SurfaceTexture surfaceTexture) {
        if (answer == null) {
            AMLog.w("Answer object  is null to play video");
            return;
        }

        String url = answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4";

        if (TextUtils.isEmpty(url)) {
            AMLog.w("Video path is null to play video");
            return;
        }

        Surface videoSurface = new Surface(surfaceTexture);

        try {
            videoMediaPlayer = new MediaPlayer();
            videoMediaPlayer.setDataSource(url);
            videoMediaPlayer.setSurface(videoSurface);

            videoMediaPlayer.prepareAsync();
            // On completion the play overlay is shown again, and the player is torn down and
            // rebuilt so the next play starts from a freshly prepared player.
            videoMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    viewPlayButton.setVisibility(View.VISIBLE);
                    // release the finished player and prepare a fresh one on the same surface
                    stopVideoPlayer();
                    if (surfaceTexture != null) {
                        setupVideoPlayer(surfaceTexture);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            AMLog.e(e.getMessage());
        } catch (SecurityException e) {
            AMLog.e(e.getMessage());
        } catch (IllegalStateException e) {
            AMLog.e(e.getMessage());
        } catch (IOException e) {
            AMLog.e(e.getMessage());
        }

    }

    private void videoPlayerListener() {
        // The whole play area takes the tap, not just the icon; video playback happens on every
        // tap whatever the module type.
        viewPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the audio module a zoom animation and the animated "playing your response"
                // indicator are added over the video.
                if (testAppStatus.isAudioModule()) {
                    ivAnimation.setVisibility(View.VISIBLE);
                    ivAnimation.setAnimation(AnimationUtils.loadAnimation(getHolderActivity(), R.anim.zoom_in_play));
                    playAudioView();
                }
                playVideo();
            }
        });
    }

    private void playAudioView() {
        ivPlayResponse.setVisibility(View.VISIBLE);
        tvPlayResponse.setVisibility(View.VISIBLE);
        ivPlayResponse.setBackgroundResource(R.drawable.anim_play_response);
        // The background drawable is kept in a field so the completion handler in playVideoV2 can
        // stop the frame animation.
        imageAnimation = (AnimationDrawable) ivPlayResponse.getBackground();
        imageAnimation.start();
    }

    private void submitAnswer() {
        // Fixed capture metadata plus the analysis results, nested as errorMessages →
        // {networkErrors, videoErrors, audioErrors}, each a JsonArray.
        HashMap<String, Object> answerResponseObj = new HashMap<>();
        answerResponseObj.put("frameRate", 15);
        answerResponseObj.put("isVideorecorded", true);
        answerResponseObj.put("frameOrientation", 0);
        answerResponseObj.put("isTestingQuestion", 1);
        HashMap<String, JsonArray> errorMessagesObj = new HashMap<>();
        errorMessagesObj.put("networkErrors", networkStatus);
        errorMessagesObj.put("videoErrors", videoStatus);
        errorMessagesObj.put("audioErrors", audioStatus);
        answerResponseObj.put("errorMessages", errorMessagesObj);
        // init returns early when answer is null but Proceed stays clickable, so nothing is
        // submitted then.
        if (answer == null) {
            AMLog.w("Answer object  is null to submit");
            return;
        }
        // The response map is attached to the answer, which then travels in the intent extra to
        // the host for handling.
        answer.setAnswerResponse(answerResponseObj);
        Intent actionIntent = new Intent("ACTION_VIDEO_INTERVIEW_ANSWER");
        actionIntent.putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER", answer);
        mListener.onActionPerformed(actionIntent);
    }

    private void stopVideoPlayer() {
        // Releases only a player that is not playing, which holds inside the completion handler
        // where playback has finished.
        if (videoMediaPlayer != null && !videoMediaPlayer.isPlaying()) {
            videoMediaPlayer.stop();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
        }
    }

    private void playVideo() {
        playVideoV2();
    }

    private void init(View view) {
        // Test status comes from a JSON string in preferences; isAudioModule on it decides whether
        // the audio animation runs on play.
        testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getHolderActivity(), "PREF_KEY_TEST_APP_STATUS"));
        ivAnimation = view.findViewById(R.id.ivAnimation);
        ivGreyBack = view.findViewById(R.id.ivGreyBackground);
        autoview_play_response_text = view.findViewById(R.id.textView2);

        tvPlayResponse = view.findViewById(R.id.tvPlayResponse);
        tvPlayResponse.setText(CommonUtils.findString("playing_your_response", R.string.playing_your_response));

        autoview_play_response_text.setText(CommonUtils.findString("autoview_play_response_text", R.string.autoview_play_response_text));

        // getArguments is non-null when the fragment was built by newInstance, which always sets a
        // Bundle.
        answer = getArguments().getParcelable("EXTRA_ANSWER_DATA_VIDEO_INTERVIEW");
        viewPlayButton = view.findViewById(R.id.view_play_button);
        ivPlayResponse = view.findViewById(R.id.iv_play_response);
        ivPlayButton = view.findViewById(R.id.iv_play_video);

        proceedPortrait = view.findViewById(R.id.btn_video_interview_testing_proceed);
        proceedPortrait.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

        // Proceed is wired before the null check below, so it stays clickable even when no clip is
        // loaded.
        proceedPortrait.setOnClickListener(onProceedClickListener);

        videoViewVIT = view.findViewById(R.id.videoViewForVIT);
        videoViewVIT.setVisibility(View.GONE);

        if (answer == null) {
            AMLog.w("Answer object  is null to play video");
            return;
        }

        String path = answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4";

        if (TextUtils.isEmpty(path)) {
            return;
        }

        Uri uri = Uri.parse(path);
        // The clip is loaded here but stays hidden until playVideoV2 makes the view visible and
        // starts it.
        videoViewVIT.setVideoURI(uri);
        videoViewVIT.seekTo(1);
    }

    private void playVideoV2() {
        // Hides the grey overlay, hint text and play icon so the video is unobstructed while it
        // plays.
        ivGreyBack.setVisibility(View.GONE);
        autoview_play_response_text.setVisibility(View.GONE);
        ivPlayButton.setVisibility(View.GONE);
        videoViewVIT.requestFocus();
        videoViewVIT.setVisibility(View.VISIBLE);
        videoViewVIT.start();
        // The listener is set again on every play, replacing the earlier one; completion pauses
        // rather than releases, so the same VideoView can replay.
        videoViewVIT.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.pause();
                ivAnimation.setAnimation(AnimationUtils.loadAnimation(getHolderActivity(), R.anim.zoom_out_play));
                ivAnimation.setVisibility(View.GONE);
                ivPlayResponse.setVisibility(View.GONE);
                tvPlayResponse.setVisibility(View.GONE);
                // Null when the audio module was off and playAudioView never ran.
                if (imageAnimation != null) {
                    imageAnimation.stop();
                }
                viewPlayButton.setVisibility(View.VISIBLE);
                ivPlayButton.setVisibility(View.VISIBLE);
                autoview_play_response_text.setVisibility(View.VISIBLE);
                ivGreyBack.setVisibility(View.VISIBLE);
            }
        });
    }
    private View.OnClickListener onProceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Readiness comes only from the analysis listener; a not-ready state routes through
            // the warning dialog instead of submitting.
            if (!isReadyToGo) {
                showAlertDialog();
            } else {
                submitAnswer();
            }
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads make the same check so that mListener is set, and a host that
        // does not implement the callback throws.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStop() {
        // Only a playing player is released here; an idle one is left for onDestroy.
        if (videoMediaPlayer != null && videoMediaPlayer.isPlaying()) {
            videoMediaPlayer.stop();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
            AMLog.d("audio stopped");
        }
        super.onStop();
    }

    public void showAlertDialog() {
        // The button bound in the constructor submits anyway despite the failed check, and the
        // left button asks the host to record again.
        DialogMetaData dialogMetaData = new DialogMetaData(
                String.format(CommonUtils.findString("msg_warn_quality_check", R.string.msg_warn_quality_check))
                , CommonUtils.findString("action_record", R.string.action_record)
                , CommonUtils.findString("btn_start_interview", R.string.btn_start_interview)
                , false, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check guards the dismiss, since alertDialog is assigned only after
                // showAppAlertDialog returns.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    submitAnswer();
                }
            }
        });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                recordAgain();
            }
        });
        dialogMetaData.setTitle(CommonUtils.findString("tittle_alert", R.string.tittle_alert));
        // Back press and outside touch are disabled, so the user must pick one of the two buttons.
        dialogMetaData.setCancelableBackPress(false);
        dialogMetaData.setCancelableOutsideTouch(false);
        alertDialog = TestUtil.showAppAlertDialog(getHolderActivity(), dialogMetaData);
    }

    private void recordAgain() {
        // Only the action string is sent; the host decides how to restart the recording.
        Intent actionInt = new Intent(
                "ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN");
        mListener.onActionPerformed(actionInt);
    }

    @Override
    public void assembleViewFromParts() {

    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMLog.d("Destroy: VITestingFragment");
        // Releases unconditionally, covering a player that onStop skipped because it was not
        // playing.
        if (videoMediaPlayer != null) {
            videoMediaPlayer.stop();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The only entry into setupVideoPlayer besides its own completion handler; it runs if this
        // fragment is registered as a TextureView's listener.
        setupVideoPlayer(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when the view
        // is destroyed.
        return false;
    }
}

package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.database.SJTDatabaseHelper;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.RecordPlayView;

import java.io.File;

/**
 * Animated situational judgement question (type 152): the scene downloaded for the question by the
 * SJT download (same sid) is narrated by its audio above the best and worst statements.
 */
public class SJTAnimationFragment extends SJTFragment {

    private RecordPlayView recordPlayView;

    public SJTAnimationFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        SJTAnimationFragment fragment = new SJTAnimationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void assembleViewFromParts() {
        super.assembleViewFromParts();
        String sceneAudio = null;
        for (SJTAnimationQuestion sjtAnimationQuestion : SJTDatabaseHelper.fetchSJTAnimationQuestionList(getActivity())) {
            if (sjtAnimationQuestion.getSid() == question.getSid()) {
                sceneAudio = sjtAnimationQuestion.getQuestionAudio();
            }
        }
        // Without a downloaded scene only the statements are shown.
        if (sceneAudio != null) {
            recordPlayView = getAudioPlayerView();
            recordPlayView.setRecorderFooterVisibility(View.GONE);
            getFlStatementContainer().addView(recordPlayView);
            File sceneFile = CommonUtils.getFileByPath(sceneAudio);
            if (sceneFile != null) {
                recordPlayView.startPlayingAudio(sceneFile, sceneAudioListener);
            } else {
                recordPlayView.startStreamingPlayingAudio(sceneAudio, sceneAudioListener);
            }
        }
    }

    private final AudioPlayListener sceneAudioListener = new AudioPlayListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            AMLog.d("SJT scene audio completed");
        }

        @Override
        public void onAudioError(Exception e) {
            AMLog.e(e);
        }
    };

    /**
     * The narration stops when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recordPlayView != null) recordPlayView.stopMediaPlayer();
    }
}

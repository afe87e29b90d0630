package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Biometric video question (types 111 and 129): as the image question, with the video of its
 * videoPath in place of the image.
 */
public class BiometricSimulationVideo extends BiometricImageFragment {

    public BiometricSimulationVideo() {
    }

    public static Fragment newInstance(Bundle bundle) {
        BiometricSimulationVideo fragment = new BiometricSimulationVideo();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getBiometricView() {
        return getVideoView(getActivity(), question);
    }

    /**
     * A video view that plays the question's videoPath (a saved file or a URL) as soon as it is
     * prepared; its controls replay it.
     */
    static VideoView getVideoView(Activity activity, Question question) {
        VideoView videoView = new VideoView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.getDimensionsInPx(220));
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
        MediaController mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        if (question.getBioMetricData() != null && question.getBioMetricData().getData() != null) {
            videoView.setVideoURI(Uri.parse(question.getBioMetricData().getData()));
            videoView.start();
        }
        return videoView;
    }
}

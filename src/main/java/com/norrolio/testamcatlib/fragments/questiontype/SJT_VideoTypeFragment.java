package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Situational judgement question whose scenario is a video (type 189): the video of its
 * videoPath plays above the best and worst statements.
 */
public class SJT_VideoTypeFragment extends SJTFragment {

    public SJT_VideoTypeFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        SJT_VideoTypeFragment fragment = new SJT_VideoTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void assembleViewFromParts() {
        super.assembleViewFromParts();
        getFlStatementContainer().addView(BiometricSimulationVideo.getVideoView(getActivity(), question));
    }
}

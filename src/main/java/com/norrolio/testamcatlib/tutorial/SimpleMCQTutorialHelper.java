package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.os.Bundle;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Tutorial of a multiple choice question: explains the first option (EXTRA_VIEW_RECT_1).
 */
public class SimpleMCQTutorialHelper extends TutorialOverlay {

    private SimpleMCQTutorialHelper(QuestionFlowActivity activity) {
        super(activity);
    }

    public static SimpleMCQTutorialHelper getSimpleMCQOverlayDialog(QuestionFlowActivity activity) {
        return new SimpleMCQTutorialHelper(activity);
    }

    @Override
    protected void showScreen(Bundle bundle) {
        showStep(bundle, (Rect) bundle.getParcelable("EXTRA_VIEW_RECT_1"),
                CommonUtils.findString("tutorial_mcq_option", R.string.tutorial_mcq_option), true, null);
    }
}

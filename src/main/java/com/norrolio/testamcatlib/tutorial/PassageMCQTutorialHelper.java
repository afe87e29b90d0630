package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.os.Bundle;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Tutorial of a question with a passage: explains the first option (EXTRA_VIEW_RECT_1, when
 * there is one), then the button that shows the passage (EXTRA_VIEW_RECT_2).
 */
public class PassageMCQTutorialHelper extends TutorialOverlay {

    private PassageMCQTutorialHelper(QuestionFlowActivity activity) {
        super(activity);
    }

    public static PassageMCQTutorialHelper getPassageMCQOverlayDialog(QuestionFlowActivity activity) {
        return new PassageMCQTutorialHelper(activity);
    }

    @Override
    protected void showScreen(final Bundle bundle) {
        final Runnable showPassageToggle = new Runnable() {
            @Override
            public void run() {
                showStep(bundle, (Rect) bundle.getParcelable("EXTRA_VIEW_RECT_2"),
                        CommonUtils.findString("tutorial_passage_toggle", R.string.tutorial_passage_toggle), true, null);
            }
        };
        Rect option = bundle.getParcelable("EXTRA_VIEW_RECT_1");
        if (option != null) {
            showStep(bundle, option, CommonUtils.findString("tutorial_mcq_option", R.string.tutorial_mcq_option), false, showPassageToggle);
        } else {
            showPassageToggle.run();
        }
    }
}

package com.norrolio.testamcatlib.tutorial;

import android.os.Bundle;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataQuestionViewFragment;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Tutorial of a coding question: explains the list of questions, then the Next/Submit button,
 * which the question keeps hidden until this step.
 */
public class AutomataTutorialHelper extends TutorialOverlay {

    private AutomataQuestionViewFragment fragment;
    private boolean nextButtonShown;

    private AutomataTutorialHelper(QuestionFlowActivity activity) {
        super(activity);
    }

    public static AutomataTutorialHelper getAutomataTutorialOverlayDialog(QuestionFlowActivity activity) {
        return new AutomataTutorialHelper(activity);
    }

    @Override
    protected void showScreen(final Bundle bundle) {
        Object page = showPage(0);
        if (!(page instanceof AutomataQuestionViewFragment)) {
            finish(bundle, false);
            return;
        }
        fragment = (AutomataQuestionViewFragment) page;
        showStep(bundle, fragment.getQuestionSpinnerRect(),
                CommonUtils.findString("tutorial_automata_question_list", R.string.tutorial_automata_question_list), false,
                new Runnable() {
                    @Override
                    public void run() {
                        showNextButton();
                        afterLayout(new Runnable() {
                            @Override
                            public void run() {
                                showStep(bundle, fragment.getSubmitBtnViewRect(),
                                        CommonUtils.findString("tutorial_automata_next", R.string.tutorial_automata_next), true, null);
                            }
                        });
                    }
                });
    }

    private void showNextButton() {
        if (fragment != null && !nextButtonShown) {
            nextButtonShown = true;
            fragment.toggleNextButtonVisibility();
        }
    }

    /**
     * A skipped tutorial still gives the question its Next/Submit button back.
     */
    @Override
    protected void finish(Bundle bundle, boolean skipped) {
        showNextButton();
        super.finish(bundle, skipped);
    }
}

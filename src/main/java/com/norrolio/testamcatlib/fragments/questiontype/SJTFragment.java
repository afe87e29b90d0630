package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.QuestionView;

/**
 * Situational judgement question (type 107): the scenario, then its statements, of which one is
 * marked best and another worst. The answer is "best,worst" as statement numbers, e.g. "2,4".
 */
public class SJTFragment extends BaseAmcatQuestionFragment {

    protected Question question;
    protected int totalQuestionCount;
    private String bestAnswer, worstAnswer;

    public SJTFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        SJTFragment fragment = new SJTFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void assembleViewFromParts() {
        createSubmitDemoButtonView();
        setDataToInfoView(question.getDirections());
        setQuestionNumberViewText(question.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(question);
        getFlQuestionContainer().addView(questionView);
        setQuestionView(questionView);
        updateAnswerContainerUIForMCQ();
        setupViewForSingleTab(CommonUtils.findString("label_question_no", R.string.label_question_no), null,
                totalQuestionCount + "", question.getQuestionNumber() + "", false, true);

        AnswerGroupSJT answerGroupSJT = getSJTOptionViews(question, new AnswerGroupSJT.BestWorstAnswerListener() {
            @Override
            public void onBestWorstSelected(String best, String worst) {
                bestAnswer = best;
                worstAnswer = worst;
                // Both marks are needed before the answer can be submitted.
                if (best != null && worst != null) {
                    getBtnSubmit().setButtonState(1, CommonUtils.findString("submit_answer", R.string.submit_answer));
                } else {
                    getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
                }
            }
        });
        getFlAnswerContainer().addView(answerGroupSJT);

        // The button sits below the scrolling question, as in the MCQ screen.
        FrameLayout flContainer = getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        flContainer.addView(getBtnSubmit());
        getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    /**
     * Reached when the enabled submit button is pressed.
     */
    @Override
    public void onNextClickListener() {
        submitAnswer(bestAnswer + "," + worstAnswer);
    }

    /**
     * Records the question as answered (state 3) before the host moves on.
     */
    protected void submitAnswer(String answer) {
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", answer);
        interactionListener.onActionPerformed(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}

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
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.QuestionView;

/**
 * Personality item (types 3, 106 and 119): the question, for personality modules (ModuleType
 * true, types 3 and 106) its numbered statements, and the options, numbered from 1. The chosen
 * option's number is the answer. Where the module allows it, a previous button goes back one
 * question.
 */
public class PersonalityFragment extends BaseAmcatQuestionFragment {

    private Question question;
    private int totalQuestionCount;
    private boolean isPersonalityModule;

    public PersonalityFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        PersonalityFragment fragment = new PersonalityFragment();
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
            isPersonalityModule = getArguments().getBoolean("ModuleType");
            // Only set for module class 46, where question 1 has no previous question.
            isPreviousShown = getArguments().getBoolean("EXTRA_PREVIOUS_VIEW_VISIBILITY", false);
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
        QuestionNumberView questionNumberView = setQuestionNumberViewText(question.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(question);
        getFlQuestionContainer().addView(questionView);
        setQuestionView(questionView);
        if (isPersonalityModule) {
            getFlStatementContainer().addView(getPersonalityStatementViews(question));
        }
        updateAnswerContainerUIForMCQ();
        setupViewForSingleTab(CommonUtils.findString("label_question_no", R.string.label_question_no), null,
                totalQuestionCount + "", question.getQuestionNumber() + "", false, true);
        bindUndoButton(questionNumberView);
        // The previous button sits in the question number view, which the header tab hides.
        if (isPreviousShown) {
            questionNumberView.setVisibility(View.VISIBLE);
        }

        AnswerGroup answerGroup = getPersonalityOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String answerText) {
                selectedAnswerServerValue = answer;
                getBtnSubmit().setButtonState(1, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }

            @Override
            public void onNoneSelected() {
                selectedAnswerServerValue = "-1";
                getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }
        });
        getFlAnswerContainer().addView(answerGroup);

        FrameLayout flContainer = getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        flContainer.addView(getBtnSubmit());
        // An option restored from the stored response is already chosen, so it can be submitted
        // again as it is.
        if (getPreviousSelectedAnswer() != null) {
            selectedAnswerServerValue = question.getAnswerResponse();
            getBtnSubmit().setButtonState(1, CommonUtils.findString("submit_answer", R.string.submit_answer));
        } else {
            getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
        }
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    /**
     * Reached when the enabled submit button is pressed. The question is recorded as answered
     * (state 3) before the host moves on.
     */
    @Override
    public void onNextClickListener() {
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswerServerValue);
        interactionListener.onActionPerformed(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}

package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.IVRRecordPlayView;
import com.norrolio.testamcatlib.views.QuestionNumberView;

/**
 * Base of the svar device-check pages: a question number, a question container, an answer
 * container and a submit button below them. Subclasses fill the containers in
 * assembleViewFromParts, which runs once the view exists, and hear the submit button through
 * onNextClickListener.
 */
public abstract class BaseSvarQuestionFragment extends Fragment implements AnswerSubmitButtonView.NextClickListener {

    private QuestionNumberView questionNumberView;
    private FrameLayout flQuestionContainer, flAnswerContainer;
    private AnswerSubmitButtonView btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_svar_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionNumberView = view.findViewById(R.id.questionNumberView);
        flQuestionContainer = view.findViewById(R.id.fl_question_container);
        flAnswerContainer = view.findViewById(R.id.fl_answer_container);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.buildNextButton(this);
        // The containers are looked up first so that assembleViewFromParts can fill them.
        assembleViewFromParts();
    }

    public abstract void assembleViewFromParts();

    /**
     * A total of zero or less hides the number, keeping its space, as the question screens do.
     */
    public void setQuestionNumberViewText(int questionCount, int totalQuestions) {
        if (totalQuestions > 0) {
            questionNumberView.setVisibility(View.VISIBLE);
            questionNumberView.setTextQuestionsCount(questionCount, totalQuestions);
        } else {
            questionNumberView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A text view for HTML question text, found again under R.id.ctv_txt_question.
     */
    public View getTextOnlyQuestionView(String questionText) {
        CustomTextView tvQuestion = new CustomTextView(getActivity());
        tvQuestion.setId(R.id.ctv_txt_question);
        tvQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tvQuestion.setPadding(CommonUtils.getDimensionsInPx(16), 0, CommonUtils.getDimensionsInPx(16), 0);
        tvQuestion.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_text_color_black_body));
        tvQuestion.setTextHtml(questionText);
        return tvQuestion;
    }

    /**
     * A player of a local audio file.
     */
    public IVRRecordPlayView getAudioPlayerView() {
        return new IVRRecordPlayView(getActivity(), 1);
    }

    /**
     * A recorder that can switch to playing back what it recorded.
     */
    public IVRRecordPlayView getDualRecorderPlayerView() {
        return new IVRRecordPlayView(getActivity(), 2);
    }

    public FrameLayout getFlQuestionContainer() {
        return flQuestionContainer;
    }

    public FrameLayout getFlAnswerContainer() {
        return flAnswerContainer;
    }

    public void setSubmitButtonVisibility(boolean showButton) {
        btnSubmit.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }
}

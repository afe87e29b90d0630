/*
 * Shows a writing question's directions and question content using the base fragment's tab layout,
 * with no answer input of its own. Its arguments supply the question model and the module's
 * question count. The host activity must implement the callback interface; it is stored on attach
 * and cleared on detach. assembleViewFromParts builds the question area from the model.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;

public class WritexFragment extends BaseAmcatQuestionFragment implements
        AnswerSubmitButtonView.NextClickListener {
    /**
     * Same key that TypingFragment uses for the text in its autosave bundle.
     */
    public final static String WRITEX_DATA_STRING = "WRITEX_DATA_STRING";

    private WritexModel writexModel;
    private int totalQuestionCount ;

    public static WritexFragment newInstance(Bundle data) {
        WritexFragment fragment = new WritexFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            writexModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    private void handleOnAttach(Context context){
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            // interactionListener is not declared in this class, so this assigns the field
            // inherited from BaseAmcatQuestionFragment.
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void assembleViewFromParts() {
        bindQuestionView();
    }

    private void bindQuestionView() {
        // Needs getView() to be non-null, so this must run after the view has been created.
        getView().findViewById(R.id.view_separator).setVisibility(View.GONE);
        setupViewForTabs(null,""+totalQuestionCount,""+writexModel.getQuestionNumber(),false,true);

        setDataToInfoView(writexModel.getDirections());
        QuestionView questionView=getQuestionView(writexModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imgUrl) {

            }
        });
        setQuestionView(questionView);
        // The question view is added directly to the container, without the scroll wrapper that
        // TypingFragment adds.
        getFlQuestionContainer().addView(questionView);
    }

    @Override
    public void onNextClickListener() {

    }
}

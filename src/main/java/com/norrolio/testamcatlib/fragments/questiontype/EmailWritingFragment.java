/*
 * Shows an email writing question: its number against the module total, its directions and the
 * question view, with no answer input or submit control. onCreate reads the WritexModel and the
 * total from the arguments, and logs an error if they are absent. Both onAttach overloads require
 * the host to implement the single-button callback and store it as interactionListener, which
 * onDetach clears. assembleViewFromParts binds the question view into the question container and
 * hides the separator and submit container. onNextClickListener does nothing for this type.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.views.QuestionView;

public class EmailWritingFragment extends BaseAmcatQuestionFragment {

    private WritexModel writexModel;
    private int totalQuestionCount;

    public EmailWritingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bundle arguments holding the question model and the module's question count.
     * @return A new instance of fragment EmailWritingFragment.
     */
    public static EmailWritingFragment newInstance(Bundle bundle) {
        EmailWritingFragment fragment = new EmailWritingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, writexModel stays null and totalQuestionCount stays 0;
        // bindQuestionView then reads writexModel.
        if (getArguments() != null) {
            writexModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View flsubmitbtn = view.findViewById(R.id.fl_container_base_amcat_submit_button);
        // The submit frame is hidden as soon as the view exists, so this question shows no submit
        // button.
        flsubmitbtn.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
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
        // Clearing the reference on detach keeps the fragment from holding the activity after it
        // has gone.
        interactionListener = null;

    }

    /**
     * Left empty: this question type produces no answer to send when Next is pressed.
     */
    @Override
    public void onNextClickListener() {


    }

    @Override
    public void assembleViewFromParts() {
        bindQuestionView();
    }

    private void bindQuestionView() {
        getView().findViewById(R.id.view_separator).setVisibility(View.GONE);

        // String concatenation turns the counts into text, e.g. 5 becomes "5".
        setupViewForTabs(null,
                "" + totalQuestionCount,
                "" + writexModel.getQuestionNumber(), false, true);

        setDataToInfoView(writexModel.getDirections());

        // answer data is not used for this question type
        QuestionView questionView = getQuestionView(writexModel, answerData -> {
        });
        setQuestionView(questionView);

        FrameLayout flQuestionContainer = getFlQuestionContainer();
        flQuestionContainer.addView(questionView);

        FrameLayout answerViewContainer = getSubmitButtonContainer();
        answerViewContainer.setVisibility(View.GONE);

    }


}

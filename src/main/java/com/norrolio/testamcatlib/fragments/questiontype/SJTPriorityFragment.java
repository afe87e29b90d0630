package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.SJTPriorityAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.SJTPriorityStatements;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.QuestionView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Priority question (type 114): the options are statements that the candidate drags into order
 * of priority. The answer is the options' server values in that order, comma separated.
 */
public class SJTPriorityFragment extends BaseAmcatQuestionFragment {

    private Question question;
    private int totalQuestionCount;
    /**
     * Server values of the options in their original order (optionA first).
     */
    private final ArrayList<String> optionValues = new ArrayList<>();

    public SJTPriorityFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        SJTPriorityFragment fragment = new SJTPriorityFragment();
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
        // The adapter keeps the order and the expanded rows in static fields, so a new question
        // starts them afresh. A recreated fragment keeps the order dragged so far.
        if (savedInstanceState == null) {
            SJTPriorityAdapter.track_order.clear();
            SJTPriorityAdapter.track_expanded.clear();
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

        ArrayList<SJTPriorityStatements> statements = getStatements();
        if (SJTPriorityAdapter.track_order.size() != statements.size()) {
            SJTPriorityAdapter.track_order.clear();
            for (int i = 1; i <= statements.size(); i++) {
                SJTPriorityAdapter.track_order.add(i);
            }
        }
        final SJTPriorityAdapter adapter = new SJTPriorityAdapter(getActivity(), statements);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                adapter.onItemMove(source, target);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SJTPriorityAdapter.ItemTouchHelperViewHolder) {
                    ((SJTPriorityAdapter.ItemTouchHelperViewHolder) viewHolder).onItemSelected();
                }
            }

            /**
             * A dropped row takes its normal look again, and every row is renumbered by its new
             * position.
             */
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof SJTPriorityAdapter.ItemTouchHelperViewHolder) {
                    ((SJTPriorityAdapter.ItemTouchHelperViewHolder) viewHolder).onItemClear();
                }
                adapter.notifyDataSetChanged();
            }
        }).attachToRecyclerView(recyclerView);
        getFlAnswerContainer().addView(recyclerView);

        FrameLayout flContainer = getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        flContainer.addView(getBtnSubmit());
        // The order shown at first is an answer too, so the button is enabled from the start.
        getBtnSubmit().setButtonState(1, CommonUtils.findString("submit_answer", R.string.submit_answer));
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    /**
     * One statement per option, in label order (optionA first): headed "Statement n", with the
     * option's text. The options' server values are kept in the same order.
     */
    private ArrayList<SJTPriorityStatements> getStatements() {
        ArrayList<SJTPriorityStatements> statements = new ArrayList<>();
        optionValues.clear();
        if (question.getAnswerValues() != null) {
            ArrayList<String> optionLabels = new ArrayList<>(question.getAnswerValues().keySet());
            Collections.sort(optionLabels);
            for (String label : optionLabels) {
                TagData option = getOption(label);
                String content = option != null && option.getData() != null ? Html.fromHtml(option.getData()).toString().trim() : "";
                statements.add(new SJTPriorityStatements(String.format(CommonUtils.findString("statement", R.string.statement), statements.size() + 1), content));
                optionValues.add(question.getAnswerValues().get(label));
            }
        }
        return statements;
    }

    private TagData getOption(String label) {
        switch (label) {
            case "optionA":
                return question.getOptionA();
            case "optionB":
                return question.getOptionB();
            case "optionC":
                return question.getOptionC();
            case "optionD":
                return question.getOptionD();
            case "optionE":
                return question.getOptionE();
            case "optionF":
                return question.getOptionF();
            case "optionG":
                return question.getOptionG();
            case "optionH":
                return question.getOptionH();
            case "optionI":
                return question.getOptionI();
            default:
                return null;
        }
    }

    /**
     * Reached when the submit button is pressed. The adapter's order holds, per position, the
     * 1-based index of the option shown there.
     */
    @Override
    public void onNextClickListener() {
        ArrayList<String> rankedValues = new ArrayList<>();
        for (int optionIndex : SJTPriorityAdapter.track_order) {
            rankedValues.add(optionValues.get(optionIndex - 1));
        }
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", TextUtils.join(",", rankedValues));
        interactionListener.onActionPerformed(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}

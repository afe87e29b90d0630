/*
 * Shows an error screen inside the shared question layout: a bold title over the instruction text,
 * with the submit area replaced by a single retry button. The instruction text arrives through the
 * arguments bundle and is read back in onCreate, and onAttach keeps the host activity as the
 * callback listener. When assembleViewFromParts runs, it builds the views and wires the button,
 * and a retry tap sends an intent with action "ACTION_RETRY_RECORDING" to that listener.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarQuestionFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

public class ErrorSvarFragment extends BaseSvarQuestionFragment {

    /**
     * Read from the "ARG_INSTRUCTION_TEXT" argument in onCreate; when it is null,
     * assembleViewFromParts builds nothing and the screen stays empty.
     */
    private InstructionText instructionText;
    /**
     * Host activity that receives the retry intent; stays null when the host does not implement
     * the callback.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    /**
     * Stores the text under the key onCreate reads, so it comes back when the framework recreates
     * the fragment from its arguments.
     */
    public static ErrorSvarFragment newInstance(InstructionText text) {

        ErrorSvarFragment fragment = new ErrorSvarFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_INSTRUCTION_TEXT", text);
        fragment.setArguments(args);
        return fragment;
    }

    public ErrorSvarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            instructionText = getArguments().getParcelable("ARG_INSTRUCTION_TEXT");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is set only when the host implements the callback; other hosts leave it
            // null rather than failing here.
            if ((Activity) context instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(((Activity) context).toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Same check as the Context overload; both write the same field, so it does not matter
            // which one runs or whether both do.
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void assembleViewFromParts() {
        setQuestionNumberViewText(0, 0);
        if (instructionText != null) {
            String title = instructionText.getBodyTitle();
            String instructions;
            // Null instructions become an empty string, so the text view below gets empty text.
            if (instructionText.getInstructions() != null) {
                instructions = CommonUtils.buildStringInstructions(instructionText.getInstructions(), true).toString();
            } else {
                instructions = "";
            }

            // get formatter text view
            View view = getTextOnlyQuestionView("");

            // The title is built in code: no margins, and side padding of 16 passed through
            // getDimensionsInPx.
            CustomTextView mTvTitle = new CustomTextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            mTvTitle.setLayoutParams(params);
            mTvTitle.setPadding(CommonUtils.getDimensionsInPx(16), 0, CommonUtils.getDimensionsInPx(16), 0);
            mTvTitle.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.OpenSansBold)));
            mTvTitle.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_text_color_black));
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTvTitle.setText(Html.fromHtml(title));

            // The text-only question view supplies this text view, which is restyled smaller and
            // in the regular weight and then filled with the instructions.
            CustomTextView ctv_question_text = view.findViewById(R.id.ctv_txt_question);
            ctv_question_text.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.OpenSansRegular)));
            ctv_question_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ctv_question_text.setText(Html.fromHtml(instructions));

            // Replaces the color set when the title was created, so the title ends up in the
            // body-text color.
            mTvTitle.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_text_color_black_body));

            // Vertical stack with the title first and then the instruction view, added to the
            // question container as one unit.
            LinearLayout llInstructionContainer = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llInstructionContainer.setLayoutParams(params1);
            llInstructionContainer.setOrientation(LinearLayout.VERTICAL);
            llInstructionContainer.addView(mTvTitle);
            llInstructionContainer.addView(view);

            getFlQuestionContainer().addView(llInstructionContainer);

            // The label is looked up by the "label_retry" key together with its resource id.
            ProceedButtonView btnProceed = new ProceedButtonView(getActivity().getApplicationContext());
            btnProceed.setText(CommonUtils.findString("label_retry", R.string.label_retry));
            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onActionPerformed(new Intent("ACTION_RETRY_RECORDING"));
                }
            });
            btnProceed.setEnabled(true);
            // getView() is non-null only after the fragment's view exists, so this method must run
            // after that. The container is emptied first so the retry button is its only child.
            FrameLayout FLbtnContainer = getView().findViewById(R.id.fl_submitBtn_container);
            FLbtnContainer.removeAllViews();
            FLbtnContainer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
            FLbtnContainer.addView(btnProceed);

        }
    }

    /**
     * Left empty because the retry button is this screen's only action.
     */
    @Override
    public void onNextClickListener() {

    }

}

/*
 * An answer option bubble that shows HTML answer text and switches between selected and unselected
 * styling. Checking or unchecking first notifies the optional AnswerCheckedCallback. If a select
 * listener is set, it then reports the current result to that listener. The listener and the
 * server index must be set before any check for the report to carry them.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

/**
 * a CustomView inherited from {@link AnswerView}
 * to display multiple choice bases answers.
 */
public class SvarAnswerTextProceedView extends AnswerView {

	private CustomTextView txtAnswer;
	/**
	 * Server-side index of this option, passed back unchanged to onAnswerSelected.
	 */
	private String answerIndexServerValue;

	private AnswerCheckedCallback answerCheckedCallback;

	private AnswerSelectListener mAnswerSelectListener;

	public SvarAnswerTextProceedView(Context context) {
		this(context, null);
	}

	public SvarAnswerTextProceedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SvarAnswerTextProceedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {

		inflate(context, R.layout.view_svar_answer_text_proceed, this);

		txtAnswer = this.findViewById(R.id.txt_view_answer_answer_proceed);

		// Starts in the unselected style.
		handleCheckFalse();

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performClick();
			}
		});
	}

	@Override
	public void handleUnCheck() {
		handleCheckFalse();
		if (answerCheckedCallback != null)
			answerCheckedCallback.answerUnchecked();

		if (mAnswerSelectListener != null)
			onNextClickListener();
	}

	@Override
	public void handleCheck() {

		if (answerCheckedCallback != null)
			answerCheckedCallback.answerChecked();

		if (mAnswerSelectListener != null)
			onNextClickListener();

		// The selected styling is applied only after both callbacks have run.
		handleCheckTrue();
	}

	private void handleCheckTrue() {
		txtAnswer.setBackground(getResources().getDrawable(R.drawable.background_option_bubble_selected));
		txtAnswer.setTextColor(getResources().getColor(R.color.text_color_answer_text_on));
	}

	private void handleCheckFalse() {
		txtAnswer.setBackground(getResources().getDrawable(R.drawable.background_option_bubble_non_selected));
		txtAnswer.setTextColor(getResources().getColor(R.color.text_color_answer_text_off));
	}

	public void setAnswerSelectListeners(AnswerSelectListener listener) {
		this.mAnswerSelectListener = listener;
	}

	public void setTxtAnswer(String content) {
		txtAnswer.setText(Html.fromHtml(content));
	}

	public void setTxtAnswerNumber(String answerIndex) {
		this.answerIndexServerValue = answerIndex;
	}

	public void setAnswerCheckedCallback(AnswerCheckedCallback answerCheckedCallback) {
		this.answerCheckedCallback = answerCheckedCallback;
	}

	/**
	 * Uses getCheckedResult: -1 means nothing is checked and leads to onNoneSelected. Any other
	 * value sends the server index and the trimmed answer text. A null listener makes the
	 * assertion throw AssertionFailedError, which is caught and only logged.
	 */
	public void onNextClickListener() {

		int result = getCheckedResult();
		AMLog.d("Result returned : " + result);

		try {

			Assert.assertNotNull("Use setAnswerSelectListeners(), to set callback when an Answer is selected.", mAnswerSelectListener);

			if (result != -1) {
				String solution = txtAnswer.getText().toString().trim();
				mAnswerSelectListener.onAnswerSelected(answerIndexServerValue, solution);
			} else
				mAnswerSelectListener.onNoneSelected();

		} catch (AssertionFailedError e) {
			AMLog.e(e);
		}


	}
}

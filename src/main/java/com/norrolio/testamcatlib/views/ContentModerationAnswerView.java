/*
 * Builds a two-question moderation form from ContentModerationDetails. The first question is
 * answered by tapping a bubble in ContentModerationBubbleRadioView, and the second is shown only
 * for one chosen bubble and answered through a dialog that the host opens. The host registers an
 * InteractionWithAnswerView to receive button-state changes and dialog requests, and writes the
 * dialog choice back with setSecondAnswer. It then reads both answers as a JSONArray from
 * getResult.
 */
package com.norrolio.testamcatlib.views;

import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;

import org.json.JSONArray;

public class ContentModerationAnswerView extends RelativeLayout {

	private ContentModerationBubbleRadioView mContentModerationBubbleRadioView;
	private LinearLayout secondQuestionContainer;
	private CustomTextView secondAnswer;
	private CustomTextView firstQuestion;
	private CustomTextView secondQuestion;
	private InteractionWithAnswerView mInteractionWithAnswerView;
	private ContentModerationDetails mModerationDetails;

	public ContentModerationAnswerView(Context context, ContentModerationDetails details) {
		this(context, null, details);
	}

	public ContentModerationAnswerView(Context context, AttributeSet attrs, ContentModerationDetails details) {
		this(context, attrs, 0, details);
	}

	public ContentModerationAnswerView(Context context, AttributeSet attrs, int defStyleAttr, ContentModerationDetails details) {
		super(context, attrs, defStyleAttr);
		// Stored before inflating and init, because init reads the questions and options from it.
		mModerationDetails = details;
		inflate(getContext(), R.layout.content_moderation_answer_view, this);
		init();
	}

	private void init() {
		firstQuestion = (CustomTextView) findViewById(R.id.first_question);
		// Resource strings are placeholders: the first is overwritten below with the question text
		// from the details, and the second only when a second question exists.
		firstQuestion.setText(CommonUtils.findString("question_1", R.string.question_1));
		secondQuestion = (CustomTextView) findViewById(R.id.second_question);
		secondQuestion.setText(CommonUtils.findString("question_2", R.string.question_2));
		secondQuestionContainer = (LinearLayout) findViewById(R.id.second_question_container);
		mContentModerationBubbleRadioView = (ContentModerationBubbleRadioView)findViewById(R.id.radio_view);
		secondAnswer = (CustomTextView) findViewById(R.id.content_spinner);
		secondAnswer.setHint(CommonUtils.findString("select_an_option", R.string.select_an_option));
		setAnswerClickListener();
		setContentRadioView();
		firstQuestion.setText(mModerationDetails.getFirstQuestions().getQuestionText());
		if(mModerationDetails.getSecondQuestion() != null) {
			secondQuestion.setText(mModerationDetails.getSecondQuestion().getQuestionText());
		}
	}

	private void setAnswerClickListener() {
		// Tapping the answer field only asks the host to show its option dialog; the chosen text
		// comes back through setSecondAnswer.
		secondAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInteractionWithAnswerView != null) {
					mInteractionWithAnswerView.showDialog();
				}
			}
		});
	}

	public void setSecondAnswer(String answer) {
		secondAnswer.setText(answer);
	}

	private void setContentRadioView() {
		mContentModerationBubbleRadioView.setValues(mModerationDetails.getFirstQuestions().getOption(), new ContentModerationBubbleRadioView.BubbleRadioIntraction() {
			@Override
			public void onBubbleClick(int index) {
				// getShowNextQuestionWhen counts from 1 while bubble indexes start at 0, so with a
				// value of 3, tapping the third bubble (index 2) takes this branch and reveals the
				// second question.
				if (index == mModerationDetails.getFirstQuestions().getShowNextQuestionWhen() - 1) {
					if(mModerationDetails.getSecondQuestion() != null) {
						secondQuestionContainer.setVisibility(VISIBLE);
						// Button state DISABLED keeps the host's button blocked until a second answer is
						// chosen, and CONFIRM marks the form as complete.
						if (secondAnswer.getText().toString().isEmpty()) {
							mInteractionWithAnswerView.setButtonState(AnswerSubmitButtonView.DISABLED);
						}else {
							mInteractionWithAnswerView.setButtonState(AnswerSubmitButtonView.CONFIRM);

						}
					}else{
						mInteractionWithAnswerView.setButtonState(AnswerSubmitButtonView.CONFIRM);
					}
				} else {
					// Any other bubble hides the second question and allows confirming. Several
					// branches call the host interface without a null check, so
					// setInteractionWithAnswerView must run before the user can tap a bubble.
					if(mModerationDetails.getSecondQuestion() == null) {
						mInteractionWithAnswerView.setButtonState(AnswerSubmitButtonView.CONFIRM);
					} else {
						secondQuestionContainer.setVisibility(GONE);

						if (mInteractionWithAnswerView != null) {
							mInteractionWithAnswerView.setButtonState(AnswerSubmitButtonView.CONFIRM);
						}
					}
				}

			}
		});
	}

	public void setInteractionWithAnswerView(InteractionWithAnswerView interactionWithAnswerView) {
		mInteractionWithAnswerView = interactionWithAnswerView;
	}

	public interface InteractionWithAnswerView{
		void setButtonState(int state);
		void showDialog();
	}

	public JSONArray getResult() {
		JSONArray result = new JSONArray();
		// Selected bubble index, or -1 when nothing is chosen; in that case an empty array is
		// returned.
		int index = mContentModerationBubbleRadioView.getSelectedIndex();
		if(index != -1) {
			result.put(index);
			// Shifted to count from 1 to match getShowNextQuestionWhen. For example,
			// showNextQuestionWhen 2 and bubble index 1 give [1, k], where k is the 1-based
			// position of the second answer text among the second question's options, or 0 when
			// the text is not among them. Any other bubble gives [index, null].
			index++;
			if(mModerationDetails.getFirstQuestions().getShowNextQuestionWhen() == index && mModerationDetails.getSecondQuestion() != null) {
				result.put(mModerationDetails.getSecondQuestion().getOption().indexOf(secondAnswer.getText().toString())+1);
			}else{
				result.put(null);
			}
		}
		return result;
	}


}

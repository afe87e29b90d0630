/*
 * Shows one automata-type question: a spinner for jumping between the questions, the statement
 * parsed as HTML from the first TEXT tag, the directions in an InfoView, and a Next/Submit button.
 * The fragment never loads questions itself. Each jump puts the 1-based target number, as a
 * string, into an ACTION_AUTOMATA_QUES_CHANGE intent and passes it to the hosting
 * QuestionActivity's onActionPerformed. The question and the total count come from the arguments
 * read in onCreate, and the view code depends on both. On the last question the button asks for
 * confirmation before sending the number after the last one. In tutorial mode the button's
 * visibility is flipped and an overlay is started after the first layout.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.AutomataSpinnerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.tutorial.AutomataTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AutomataQuestionViewFragment extends Fragment{

	/**
	 * Fetched in onCreate and fetched again each time the user picks from the spinner.
	 */
	private Tracker mTracker;
	private boolean shouldShowTutorial;
	private Question question;
	private CustomTextView automataQuestion;
	private Spinner questionSpinner;
	/**
	 * Holds the labels "Question 1" to "Question N"; position i stands for question i+1.
	 */
	private ArrayList questionNumList;
	/**
	 * The 1-based target question number as a string; it must be set before each getQuestion call.
	 */
	private String currentQuestion;
	private AutomataSpinnerAdapter questionSpinnerAdapter;
	/**
	 * A Spinner reports its initial selection through onItemSelected, so the first callback only
	 * sets this flag, and opening the screen does not trigger a reload.
	 */
	private boolean firstQuesSelected;
	private ScrollView scrollView;
	private ProceedButtonView nextSubmitBtn;
	/**
	 * Stays 0 if the arguments lack the count, which leaves the spinner empty.
	 */
	private int totalQuestionCount;
	private AlertDialog alertDialog;
	private InfoView infoView;

	public static AutomataQuestionViewFragment newInstance(Bundle args) {
		AutomataQuestionViewFragment fragment = new AutomataQuestionViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
		super.onCreate(savedInstanceState);
		// The arguments must carry EXTRA_QUESTION_MODEL, because onCreateView reads question
		// without a null check.
		if(getArguments() != null){
			shouldShowTutorial = getArguments().getBoolean(
					"EXTRA_SHOULD_DISPLAY_TUTORIAL");
			question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
			totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_automata_question_view,
				container, false);

		initQuesSpinner(rootView);
		nextSubmitBtn = (ProceedButtonView)rootView.findViewById(R.id.btn_automata_next_submit);
		scrollView = (ScrollView)rootView.findViewById(R.id.automata_scrollview);
		// For example, question 5 of 5 shows Submit, while question 3 of 5 shows Next.
		if(question.getQuestionNumber() == totalQuestionCount){
			nextSubmitBtn.setText(CommonUtils.findString("action_submit",R.string.action_submit));
		}else{
			nextSubmitBtn.setText(CommonUtils.findString("action_automata_next",R.string.action_automata_next));
		}
		nextSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Below the total the button moves forward at once: question 3 of 5 sends "4".
				// Otherwise it asks first, and Yes sends the total plus one, for example "6" when
				// on question 5 of 5.
				if(question.getQuestionNumber() < totalQuestionCount){
					currentQuestion = String.valueOf(question.getQuestionNumber()+1);
					getQuestion();
				}else{
					nextSubmitBtn.setText(CommonUtils.findString("action_submit",R.string.action_submit));
					DialogMetaData dialogMetaData = new DialogMetaData(
							CommonUtils.findString("msg_automata_submit_module", R.string.msg_automata_submit_module),
							CommonUtils.findString("no", R.string.no),
							CommonUtils.findString("yes", R.string.yes),
							false,
							false,
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									currentQuestion = String.valueOf(question.getQuestionNumber()+1);
									getQuestion();
									alertDialog.dismiss();
								}
							}
					);
					// No only closes the confirmation; nothing is sent.
					dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					// Kept in a field so the Yes and No handlers and onPause can dismiss it.
					alertDialog = TestUtil.showAppAlertDialog(getActivity(),dialogMetaData);
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
				}
			}
		});
		nextSubmitBtn.setClickable(true);
		nextSubmitBtn.setEnabled(true);

		automataQuestion = (CustomTextView) rootView
				.findViewById(R.id.automata_question);
		automataQuestion.setText(createQuestionStatement());

		infoView = (InfoView) rootView
				.findViewById(R.id.infoView_automata_question);

		// Reads customTextColor with gray as the fallback; recycle hands the TypedArray back to
		// the system once the colour has been read.
		TypedArray attr = getActivity().obtainStyledAttributes(null,
				R.styleable.InfoView, 0, 0);
		int infoIconColor = attr.getColor(
				R.styleable.InfoView_customTextColor,
				CommonUtils.getColor(getResources(),
						R.color.shl_gray));
		attr.recycle();
		infoView.setInfoText(question.getDirections());
		infoView.configureTextPadding(0, 0,
				getResources().getDimensionPixelSize(R.dimen.shl_app_margin_from_parent), 0);
		infoView.setInfoTextColor(infoIconColor);
		// Flips the button's visibility for the tutorial; the tutorial can call
		// toggleNextButtonVisibility again to flip it back.
		if(shouldShowTutorial)
			toggleNextButtonVisibility();
		return rootView;
	}

	//	-----------------------------------------------------------------------------------
	/**
	 * @return statement for ques
	 */
	private Spanned createQuestionStatement() {
		// Returns the first non-null TEXT tag parsed as HTML; any later tags are ignored. Returns
		// null when there is no question, no statement, or no TEXT tag.
		if(question == null || question.getQuestionStatement() == null || question.getQuestionStatement().size() <= 0){
			return null;
		}
		for (TagData tagData : question.getQuestionStatement()) {
			if(tagData == null || !"TEXT".equals(tagData.getType())){
				continue;
			}
			final String text = tagData.getData();
			return Html.fromHtml(tagData.getData(), null, new CustomHtmlTagHandler(text, null));
		}
		return null;
	}

	private void initQuesSpinner(View view){
		questionSpinner = (Spinner)view.findViewById(R.id.editor_question_spinner);
		// The count is only the starting capacity; createQuestionNumArray fills in the labels.
		questionNumList = new ArrayList(totalQuestionCount);
		createQuestionNumArray();
		questionSpinnerAdapter = new AutomataSpinnerAdapter(
				getActivity(), questionNumList, this.getClass().getName());
		questionSpinner.setAdapter(questionSpinnerAdapter);
		// Spinner positions are 0-based, so question 3 selects position 2.
		questionSpinner.setSelection(question.getQuestionNumber()-1);
		DebugToast.show(getActivity(),"Ques "+question.getQuestionNumber());
		questionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
											   View view, int i, long l) {
						// Turns the 0-based position back into a question number: position 2
						// becomes "3".
						currentQuestion = String.valueOf(questionSpinner
								.getSelectedItemPosition() + 1);
						if(firstQuesSelected){
							mTracker = BaseAnalytics
									.getDefaultTracker(getActivity()
											.getApplicationContext());
							mTracker.send(
									new HitBuilders.EventBuilder()
											.setCategory(
													CommonUtils
															.findString(
																	"category_question_navigate_dropdown_cta",
																	R.string.category_question_navigate_dropdown_cta))
											.build());
							getQuestion();
						}else{
							firstQuesSelected = true;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
	}

	private void createQuestionNumArray() {
		for (int i=0; i<totalQuestionCount; i++){
			questionNumList.add(i, "Question " + String.valueOf(i+1));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the confirmation so it does not stay up over a paused screen.
		if(alertDialog != null){
			alertDialog.dismiss();
		}
	}
	
	//	---------------------------------------------------------------------------------
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		displayTutorial(shouldShowTutorial);
	}

	/**
	 * After refreshing the spinner, and only in tutorial mode, it waits for the spinner's first
	 * global layout and removes the listener at once so it runs a single time. It then waits a
	 * further view_inflation_delay before starting the overlay, so the views the tutorial measures
	 * are placed first. The host must be a QuestionFlowActivity, because of the cast.
	 */
	private void displayTutorial(boolean shouldDisplayTutorial) {
		questionSpinnerAdapter.notifyDataSetChanged();
		if (shouldDisplayTutorial) {
			questionSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							questionSpinner.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
							questionSpinner
									.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													// Screen type 0 and the current question are written
													// into this fragment's own arguments bundle, which
													// then goes to the tutorial.
													Bundle args = getArguments();
													args.putInt(
															"EXTRA_SCREEN_TYPE",
															0);
													args.putParcelable(
															"EXTRA_QUESTION_OBJECT",
															question);
													AutomataTutorialHelper
															.getAutomataTutorialOverlayDialog(
																	(QuestionFlowActivity) getActivity())
															.initTutorial(args);
												}
											},
											getResources()
													.getInteger(
															R.integer.view_inflation_delay));
						}
					});
		}
	}

	/**
	 * The host must be a QuestionActivity; the host, not this fragment, carries out the change.
	 */
	private void getQuestion() {
		Intent intent = new Intent("ACTION_AUTOMATA_QUES_CHANGE");
		intent.putExtra("EXTRA_AUTOMATA_NEXT_QUES", currentQuestion);
		((QuestionActivity) getActivity()).onActionPerformed(intent);
		DebugToast.show(getActivity(),currentQuestion);
	}

//	Getting aproporiate view rectangles
	public Rect getQuestionSpinnerRect() {
		scrollView.scrollTo(0,0);
		return ViewUtil.getViewRectangle(getActivity(), questionSpinner);
	}

	public Rect getSubmitBtnViewRect() {
		return ViewUtil.getViewRectangle(getActivity(), nextSubmitBtn);
	}

	/**
	 * Switches only between VISIBLE and GONE; any other state becomes VISIBLE.
	 */
	public void toggleNextButtonVisibility() {
		if (nextSubmitBtn.getVisibility() == View.VISIBLE) {
			nextSubmitBtn.setVisibility(View.GONE);
		} else {
			nextSubmitBtn.setVisibility(View.VISIBLE);
		}
	}

}

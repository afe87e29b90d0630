/*
 * Collects a call-simulation answer in two steps inside one inflated layout: first a spinner for
 * each summary item, then a free-text summary. One submit button drives both steps by checking
 * which layout is visible. A text watcher records when typing starts and ends and how long it
 * paused. The second press packs the spinner choices, the typed text and these timings into an
 * Intent for the host callback, then clears the screen. `onCreate` must supply the question before
 * `assembleViewFromParts` builds the view, and the host must implement the callback.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.CallSummaryItemSpinnerAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.CallSummaryItem;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.CallSimulationView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

public class CallSimulationSummaryFragment extends BaseAmcatQuestionFragment {

    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private MultiChatSimulationQuestion question;
    private LinearLayout itemsLayout;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private AlertDialog alertDialog;
    /**
     * Spinner choices keyed by the selected option text, or by the empty key when an item is left
     * at its placeholder. Insertion order is kept, and a repeated key overwrites its earlier
     * position.
     */
    private LinkedHashMap<String, Integer> chatDoc = new LinkedHashMap<>();
    /**
     * Typing timestamps as "yyyy-MM-dd HH:mm:ss" strings, so they only have whole-second
     * precision; null until the first text change.
     */
    private String typeStartTime;
    private String typeEndTime;
    private boolean manually2 = true;
    private boolean manually1 = true;
    /**
     * Sum in milliseconds of pauses over five seconds between text changes after the first one.
     */
    private int typeIdleTime = 0;
    /**
     * Stays true until the first text change, which then sets `typeStartTime`.
     */
    private boolean firstLetter = true;
    private TabLayout tabLayout;
    private ArrayList<String> valueList;
    private ArrayList<String> itemList;
    /**
     * Only logs; the spinner values are read from the views when submit is pressed, not here.
     */
    private AdapterView.OnItemSelectedListener spinnerSelector = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            AMLog.d("here");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    EditText editText;

    private AnswerSubmitButtonView submitButtonView;

    /**
     * Expects "EXTRA_QUESTION_MODEL" and the two module flags in the bundle, which `onCreate`
     * reads.
     */
    public static CallSimulationSummaryFragment newInstance(Bundle arguments) {
        CallSimulationSummaryFragment fragment = new CallSimulationSummaryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void assembleViewFromParts() {
        setDataToInfoView(question.getDirections());
        setQuestionNumberViewText("", false);
        // Also creates the submit button and the text area, so `submitButtonView` is non-null only
        // after this call.
        View view = makeQuestionView(question.getMultiChatSummaryItems());

        getFlQuestionContainer().removeAllViews();
        getFlQuestionContainer().addView(view);
        setQuestionView(view);
        submitButtonView.setVisibility(View.VISIBLE);
    }

    //this method returns summary demo layout
    private View makeQuestionView(ArrayList<CallSummaryItem> summaryItems) {
        // Both steps live in this one layout: `call_details_layout` holds the spinners and
        // `summary_layout` the text area, and their visibility tells the click handler which step
        // is showing.
        View inflate = View.inflate(getActivity(), R.layout.view_call_chat_summary, null);
        itemsLayout = inflate.findViewById(R.id.items_container);
        submitButtonView = createSubmitDemoButtonView();
        final LinearLayout layout = inflate.findViewById(R.id.call_details_layout);
        final LinearLayout layoutRel = inflate.findViewById(R.id.summary_layout);
        final CustomTextView navType = inflate.findViewById(R.id.text_to_write_header);
        // The shared submit container is hidden and this fragment's own button goes into the base
        // submit frame instead; `getView()` must already exist here.
        getSubmitButtonContainer().setVisibility(View.GONE);
        FrameLayout fl = (FrameLayout) getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        fl.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        fl.addView(submitButtonView);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no summary items nothing happens, since `s` only becomes true inside the
                // loop.
                if (itemsLayout.getChildCount() > 0) {
                    boolean s = false;
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        {
                            CallSimulationView summaryItemLayout = (CallSimulationView) itemsLayout.getChildAt(i);
                            Spinner spinner = summaryItemLayout.getSpinner();
                            CustomTextView chatType = summaryItemLayout.getCustomTextView();
                            s = true;
                            // Position 0 is the placeholder entry added below, so an unselected
                            // item is stored under the empty key with its position.
                            if (spinner.getSelectedItemPosition() <= 0) {
                                chatDoc.put("", spinner.getSelectedItemPosition());
                            } else
                                chatDoc.put(String.valueOf(spinner.getSelectedItem()), spinner.getSelectedItemPosition());
                        }
                    }
                    // First press: shows the summary step and relabels the button for submission.
                    // The details layout is then gone, so the next press takes the other branch.
                    if (s && layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        layoutRel.setVisibility(View.VISIBLE);
                        submitButtonView.setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));
                        setDataToInfoView(question.getTextToTypeDirection());
                        navType.setText(CommonUtils.findString("label_txt_summary", R.string.label_txt_summary));

                    } else if (s && layoutRel.getVisibility() == View.VISIBLE) {
                        // Second press: sends the answer. "EXTRA_SELECTED_ANSWER" is always "1"
                        // here.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_CALL_SIMULATION_SUMMARY_COMPLETE");
                        intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                        intent.putExtra("EXTRA_CHAT_DOC", chatDoc);
                        intent.putExtra("EXTRA_CHAT_PASSAGE", editText.getText().toString());
                        // Empty text means no typing was measured, so all timings are sent as
                        // empty strings or zero. Text that was typed and then deleted still sends
                        // the recorded times.
                        if (editText.getText().toString().equals("")) {
                            intent.putExtra("EXTRA_START_TIME", "");
                            intent.putExtra("EXTRA_END_TIME", "");
                            intent.putExtra("EXTRA_TIME_IDLE", 0);
                            intent.putExtra("EXTRA_TIME_TYPING", 0);
                        } else {
                            intent.putExtra("EXTRA_START_TIME", typeStartTime);
                            intent.putExtra("EXTRA_END_TIME", typeEndTime);
                            intent.putExtra("EXTRA_TIME_IDLE", typeIdleTime);
                            // Both strings are whole seconds, so the result is a multiple of 1000;
                            // for example 12:00:03 to 12:00:10 gives 7000 ms.
                            long timeFromTimeStamp = getDateFromTimeStamp(typeEndTime).getTime() - getDateFromTimeStamp(typeStartTime).getTime();
                            intent.putExtra("EXTRA_TIME_TYPING", timeFromTimeStamp);
                        }
                        interactionListener.onActionPerformed(intent);
                        //reset everything
                        getFlQuestionContainer().removeAllViews();
                        // Clears the screen after handing off the answer, so the fragment shows
                        // nothing further.
                        getInfoView().removeAllViews();
                        getSubmitButtonContainer().setVisibility(View.GONE);
                        submitButtonView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Starts on the first step, with the button labeled for moving to the summary.
        submitButtonView.setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("label_txt_summary", R.string.label_txt_summary));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < summaryItems.size(); i++) {
            // Each spinner gets fresh lists that start with a placeholder label, so real options
            // begin at position 1. `valueList` is rebuilt but never handed to the adapter.
            itemList = new ArrayList<>(Collections.singletonList(CommonUtils.findString("option_label_chat_type_92", R.string.option_label_chat_type_92)));
            valueList = new ArrayList<>(Collections.singletonList("-1"));
            CallSummaryItem summaryItem = summaryItems.get(i);
            CallSimulationView summaryItemLayout = new CallSimulationView(getActivity());
            summaryItemLayout.setLayoutParams(params);
            CustomTextView chatType = summaryItemLayout.getCustomTextView();
            Spinner spinner = summaryItemLayout.getSpinner();
            chatType.setText(summaryItem.getName());
            itemList.addAll(summaryItem.getOptions());
            CallSummaryItemSpinnerAdapter callSummaryItemSpinnerAdapter = new CallSummaryItemSpinnerAdapter(getActivity(), itemList);
            spinner.setOnItemSelectedListener(spinnerSelector);
            spinner.setAdapter(callSummaryItemSpinnerAdapter);
            itemsLayout.addView(summaryItemLayout);
        }
        final CustomTextView customTextView = (CustomTextView) inflate.findViewById(R.id.text_to_write);
        editText = (EditText) inflate.findViewById(R.id.quoteTextArea);
        editText.setHint(CommonUtils.findString("enter_your_text_here", R.string.enter_your_text_here));
        // While the text area has focus, the parent is told not to intercept touches so the text
        // can scroll inside it. Returning false still lets the EditText handle the touch.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // A scroll action gives interception back to the parent and consumes the
                        // event.
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(watch);

        customTextView.setText(question.getTextToType());

        return inflate;
    }

    /**
     * Runs on every text change, including deletions, and records the time of each.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_STAMP_FORMAT);
            String format = sdf.format(cal.getTime());
            // Before any typing `typeEndTime` is null; the parse then fails and this returns the
            // current epoch millis. That value is far over 5000 ms, but it is not counted because
            // `firstLetter` is still true.
            long pause = getMillisDiffFromNow(typeEndTime);
            // pauses longer than 5 seconds after the first letter count as idle time
            if (pause > 5000) {
                // The pause compares now with a second-truncated timestamp, so it can be up to a
                // second longer than the real gap. For example, a keystroke at 12:00:03.900
                // followed by one at 12:00:10.200 gives about 7200 ms.
                if (!firstLetter) {
                    typeIdleTime += pause;
                }
            }
            if (firstLetter) {
                typeStartTime = format;
                firstLetter = false;
            }
            // Updated on every change, so it ends up as the time of the last edit.
            typeEndTime = format;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments `question` stays null.
        if (getArguments() != null) {
            question = (MultiChatSimulationQuestion) getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    @Override
    public void onNextClickListener() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * The host Activity must implement the callback, or attaching throws. The Context and Activity
     * overloads both route here.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so the submit handler assumes the fragment is still attached.
        interactionListener = null;
    }

    /**
     * Gives elapsed milliseconds since a "yyyy-MM-dd HH:mm:ss" timestamp. Any failure, including a
     * null or unparseable string, returns the raw current time instead.
     */
    public static long getMillisDiffFromNow(String datetime) {
        try {
            Date fromTime = getDateFromTimeStamp(datetime);
            return System.currentTimeMillis() - fromTime.getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public static Date getDateFromTimeStamp(String date) {
        return formatDate(TIME_STAMP_FORMAT, date);
    }

    /**
     * Returns null for an empty format or input and for text the pattern cannot parse; parse
     * errors are logged, not thrown.
     */
    public static Date formatDate(String format, String parseDate) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(parseDate))
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(parseDate);
        } catch (ParseException e) {
            AMLog.e(e);
        }
        return null;
    }
}

/*
 * Shows a multi-chat summary question in two phases: a list of labelled spinners built from the
 * question's summary items, then a free-text passage to type, with two tabs for switching between
 * chats. The first press of the submit button copies the spinner choices into chatDoc and swaps
 * the details layout for the summary layout. The second press sends those choices, the typed
 * passage and the typing timings in an intent to the attached callback, and marks the current chat
 * finished in shared preferences. Tab clicks send a switch intent instead. The host
 * MultiChatActivity tracks which chat is current, and the first_chat_over and second_chat_over
 * flags decide which tabs stay visible.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.adapter.CallSummaryItemSpinnerAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.CallSummaryItem;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.CallSimulationView;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Fragment which displays MultiChat Summary type question
 * <p>
 */

public class MultiChatSummaryFragment extends BaseAmcatQuestionFragment {

    /**
     * Second-resolution pattern shared by the TextWatcher, which writes typing timestamps, and
     * getDateFromTimeStamp, which parses them back, so every typing duration comes out as a whole
     * number of seconds in milliseconds.
     */
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Read from the arguments in onCreate and dereferenced without checks by assembleViewFromParts
     * and createTabLogic, so the bundle must carry it.
     */
    private MultiChatSimulationQuestion question;

    // variables to store data to display
    private HashMap<String, Integer> chatDoc = new HashMap<String, Integer>();

    /**
     * Holds one CallSimulationView per summary item, in item order; the submit handler casts each
     * child back to CallSimulationView, so nothing else may be added here.
     */
    private LinearLayout itemsLayout;
    private AnswerSubmitButtonView submitButtonView;
    /**
     * Receives both the COMPLETE and the SWITCH intents; set in handleOnAttach.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    /**
     * Rebuilt for every item row in makeQuestionView, so after the loop it holds only the last
     * row's list.
     */
    private ArrayList<String> itemList;
    private ArrayList<String> valueList;
    private AlertDialog alertDialog;
	private CustomTextView tvChat1, tvChat2;
    private LinearLayout llContainerTabs;
    /**
     * Set by casting the host in onAttach(Activity); onCreateView uses it without a null check, so
     * the fragment must be attached to a MultiChatActivity before its view is created.
     */
    private MultiChatActivity mActivity;
    /**
     * When false, prepareIntentAndSendToSwitch ignores a tap on that chat's tab; createTabLogic
     * clears them once a chat is finished or is already the current one.
     */
    private boolean manually2 = true, manually1 = true;

    /**
     * Seconds left in the module: it is compared with the second chat's start time and multiplied
     * by 1000 to make a delay in milliseconds.
     */
    private int moduleTimeLeft;
    private String typeStartTime;
    private String typeEndTime;
    /**
     * Accumulated in milliseconds by the watcher and divided by 1000 when the answer is sent.
     */
    private int typeIdleTime = 0;
    EditText editText;
    /**
     * Only the first text change records typeStartTime; later changes only move typeEndTime.
     */
    private boolean firstLetter = true;
    /**
     * Posts the delayed reveal of the second chat tab; its callbacks are removed in onDestroyView.
     */
    private final Handler tabHandler = new Handler(Looper.getMainLooper());

    /**
     * The bundle is expected to carry EXTRA_QUESTION_MODEL, the two language flags and
     * MODULE_TIME_LEFT.
     */
    public static MultiChatSummaryFragment newInstance(Bundle bundle) {
        MultiChatSummaryFragment fragment = new MultiChatSummaryFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    public MultiChatSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
		}

        // getInt yields 0 for a missing key; with 0, any non-negative start time satisfies the
        // check in createTabLogic, so the second chat tab is shown at once.
        moduleTimeLeft = getArguments().getInt("MODULE_TIME_LEFT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view  = inflater.inflate(R.layout.fragment_coordinator_multichat, container, false);
        view.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.activity_background_color));

        CustomTextView tvTimeLeft = (CustomTextView) view.findViewById(R.id.tv_time_left);
        if(tvTimeLeft != null) {
            tvTimeLeft.setText(CommonUtils.findString("time_left", R.string.time_left));
        }

        llContainerTabs = (LinearLayout) view.findViewById(R.id.llTabLayout);
        tvChat1 = (CustomTextView) view.findViewById(R.id.tvChat1);
        tvChat1.setText(CommonUtils.findString("chat_1", R.string.chat_1));
        tvChat2 = (CustomTextView) view.findViewById(R.id.tvChat2);
        tvChat2.setText(CommonUtils.findString("chat_2", R.string.chat_2));

        // The activity's own tab header is hidden because this layout supplies its own tab row.
        mActivity.getHeaderMultiChatTabs().setVisibility(View.GONE);

        mActivity.setupFrameLayoutContainer(0);
        llContainerTabs.setVisibility(View.VISIBLE);

        // Index 1 is the second chat, so this tab only sends a switch while the second chat is
        // showing; tapping the tab of the chat already open does nothing.
        tvChat1.setOnClickListener(v -> {

            if(mActivity.getWhichChat() == 1)
                prepareIntentAndSendToSwitch(CommonUtils.findString("chat_1", R.string.chat_1));

        });

        tvChat2.setOnClickListener(v -> {
            if(mActivity.getWhichChat() == 0)
                prepareIntentAndSendToSwitch(CommonUtils.findString("chat_2", R.string.chat_2));
        });

        return view;
    }

    @Override
    public void assembleViewFromParts() {
        // set direction to info view
        setDataToInfoView(question.getDirections());
        setQuestionNumberViewText("", false);

        // Must run before createTabLogic and before the button is shown, because makeQuestionView
        // is what creates submitButtonView.
        View questionView = makeQuestionView(question.getMultiChatSummaryItems());

        getFlQuestionContainer().removeAllViews();
        getFlQuestionContainer().addView(questionView);

        setQuestionView(questionView);

        createTabLogic();

        submitButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets tab visibility and selection in three passes: first from the second chat's start time
     * against the time left, then from the finished flags in shared preferences, and last by
     * syncing the selected state with the activity's whichChat. It needs at least two chats in the
     * list whenever isMultiChat is 1.
     */
    public void createTabLogic()
    {
        if(question.getIsMultiChat() == 1) {
            llContainerTabs.setVisibility(View.VISIBLE);
            tvChat1.setVisibility(View.VISIBLE);
        } else {
            llContainerTabs.setVisibility(View.GONE);
        }

        // The second chat's start time is a threshold on the time left, in seconds. With a start
        // of 600 and 500 seconds left, the tab shows now. With 900 left, timer is 300 and the
        // reveal runs after 300000 ms.
        if(question.getIsMultiChat() == 1 && moduleTimeLeft <= Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime()))
        {
            tvChat2.setVisibility(View.VISIBLE);
        }
        else if(question.getIsMultiChat() == 1)
        {
            int timer = (moduleTimeLeft - (Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime())));

            // A start time of 0 hides the whole tab row until the delayed runnable makes it
            // visible again.
            if(Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime()) == 0)
                llContainerTabs.setVisibility(View.GONE);

            // show the second chat tab once its start time is reached
            tabHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        llContainerTabs.setVisibility(View.VISIBLE);

                        // The flag is read again when the runnable fires, so if the first chat
                        // finished during the wait, the second tab is not revealed by this path.
                        SharedPreferences mprefs = getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
                        boolean firstChatOver = mprefs.getBoolean("first_chat_over", false);

                        if(firstChatOver)
                        {

                        } else {
                            tvChat2.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // If getActivity() returns null here, the exception is caught.
                        e.printStackTrace();
                    }

                }
            }, 1000 * timer);
        }

        // First chat finished: its tab is hidden and taps on the second tab no longer send a
        // switch.
        if (getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("first_chat_over", false)) {

            // so click listener can be disabled
            manually2 = false;
            tvChat1.setVisibility(View.GONE);

            // If the second chat is still open, its tab is shown, except when its start time is 0,
            // which hides the whole row.
            if(!getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("second_chat_over", false)){
                if (Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime()) == 0)
                    llContainerTabs.setVisibility(View.GONE);
                else
                    tvChat2.setVisibility(View.VISIBLE);
            }
        } else if (getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("second_chat_over", false)) {
            // Only the second chat is finished: its tab is hidden and taps on the first tab no
            // longer send a switch.
            manually1 = false;
            tvChat2.setVisibility(View.GONE);
        } else if(question.getIsMultiChat() == 1) {

            // The question belongs to the second chat. whichChat is set to 1 before performClick,
            // so the tvChat2 listener's whichChat == 0 check fails and the click selects the tab
            // without sending a switch intent.
            if (String.valueOf(question.getQuestionId()).equals(question.getMultiChatSimulationChats().get(1).getChatId())) {

                manually2 = false;

                try {
                    if (tvChat2.getVisibility() == View.VISIBLE) {
                        tvChat2.setSelected(true);
                        tvChat1.setSelected(false);

                        mActivity.setWhichChat(1);
                        tvChat2.performClick();
                    }
                } catch (Exception e) {
                    AMLog.d("One of the chats already complete");
                }
            } else {
                // Otherwise the question belongs to the first chat.
                mActivity.setWhichChat(0);
                tvChat1.setSelected(true);
                tvChat2.setSelected(false);
            }
        }

        // Runs after every branch above, so the highlighted tab always matches the activity's
        // current chat, whatever the branches set.
        if(mActivity.getWhichChat() == 0) {
            tvChat1.setSelected(true);
            tvChat2.setSelected(false);
        } else {
            tvChat1.setSelected(false);
            tvChat2.setSelected(true);
        }
    }

    /**
     * Creates question view by adding view.
     *
     * @return question view to be added
     */
    private View makeQuestionView(ArrayList<CallSummaryItem> items) {
        View view = View.inflate(getActivity(), R.layout.view_call_chat_summary, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.items_container);

        // Created here and only made visible later by assembleViewFromParts.
        submitButtonView = createSubmitDemoButtonView();

        final LinearLayout call_details_layout = (LinearLayout) view.findViewById(R.id.call_details_layout);
        final LinearLayout summary_layout =  (LinearLayout) view.findViewById(R.id.summary_layout);
        final CustomTextView text_to_write_header = (CustomTextView) view.findViewById(R.id.text_to_write_header);

        // hide submit button container
        getSubmitButtonContainer().setVisibility(View.GONE);

        // add submit demo button view to base amcat layout
        FrameLayout flSubmitDemoButton = (FrameLayout) getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        // getView() is used just above, so this method can only run after onCreateView has
        // returned the root view.
        flSubmitDemoButton.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        flSubmitDemoButton.addView(submitButtonView);

        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Becomes true as soon as one item row exists, whatever the spinners show; with
                // zero rows the button does nothing at all.
                boolean allLayoutsFilled = false;

                if(itemsLayout.getChildCount() > 0){
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        allLayoutsFilled = true;
                        final CallSimulationView sv = (CallSimulationView) itemsLayout.getChildAt(i);

                        final Spinner spinner = sv.getSpinner();
                        final CustomTextView textViewAnswer = sv.getCustomTextView();

                        // Position 0 is the placeholder label, so unselected rows all go under the
                        // key "". Chosen rows are keyed by option text, so two rows choosing the
                        // same text keep one entry. Nothing in the class clears chatDoc, so
                        // repeated presses add to earlier entries.
                        if(spinner.getSelectedItemPosition() <= 0)
                            chatDoc.put("", spinner.getSelectedItemPosition());
                        else
                            chatDoc.put(String.valueOf(spinner.getSelectedItem()), spinner.getSelectedItemPosition());
                    }

                    // Phase one: the details become hidden, and the same button relabels itself to
                    // submit.
                    if (allLayoutsFilled && call_details_layout.getVisibility() == View.VISIBLE) {
                        call_details_layout.setVisibility(View.GONE);
                        summary_layout.setVisibility(View.VISIBLE);
                        submitButtonView.setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));

                        setDataToInfoView(question.getTextToTypeDirection());
                        text_to_write_header.setText(CommonUtils.findString("label_txt_summary", R.string.label_txt_summary));

                        // Without this return the same press would fall through to the next block,
                        // which would submit at once because summary_layout has just been made
                        // visible.
                        return;
                    }

                    if(allLayoutsFilled && summary_layout.getVisibility() == View.VISIBLE)
                    {
                        // submit ans and move to next question
                        Intent intent = new Intent();
                        intent.setAction("ACTION_MULTI_CHAT_SUMMARY_COMPLETE");
                        intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                        intent.putExtra("EXTRA_CHAT_DOC", chatDoc);
                        intent.putExtra("EXTRA_CHAT_PASSAGE", editText.getText().toString());

                        // An empty passage sends blank stamps and zero times, so no timestamp is
                        // parsed.
                        if(editText.getText().toString().equals("")){
                            intent.putExtra("EXTRA_START_TIME", "");
                            intent.putExtra("EXTRA_END_TIME", "");
                            intent.putExtra("EXTRA_TIME_IDLE", 0);
                            intent.putExtra("EXTRA_TIME_TYPING", 0);
                        } else {
                            intent.putExtra("EXTRA_START_TIME", typeStartTime);
                            intent.putExtra("EXTRA_END_TIME", typeEndTime);
                            // Integer division: 7400 ms of idle time is sent as 7.
                            intent.putExtra("EXTRA_TIME_IDLE", typeIdleTime/1000);
                            // Both stamps have whole-second resolution: a start of 10:00:05 and an
                            // end of 10:00:47 give 42000 ms.
                            intent.putExtra("EXTRA_TIME_TYPING", getDateFromTimeStamp(typeEndTime).getTime() - getDateFromTimeStamp(typeStartTime).getTime());
                        }

                        if(mActivity != null) {
                            // whichChat names the chat to open next (after chat 0 comes 1 and the
                            // reverse), and the finished flag written here is what createTabLogic
                            // reads later.
                            if(mActivity.getWhichChat() == 0) {
                                intent.putExtra("whichChat", 1);
                                getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).edit().putBoolean("first_chat_over", true).apply();
                            } else if(mActivity.getWhichChat() == 1) {
                                intent.putExtra("whichChat", 0);
                                getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).edit().putBoolean("second_chat_over", true).apply();
                            }
                        }

                        // Requires the fragment to be attached, since the listener is only set in
                        // handleOnAttach.
                        interactionListener.onActionPerformed(intent);
                    }
                }
            }
        });
        // Label for phase one, before the first press switches to the summary.
        submitButtonView.setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("label_txt_summary", R.string.label_txt_summary));


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Each spinner list is the placeholder label followed by the item's options, so spinner
        // position p > 0 maps to options[p - 1].
        for (int i = 0; i < items.size(); i++) {

            itemList = new ArrayList<String>(Collections.singletonList((CommonUtils.findString("option_label_chat_type_92", R.string.option_label_chat_type_92))));
            valueList = new ArrayList<String>(Collections.singletonList("-1"));
            CallSummaryItem item = items.get(i);
            CallSimulationView view2 = new CallSimulationView(getActivity());
            view2.setLayoutParams(params);
            CustomTextView textViewAnswer = view2.getCustomTextView();
            Spinner spinner = view2.getSpinner();
            textViewAnswer.setText(item.getName());

            itemList.addAll(item.getOptions());

            CallSummaryItemSpinnerAdapter adapter = new
                    CallSummaryItemSpinnerAdapter(getActivity(), itemList);

            spinner.setOnItemSelectedListener(spinnerSelector);
            spinner.setAdapter(adapter);
            itemsLayout.addView(view2);
        }

        final CustomTextView text_to_write_passage = (CustomTextView) view.findViewById(R.id.text_to_write);
        editText = (EditText) view.findViewById(R.id.quoteTextArea);
        editText.setHint(CommonUtils.findString("enter_your_text_here", R.string.enter_your_text_here));

        // While the text area has focus, the parent is asked not to intercept touches, so the area
        // can scroll inside a scrolling parent. Returning false leaves normal text handling to the
        // EditText.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ( editText.hasFocus() ) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch ( event.getAction() & MotionEvent.ACTION_MASK ){
                        case MotionEvent.ACTION_SCROLL:

                            // On a scroll action, interception is allowed again and the event is
                            // consumed.
                            v.getParent().requestDisallowInterceptTouchEvent( false );
                            return true;
                    }
                }
                return false;
            }
        });

        // This watcher is the only source of the typing timestamps and idle time sent on submit.
        editText.addTextChangedListener(watch);

        text_to_write_passage.setText(question.getTextToType());

        return view;
    }

    /**
     * Only logs; the selections are read from the spinners when submit is pressed.
     */
    private AdapterView.OnItemSelectedListener spinnerSelector =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AMLog.d("here");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change is stamped. A pause since the previous change longer than 5 s counts as
            // idle: a change at 10:00:08 after one at 10:00:00 adds 8000 ms, while a gap of 4 s
            // adds nothing.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_FORMAT);
            String currentTime = dateFormat.format(calendar.getTime());

            if (firstLetter) {
                typeStartTime = currentTime;
                firstLetter = false;
            }

            if (!TextUtils.isEmpty(typeEndTime)) {
                long idleTime = getMillisDiffFromNow(typeEndTime);
                if (idleTime > 5000) { // ignore idle time below 5 sec
                    typeIdleTime += idleTime;
                }
            }
            typeEndTime = currentTime;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Matches the label against the localized chat strings, so callers must pass exactly those
     * strings; any other value sends nothing. The whichChat extra is the chat to switch to.
     */
    public void prepareIntentAndSendToSwitch(String which) {
        boolean condition = which.equals(CommonUtils.findString("chat_1", R.string.chat_1));

        if (condition) {
            if(manually1) {
                Intent intent = new Intent();
                intent.setAction("ACTION_MULTI_CHAT_SUMMARY_SWITCH");
                intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                intent.putExtra("EXTRA_CHAT_DOC", chatDoc);
                intent.putExtra("whichChat", 0);

                interactionListener.onActionPerformed(intent);
            }
        }
        else if(which.equals(CommonUtils.findString("chat_2", R.string.chat_2))){
            if(manually2) {
                Intent intent = new Intent();
                intent.setAction("ACTION_MULTI_CHAT_SUMMARY_SWITCH");
                intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                intent.putExtra("EXTRA_CHAT_DOC", chatDoc);
                intent.putExtra("whichChat", 1);

                interactionListener.onActionPerformed(intent);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        handleOnAttach(context);

    }

    /**
     * Throws when the host does not implement the callback, so the fragment fails at once on
     * attach instead of later on submit.
     */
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

        // Throws ClassCastException if the host activity is not a MultiChatActivity.
        mActivity = (MultiChatActivity) activity;
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onDestroyView() {
        // Drops a pending tab reveal, so it cannot touch the views of a destroyed layout.
        tabHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both fields are cleared here; the delayed tab runnable is removed in onDestroyView.
        interactionListener = null;
        mActivity = null;
    }

    /**
     * Get milliSeconds difference between currentTimeMillis and the time
     * represented by the timeStamp.
     *
     * @param timeStamp should be in the format "yyyy-MM-dd HH:mm:ss"
     * @return milliseconds between currentTime and timeStamp
     */
    public static long getMillisDiffFromNow(String timeStamp) {
        try {
            Date past = getDateFromTimeStamp(timeStamp);
            Date now = new Date();
            return now.getTime() - past.getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public static Date getDateFromTimeStamp(String timeStamp) {
        return formatDate(TIME_STAMP_FORMAT, timeStamp);
    }

    /**
     * Returns null for an empty format or input, and on a ParseException after logging it. A new
     * SimpleDateFormat is made on each call, using the default locale and time zone.
     */
    public static Date formatDate(String format, String dateToFormat) {
        Date date = null;
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(dateToFormat)) {
            return date;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            date = sdf.parse(dateToFormat);
        } catch (ParseException e) {
            AMLog.e(e);
        }

        return date;
    }

}

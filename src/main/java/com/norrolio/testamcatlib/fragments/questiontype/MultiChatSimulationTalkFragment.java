/*
 * Runs one multi-chat simulation screen, where the customer's messages arrive as typed-out left
 * bubbles and the candidate replies by picking an option that then shows as a right bubble.
 * Arguments read in onCreate (tutorial flag, question, earlier history, module time left) feed
 * assembleViewFromParts, which calls initViews to set up the chat tabs, then fillViewWithData to
 * replay history and show the current question and options. Flags in the "MULTI_CHAT_SP_FILE"
 * preferences and the second chat's start time decide which tab is shown and whether a timer is
 * set to reveal the second chat. Answers go to the host through
 * FragmentSingleButtonInteractionCallback as Intents, and MultiChatActivity pushes later questions
 * back through onDataReceived.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import com.norrolio.testamcatlib.views.AnswerSubmitChatView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.AmcatBaseActivity;
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.ChatLeftView;
import com.norrolio.testamcatlib.views.ChatRightView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Needs a host that implements FragmentSingleButtonInteractionCallback; the Activity overload of
 * onAttach also casts the host to MultiChatActivity and registers this fragment for new questions.
 */
public class MultiChatSimulationTalkFragment extends BaseAmcatQuestionFragment implements MultiChatActivity.NewDataReceivedListener{

    private Tracker mTracker;
    private LinearLayout llTalkContainer;

    private MultiChatSimulationQuestion question;
    private AnswerGroup answerGroup;
    private ArrayList<MultiChatSimulationHistory> chatHistoryList;
    private boolean shouldShowTutorial;
    private NestedScrollView lvTalk;
    /**
     * Child index in llTalkContainer where the current answer group was inserted; submitAnswer
     * removes the view at this index, so it must be set again each time a new answer group is
     * added.
     */
    private int currentExecutiveViewIndex;
    private FrameLayout flSubmitButton;
    private LinearLayout llSubmitButtonContainer;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private MultiChatActivity activity;
    /**
     * Stays true only while neither chat is marked over and the current question is not the second
     * chat; while true, a "chat_2" label in prepareIntentAndSendToSwitch sends a switch Intent,
     * and when false that label does nothing.
     */
    private boolean manually = true;
    /**
     * Latest customer bubble; it is the scroll target, the tutorial anchor, and the bubble whose
     * background submitAnswer changes to the old-message look.
     */
    private ChatLeftView chatLeftView;
    private ChatRightView chatRightView;
    /**
     * Set only when the second chat is timed to appear later, so onDestroy can cancel that pending
     * reveal.
     */
    private Handler handler;
    /**
     * Seconds left in the module, compared with the second chat's start time, which is read as
     * seconds since the delay is multiplied by 1000.
     */
    private int moduleTimeLeft;

    public MultiChatSimulationTalkFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is expected to carry the keys read in onCreate; with no arguments, question stays
     * null and initViews will fail when it reads it.
     */
    public static MultiChatSimulationTalkFragment newInstance(Bundle bundle){
        MultiChatSimulationTalkFragment fragment = new MultiChatSimulationTalkFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //send analytics screen view
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_multi_chat_simulation",R.string.screen_multi_chat_simulation));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The screen view is sent before super.onCreate, so it is recorded even when there are no
        // arguments.
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            // Unchecked cast; the history must have been put into the bundle as an ArrayList of
            // MultiChatSimulationHistory.
            chatHistoryList = (ArrayList<MultiChatSimulationHistory>) getArguments().getSerializable("EXTRA_CHAT_SIMULATION_HISTORY");
            // Defaults to 0 when the key is absent, so any second chat whose start time is 0 or
            // more is treated as already due.
            moduleTimeLeft = getArguments().getInt("MODULE_TIME_LEFT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coordinator_multichat, container, false);
        // The time-left label may be missing from this layout, hence the null check.
        CustomTextView tvTimeLeft = (CustomTextView) view.findViewById(R.id.tv_time_left);
        if(tvTimeLeft != null){
            tvTimeLeft.setText(CommonUtils.findString("time_left", R.string.time_left));
        }
        return view;
    }

    /**
     * stores the host as the interaction callback; the host must implement it
     * @param context host of this fragment
     */
    private void handleOnAttach(Context context) {
        // Throws at attach time rather than later, so a wrong host fails at once instead of
        // crashing on the first answer.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        handleOnAttach(context);
        // Casts the host to MultiChatActivity without a check, so any other host fails here.
        activity = (MultiChatActivity) context;
        activity.setDataReceivedListener(this);
    }

    /**
     * Must run after the view exists, since it uses getView(), and before fillViewWithData, which
     * adds bubbles to the llTalkContainer created here.
     */
    private void initViews(){
        this.setQuestionNumberViewText(String.format(CommonUtils.findString("label_chat_reference_id", R.string.label_chat_reference_id),
                question.getChatReferenceId()),false);
        lvTalk = (NestedScrollView) getView().findViewById(R.id.nsv_base_question_activity);
        flSubmitButton = (FrameLayout) getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        llSubmitButtonContainer = (LinearLayout) getView().findViewById(R.id.ll_submit_view_container);
        // Both submit containers start hidden; viewSubmitBtnContainer and option selection show
        // them again later.
        llSubmitButtonContainer.setVisibility(View.GONE);
        getSubmitButtonContainer().setVisibility(View.GONE);

        // Built in code on the application context and added to the question container later in
        // assembleViewFromParts.
        llTalkContainer = new LinearLayout(getActivity().getApplicationContext());
        llTalkContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llTalkContainer.setOrientation(LinearLayout.VERTICAL);
        llTalkContainer.setBackgroundColor(getResources().getColor(R.color.white_full));

        //create tab group and chat setup
        activity.getHeaderMultiChatTabs().setVisibility(View.VISIBLE);
        if(question.getIsMultiChat() == 1){
            activity.updateChatTabVisibility(1, true);
        }else{
            activity.normalTabSetup(CommonUtils.findString("string_chat", R.string.string_chat));
        }

        // Index 1 of the chat list is taken as the second chat, so a multi-chat question must list
        // at least two chats. With module time counting down, a left time at or below the start
        // time means the second chat is already due, so its tab shows at once.
        if (question.getIsMultiChat() == 1 && moduleTimeLeft <= Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime())){
            activity.updateChatTabVisibility(2, true);
        }
        else if(question.getIsMultiChat() == 1){
            if(Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime()) == 0)
                activity.normalTabSetup(CommonUtils.findString("string_chat", R.string.string_chat));

            // Time until the second chat is due; for example 600 seconds left and a start time of
            // 420 gives 180, so the Runnable runs after 180000 ms.
            int timeInterval = moduleTimeLeft - Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime());
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reveals tab 2 only if the first chat has not been marked over; the animation
                    // plays only while the host is alive and the second chat icon is not already
                    // selected.
                    if(!getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("first_chat_over", false))
                        activity.updateChatTabVisibility(2, true);
                    if((getActivity() != null && !getActivity().isFinishing()) && (activity != null && !activity.getIvChat2().isSelected()))
                        activity.startChat2Animation();
                }
            }, timeInterval * 1000);
        }

        // Saved completion flags win over the live timing above: once a chat is marked over, its
        // tab is hidden and manual switching to chat 2 is turned off.
        if(getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("first_chat_over", false)){
            manually = false;
            activity.updateChatTabVisibility(1, false);
            // With the first chat over and the second still open, a start time of 0 falls back to
            // a single plain tab; otherwise tab 2 is shown and chosen as the active chat.
            if(!getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("second_chat_over", false)){
                if(Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime()) == 0)
                    activity.normalTabSetup(CommonUtils.findString("string_chat", R.string.string_chat));
                else{
                    activity.updateChatTabVisibility(2, true);
                    activity.setWhichChat(1);
                }
            }
        }else if(getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("second_chat_over", false)){
            activity.updateChatTabVisibility(2, false);
            manually = false;
        }else if(question.getIsMultiChat() == 1){
            // The question's id matching the second chat's id means this screen belongs to chat 2,
            // so the chat 2 icon is clicked from code to select it.
            if(String.valueOf(question.getQuestionId()).equals(question.getMultiChatSimulationChats().get(1).getChatId())){
                manually = false;
                try {
                    if(activity.getIvChat2().getVisibility() == View.VISIBLE){
                        activity.getIvChat2().performClick();
                        activity.fillSelectedTab(false, true, false, false);
                    }
                }catch(Exception e){
                    // A failure while selecting the chat 2 tab is logged and skipped, so the
                    // screen still builds.
                    AMLog.d("One of the chats already complete");
                }
            }else{
                // Otherwise this is chat 1; it is marked selected only when its icon is visible.
                if(activity.getIvChat1().getVisibility() == View.VISIBLE) {
                    activity.fillSelectedTab(true, false, false, false);
                    activity.setWhichChat(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Drops the pending second-chat reveal so it cannot reach the host after the fragment
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replays saved history as still bubbles, then adds the current question as a typed bubble
     * with its options just after it; llTalkContainer must already exist.
     */
    private void fillViewWithData(){
        if(chatHistoryList != null && chatHistoryList.size() > 0) {
            for (MultiChatSimulationHistory chat : chatHistoryList){
                String reply = chat.getText();
                // Each history entry needs a non-null person, since equals is called on it; any
                // person other than "Customer" is shown as an executive reply.
                if(chat.getPerson().equals("Customer")){
                    llTalkContainer.addView(chatLeftView = getClientView(reply));
                }else{
                    llTalkContainer.addView(getExecutiveView(reply));
                }
            }
        }
        if(question != null) {

            // Options start invisible and show only when the typing effect ends, so they cannot be
            // chosen before the message is fully shown.
            llTalkContainer.addView(chatLeftView = getClientView(question.getQuestionStatement().get(0).getData(), 200, new ChatLeftView.TaskComplete() {
                @Override
                public void onTaskCompleted() {
                    answerGroup.setVisibility(View.VISIBLE);
                    AMLog.d("current index : " + currentExecutiveViewIndex);
                }
            }));

            // setTextOptions returns the child count from before its insert, i.e. the answer
            // group's own index, just after the typed bubble.
            currentExecutiveViewIndex = setTextOptions(question, false);

            if (!shouldShowTutorial) {
                // Scrolling is posted so it runs after layout gives the bubble a position; in
                // tutorial mode the tutorial scrolls instead.
                lvTalk.post(new Runnable() {
                    @Override
                    public void run() {
                        lvTalk.scrollTo((int) chatLeftView.getX(), (int) chatLeftView.getY());
                    }
                });
            }
        }
    }

    /**
     * Builds a switch Intent for the chat whose label matches, then clears the transcript; in
     * tutorial mode the Intent carries no action. A "chat_2" label does nothing unless manually is
     * true.
     */
    private void prepareIntentAndSendToSwitch(String str){
        if(str.equals(CommonUtils.findString("chat_1", R.string.chat_1))){
            Intent intent = new Intent();
            if (!shouldShowTutorial) {
                intent.setAction("ACTION_MULTI_CHAT_SWITCH");
            }
            intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
            intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
            intent.putExtra("whichChat", 0);
            interactionListener.onActionPerformed(intent);
            llTalkContainer.removeAllViews();
        }else if(str.equals(CommonUtils.findString("chat_2", R.string.chat_2))){
            if(manually){
                Intent intent = new Intent();
                if (!shouldShowTutorial) {
                    intent.setAction("ACTION_MULTI_CHAT_SWITCH");
                }
                intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                intent.putExtra("whichChat", 1);
                interactionListener.onActionPerformed(intent);
                llTalkContainer.removeAllViews();
            }
        }
    }

    /**
     * Unlike setTextOptions, choosing an option here reports the answer at once and swaps the
     * answer group for an executive bubble, with no submit button.
     */
    private int setMCQOptions(Question question, boolean visibility){
        int oldTalkCount = llTalkContainer.getChildCount();
        answerGroup = getTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String mId, String mValue) {
                Intent intent = new Intent();
                if (!shouldShowTutorial) {
                    intent.setAction("ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE");
                }
                intent.putExtra("EXTRA_SELECTED_ANSWER", mId);
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", mValue);
                interactionListener.onActionPerformed(intent);
                // Removes the answer group at its saved index before appending the reply, so the
                // reply follows the transcript rather than taking the group's place.
                llTalkContainer.removeViewAt(currentExecutiveViewIndex);
                llTalkContainer.addView(getExecutiveView(mValue));
            }

            @Override
            public void onNoneSelected() {
                AMLog.d("answer none selected");
            }
        });
        // getTextOnlyOptionViews sets LinearLayout.LayoutParams, so this cast holds.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerGroup.getLayoutParams();
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin), 0, 0);
        llTalkContainer.addView(answerGroup, oldTalkCount);
        answerGroup.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        return oldTalkCount;
    }

    /**
     * Reports the chosen answer to the host, replaces the answer group with an executive bubble
     * showing the answer text, then locks the submit controls and turns the customer bubble into
     * the old-message look.
     */
    private void submitAnswer(String serverValue, String answerText) {
        Intent intent = new Intent();
        // In tutorial mode the Intent has no action, so the host receives it without a completion
        // action.
        if (!shouldShowTutorial){
            intent.setAction("ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE");
        }
        intent.putExtra("EXTRA_SELECTED_ANSWER", serverValue);
        intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", answerText);
        interactionListener.onActionPerformed(intent);
        llTalkContainer.removeViewAt(currentExecutiveViewIndex);
        llTalkContainer.addView(getExecutiveView(answerText));
        getSubmitChatView().setButtonState(AnswerSubmitChatView.DISABLED, "");
        llSubmitButtonContainer.setVisibility(View.INVISIBLE);
        chatLeftView.setBackground(true);
    }

    /**
     * Answers here are only staged: picking an option stores it in selectedAnswerServerValue and
     * selectedAnswerText and enables the send button, and the send click calls submitAnswer.
     */
    private int setTextOptions(final Question question, boolean visibility){
        int oldTalkCount = llTalkContainer.getChildCount();
        answerGroup = getMCQTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String mId, String mValue) {
                AMLog.d("answer received: "+mId);
                selectedAnswerServerValue = mId;
                selectedAnswerText = mValue;
                llSubmitButtonContainer.setVisibility(View.VISIBLE);
                getSubmitChatView().setButtonState(AnswerSubmitChatView.ENABLED, mValue);
            }

            @Override
            public void onNoneSelected() {
                // Clearing a choice resets to the "-1" and empty-text pair, which the send click's
                // length check rejects.
                selectedAnswerServerValue = "-1";
                selectedAnswerText = "";
                getSubmitChatView().setButtonState(AnswerSubmitChatView.DISABLED, "");
            }
        });
        // The submit container appears 1 second after the options are built, whatever their
        // visibility.
        viewSubmitBtnContainer();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerGroup.getLayoutParams();
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.padding_12), 0, 0);
        answerGroup.setPadding(getResources().getDimensionPixelOffset(R.dimen.shl_app_margin_from_parent),
                getResources().getDimensionPixelOffset(R.dimen.padding_12),
                getResources().getDimensionPixelOffset(R.dimen.shl_app_margin_from_parent),0);
        // Inserting at the old child count puts the group last, and that index is returned for
        // later removal.
        llTalkContainer.addView(answerGroup, oldTalkCount);
        answerGroup.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        answerGroup.setBackgroundColor(getResources().getColor(R.color.base_controller_bg));
        return oldTalkCount;
    }

    private void viewSubmitBtnContainer(){
        // This Handler is local and not kept, so onDestroy does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llSubmitButtonContainer.setVisibility(View.VISIBLE);
            }
        },1000);
    }

    /**
     * when there are only options of a question {@link AnswerTextProceedView} are used
     * {@link AnswerView.AnswerSelectListener} is the listener for an option
     * @param question question whose options are shown
     * @param answerSelectListener listener set on every option
     * @return the parent view with all options and their listeners set up
     */
    @Override
    public AnswerGroup getTextOnlyOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {
        // Fails fast if the listener is null, since every option view gets it.
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(ctw,LinearLayout.VERTICAL);
        answerGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // Keys are sorted as strings, so "optionA" to "optionI" come out in letter order; for
        // example keys optionC and optionA become optionA then optionC, numbered 1 and 2.
        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ArrayList<String> allAnswerKeys = new ArrayList<>(question.getAnswerValues().keySet());
            Collections.sort(allAnswerKeys);
            for (int i = 0; i < allAnswerKeys.size(); i++) {

                String key = allAnswerKeys.get(i);
                AnswerTextProceedView optionView = new AnswerTextProceedView(ctw);
                optionView.setLayoutParams(param);
                optionView.setAnswerSelectListeners(answerSelectListener);
                // The map value is passed with the number label, so the option's shown number
                // comes from its sorted position while the map value goes with it to
                // setTxtAnswerNumber.
                String answer = question.getAnswerValues().get(key);

                // A key outside optionA to optionI gets no answer text but is still numbered and
                // added.
                switch (key) {
                    case "optionA":
                        optionView.setTxtAnswer(question.getOptionA().getData());
                        break;
                    case "optionB":
                        optionView.setTxtAnswer(question.getOptionB().getData());
                        break;
                    case "optionC":
                        optionView.setTxtAnswer(question.getOptionC().getData());
                        break;
                    case "optionD":
                        optionView.setTxtAnswer(question.getOptionD().getData());
                        break;
                    case "optionE":
                        optionView.setTxtAnswer(question.getOptionE().getData());
                        break;
                    case "optionF":
                        optionView.setTxtAnswer(question.getOptionF().getData());
                        break;
                    case "optionG":
                        optionView.setTxtAnswer(question.getOptionG().getData());
                        break;
                    case "optionH":
                        optionView.setTxtAnswer(question.getOptionH().getData());
                        break;
                    case "optionI":
                        optionView.setTxtAnswer(question.getOptionI().getData());
                        break;
                }
                optionView.setTxtAnswerNumber(String.valueOf(i + 1), answer);
                answerGroup.addView(optionView, i);
            }
        }
        return answerGroup;
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void assembleViewFromParts() {
        // The order matters: initViews builds the container, createSubmitChatButtonView must run
        // before getSubmitChatView is used, and the tutorial needs chatLeftView and answerGroup,
        // which fillViewWithData creates.
        setDataToInfoView("");
        initViews();
        updateAnswerContainerUIForCallChatSimulation();
        getView().findViewById(R.id.base_chat_container).setBackgroundColor(getResources().getColor(R.color.base_controller_bg));

        createSubmitChatButtonView();
        fillViewWithData();

        getFlQuestionContainer().addView(llTalkContainer);

        displayTutorial(shouldShowTutorial);

        flSubmitButton.addView(getSubmitChatView());
        getSubmitChatView().findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only after a real choice; the "-1" reset leaves empty text, so nothing is
                // sent.
                if(selectedAnswerText.length() > 0){
                    ((AmcatBaseActivity)getActivity()).showProgressDialog(CommonUtils.findString("msg_submit_security_question_progress", R.string.msg_submit_security_question_progress));
                    submitAnswer(selectedAnswerServerValue, selectedAnswerText);
                }
            }
        });
    }

    /**
     * Still bubble with the old-message style, used for replayed history.
     */
    private ChatLeftView getClientView(String message){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyleOldMessage);
        ChatLeftView leftView = new ChatLeftView(ctw);
        leftView.setViewMessage(message);
        leftView.setBackground(true);
        return leftView;
    }

    /**
     * Animated bubble for the live question; speed is passed on to the typing effect and
     * taskComplete runs when it finishes.
     */
    private ChatLeftView getClientView(String message, int speed, ChatLeftView.TaskComplete taskComplete){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle);
        ChatLeftView view = new ChatLeftView(ctw);
        view.setViewMessageWithTypingEffect(message, speed, taskComplete);
        // Starts with the new-message background; submitAnswer later switches it to the old look.
        view.setBackground(false);
        return view;
    }

    private ChatRightView getExecutiveView(String message){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle);
        ChatRightView leftView = new ChatRightView(ctw);
        AMLog.d("Executive reply : "+message);
        leftView.setViewMessage(message);
        return leftView;
    }

    /**
     * Same as the plain executive bubble, but also builds audio playback for the given URL.
     */
    private ChatRightView getExecutiveView(String message, String audioUrl, AudioPlayListener audioPlayListener){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle);
        ChatRightView leftView = new ChatRightView(ctw);
        AMLog.d("Executive reply : "+message);
        leftView.setViewMessage(message);
        leftView.buildView(audioUrl, audioPlayListener);
        return leftView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops host references so the fragment does not keep the host alive after detach.
        interactionListener = null;
        activity = null;
    }

    /**
     * Stores the host as callback on the Context path too; only the Activity overload also
     * registers for new questions.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void displayTutorial(boolean shouldDisplayTutorial) {
        if (shouldDisplayTutorial) {
            // The latest customer bubble is the tutorial anchor; it is null if there was no
            // question and no customer history.
            startInitTutScreen(chatLeftView);
        }
    }

    private void startInitTutScreen(final View viewSubmit) {
        if(viewSubmit != null) {
            // Waits for the first layout pass so the bubble has real bounds, and removes the
            // listener so the tutorial starts only once.
            viewSubmit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    //Removing the listener to ensure it is not called again
                    viewSubmit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getScrollView().scrollTo(0, 0);

                    // Scrolls to the top first and measures after 80 ms, so the rectangles match
                    // the scrolled screen.
                    getScrollView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle rect = new Bundle();
                            rect.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), viewSubmit));
                            // Needs the answer group to hold at least one option, since its first
                            // child is measured.
                            rect.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), answerGroup.getChildAt(0)));
                            rect.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButton()));
                            rect.putParcelable("EXTRA_QUESTION_OBJECT", question);
                            rect.putBoolean("IS_CALL_SIMULATION", false);
                            rect.putInt("EXTRA_SCREEN_TYPE", 0);
                            // The host must be a QuestionFlowActivity for the overlay dialog to be
                            // built.
                            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(rect);
                        }
                    }, 80);
                }
            });
        }
    }

    /**
     * Looks the scroll view up in the host's view tree, not only in this fragment's view.
     */
    private NestedScrollView getScrollView(){
        return (NestedScrollView) getActivity().findViewById(R.id.nsv_base_question_activity);
    }

    @Override
    public void onDataReceived(final Question question) {
        llTalkContainer.addView(chatLeftView = getClientView(question.getQuestionStatement().get(0).getData(), 200, new ChatLeftView.TaskComplete() {
            @Override
            public void onTaskCompleted() {
                answerGroup.setVisibility(View.VISIBLE);
                AMLog.d("current index : " + currentExecutiveViewIndex);
            }
        }));

        currentExecutiveViewIndex = setTextOptions(question, false);

        if (!shouldShowTutorial) {
            lvTalk.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the new bubble's position plus a 270 pixel offset on both axes,
                    // posted so it runs after layout.
                    lvTalk.scrollTo((int) chatLeftView.getX()+270, (int) chatLeftView.getY()+270);
                }
            });
        }
    }
}

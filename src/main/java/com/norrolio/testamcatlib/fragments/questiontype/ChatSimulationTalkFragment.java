/*
 * Renders one chat or call simulation question as a vertical conversation and hands the
 * candidate's reply to the host activity. assembleViewFromParts drives setup: initViews reads the
 * arguments and builds the container, then fillViewWithData adds earlier chat turns and either a
 * typed-out customer message with options that submit on tap, or an audio player whose completion
 * reveals options and a submit button. submitAnswer sends the choice, play count and a new history
 * entry in an Intent, then removes the option group at currentExecutiveViewIndex. onDataReceived
 * restores the arguments from a static bundle and reattaches the fragment to rebuild the screen.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CallLeftView;
import com.norrolio.testamcatlib.views.ChatLeftView;
import com.norrolio.testamcatlib.views.ChatRightView;
import com.norrolio.testamcatlib.views.RecordPlayView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NewDataReceivedListener so the host activity can push a fresh question. The host must
 * also implement FragmentSingleButtonInteractionCallback and be a BaseAmcatQuestionActivity, or
 * attaching throws.
 */
public class ChatSimulationTalkFragment extends BaseAmcatQuestionFragment implements BaseAmcatQuestionActivity.NewDataReceivedListener {
    // the fragment initialization parameters
    private static Bundle chatBundleData;
    /**
     * Option group currently shown. Each run of setMCQOptions or setTextOptions replaces it, and
     * the tutorial code reads the position of its first option from it.
     */
    private AnswerGroup answerGroup;
    private LinearLayout llTalkContainer;
    private FragmentSingleButtonInteractionCallback interactionListener;
    /**
     * Child index in llTalkContainer where the option group was inserted, equal to the container's
     * child count at that moment. submitAnswer removes the view at this index, and initAnswerGroup
     * treats a value below 1 as no group added yet. Example: with two history turns the container
     * holds four bubbles plus the typed question, so the options go in at index 5.
     */
    private int currentExecutiveViewIndex;
    /**
     * Earlier question and answer pairs, each drawn in chat mode as a customer bubble followed by
     * a candidate bubble.
     */
    private ArrayList<ChatSimulationHistory> chatHistoryList;
    private ChatSimulationQuestion question;
    private String questionString;
    private ChatLeftView chatLeftView;
    private CallLeftView clientCallView;
    private ChatRightView chatRightView;
    private BaseAmcatQuestionActivity mActivity;
    /**
     * True when the arguments request the tutorial. It suppresses the auto-scroll to the bottom,
     * makes getClientAudioView use a bundled audio asset, and leaves the submitted Intent without
     * an action.
     */
    private boolean shouldShowTutorial;
    private NestedScrollView lvTalk;
    /**
     * Player for the question audio. It is created only in call mode, so it stays null in chat
     * mode, and callers check for that.
     */
    protected RecordPlayView recordPlayView;
    private Tracker mTracker;

    public ChatSimulationTalkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param bundleData Parameter 1.
     * @return A new instance of fragment ChatSimulationTalkFragment.
     */
    public static ChatSimulationTalkFragment newInstance(Bundle bundleData) {
        ChatSimulationTalkFragment fragment = new ChatSimulationTalkFragment();
        fragment.setArguments(bundleData);
        // The bundle becomes this fragment's arguments and is also kept in the static
        // chatBundleData, which onDataReceived copies back into the arguments later. Each call to
        // newInstance replaces that shared bundle for every instance.
        chatBundleData = bundleData;
        return fragment;
    }

    /**
     * Detaching and reattaching destroys and recreates the fragment's view, which rebuilds the
     * screen from the current arguments. From API 24 each step is committed with commitNow and
     * runs synchronously; older versions queue one combined commit.
     */
    public void refreshFragment(){
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mFragmentTransaction.detach(this).commitNow();
            mFragmentTransaction.attach(this).commitNow();

        } else {
            mFragmentTransaction.detach(this).attach(this).commit();
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reports a screen view to the analytics tracker, under the name resolved through
        // CommonUtils.findString, before the platform onCreate runs.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_chat_n_call_simulation",R.string.screen_chat_n_call_simulation));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
    }

    /**
     * The collector interface activity which must be implemented
     * by the (activity) container activity of this fragment.
     */
    private void handleOnAttach(final Context context) {
        // Fails fast with a RuntimeException when the host cannot receive answer Intents, since
        // submitAnswer calls interactionListener without a null check.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(final Activity context) {
        super.onAttach(context);
        handleOnAttach(context);
        // The cast throws ClassCastException for any other host. Registering here lets the
        // activity call onDataReceived when it gets a new question.
        mActivity = (BaseAmcatQuestionActivity) context;
        mActivity.setDataReceivedListener(this);
    }

    private void initViews() {
        // reads the arguments, sets up the reference id label and hides the submit button.
        if (getArguments() != null) {
            // Missing keys fall back to no tutorial and a null question and history. Without any
            // arguments these fields keep their previous values.
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            chatHistoryList = (ArrayList) getArguments().getSerializable("EXTRA_CHAT_SIMULATION_HISTORY");
        }


        // Call and chat mode use different label templates, but both are filled with the same chat
        // reference id.
        if (isCallSimulation()) {
            setQuestionNumberViewText(String.format(CommonUtils.findString("label_call_reference_id", R.string.label_call_reference_id), question.getChatReferenceId()), false);
        } else {
            setQuestionNumberViewText(String.format(CommonUtils.findString("label_chat_reference_id", R.string.label_chat_reference_id), question.getChatReferenceId()), false);
        }

        lvTalk = (NestedScrollView) getView().findViewById(R.id.nsv_base_question_activity);
        // The container is built in code with the application context. fillViewWithData fills it,
        // and assembleViewFromParts adds it to the question container only after that.
        llTalkContainer = new LinearLayout(getActivity().getApplicationContext());
        LinearLayout.LayoutParams llTalkContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llTalkContainerParams.gravity = Gravity.TOP;
        llTalkContainer.setLayoutParams(llTalkContainerParams);
        llTalkContainer.setOrientation(LinearLayout.VERTICAL);


        // The submit controls start hidden. Only setTextOptions, used in call mode, shows them
        // again, because chat-mode options submit on tap.
        getSubmitButtonContainer().setVisibility(View.GONE);

        getView().findViewById(R.id.fl_container_base_amcat_submit_button).setVisibility(View.GONE);
    }

    /**
     * Call mode is recognised only by the template name "audio-query"; a null question or template
     * name counts as chat mode.
     */
    private boolean isCallSimulation() {
        if (question != null && question.getTemplateName() != null) {
            return "audio-query".equals(question.getTemplateName());
        } else
            return false;
    }



    private void fillViewWithData() {
        // 1. based on chat history either need to setup text or audio based views.
        if (!isCallSimulation()) {
            // History is drawn only in chat mode. chatLeftView ends up pointing at the last
            // customer bubble until the current question's bubble replaces it below.
            if (chatHistoryList != null && chatHistoryList.size() > 0) {
                for (ChatSimulationHistory chatSimulationHistory : chatHistoryList) {
                    ChatLeftView chatHistoryClientView = getClientView(chatSimulationHistory.getCustomer());
                    chatLeftView = chatHistoryClientView;
                    llTalkContainer.addView(chatHistoryClientView);
                    llTalkContainer.addView(getExecutiveView(chatSimulationHistory.getCandidate()));
                }
            }
        }

        // 2 . now question is either text or audio and based on it we will set various Views.
        if (question != null) {
            //  code for new MCQ option Views
            if (isCallSimulation()) {

                initRecordPlayerView();

            } else {
                // The current customer message types out at speed 200. The options are added
                // invisible below it and become visible only when typing completes, so the
                // candidate cannot answer before the message is fully shown.
                ChatLeftView chatLeftClientView = getClientView(question.getQuestionStatement().get(0).getData(), 200, new ChatLeftView.TaskComplete() {
                    @Override
                    public void onTaskCompleted() {
                        answerGroup.setVisibility(View.VISIBLE);
                        AMLog.d("current index : " + currentExecutiveViewIndex);
                    }
                });
                chatLeftView = chatLeftClientView;
                llTalkContainer.addView(chatLeftClientView);
                currentExecutiveViewIndex = setMCQOptions(question, false);
                if (!shouldShowTutorial) {
                    // The scroll is posted so it runs after the new bubbles are laid out. It is
                    // skipped in tutorial mode because the tutorial scrolls back to the top and
                    // measures views there.
                    lvTalk.post(new Runnable() {
                        public void run() {
                            lvTalk.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        }

    }

    private void initRecordPlayerView() {
        // Reuses the base class audio player with its footer hidden. Playback starts before the
        // player is placed in the container, and svarSectionAudioCompleteListener reveals the
        // options when playback ends.
        recordPlayView = getAudioPlayerView();

        recordPlayView.setRecorderFooterText("", false);
        recordPlayView.setRecorderFooterVisibility(View.GONE);
        recordPlayView.setPlayerConstraintsTop();

        File quesAudioFile;

        // The question audio file is looked up under the "questionAudio" key of the question's
        // audio map.
        quesAudioFile = CommonUtils.getFile(question.getAudioFileMap().get("questionAudio"));
        recordPlayView.startPlayingAudio(quesAudioFile, svarSectionAudioCompleteListener);

        createAudioPlayerView();

    }


    private void createAudioPlayerView() {
        // Wraps the player in a white frame, padded on all sides, whose height comes from
        // audio_view_container_height, so the player sits as a single child of the talk container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.audio_view_container_height));
        FrameLayout flSvarPartA = new FrameLayout(getActivity().getApplicationContext());
        flSvarPartA.setLayoutParams(params);
        flSvarPartA.setPadding(getResources().getDimensionPixelOffset(R.dimen.shl_app_margin_from_parent),
                getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                getResources().getDimensionPixelOffset(R.dimen.shl_app_margin_from_parent),
                getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
        flSvarPartA.setBackgroundColor(getResources().getColor(R.color.white_full));


        flSvarPartA.addView(recordPlayView);
        llTalkContainer.addView(flSvarPartA);
    }


    private void submitAnswer(String answerValue, String answerText) {
        Intent intent = new Intent();
        // Outside the tutorial the Intent carries ACTION_CHAT_MCQ_QUESTION_COMPLETE; in tutorial
        // mode the host receives an Intent with no action.
        if (!shouldShowTutorial)
            intent.setAction("ACTION_CHAT_MCQ_QUESTION_COMPLETE");
        questionString = question.getQuestionStatement().get(0).getData();
        intent.putExtra("EXTRA_SELECTED_ANSWER", answerValue);
        // the player only exists for call simulation
        intent.putExtra("EXTRA_COUNTER_VALUE", recordPlayView != null ? recordPlayView.getPlayCount() : 0);
        // The new history entry pairs the first question statement with the chosen reply text, in
        // the same shape as the entries read from EXTRA_CHAT_SIMULATION_HISTORY.
        intent.putExtra("EXTRA_CHAT_SIMULATION_HISTORY", new ChatSimulationHistory(questionString, answerText));

        //call simulation don't need the bottom layer of text based chat simulation
        if (isCallSimulation()) {
            if (recordPlayView != null) recordPlayView.stopMediaPlayer();
            llTalkContainer.removeViewAt(currentExecutiveViewIndex);
            interactionListener.onActionPerformed(intent);

        } else {
            interactionListener.onActionPerformed(intent);
            llTalkContainer.removeViewAt(currentExecutiveViewIndex);

            ChatRightView chatRightView = getExecutiveView(answerText);
            llTalkContainer.addView(chatRightView);
        }

    }


    /**
     * Builds the call-mode options. A selection only records the choice and switches the submit
     * button between CONFIRM and DISABLED; submission happens from the submit button's click
     * listener. onNoneSelected resets the choice to "-1" with empty text. Returns the insertion
     * index, which is the child count before insertion.
     */
    private int setTextOptions(final boolean makeVisible) {
        int addViewAtIndex = llTalkContainer.getChildCount();

        answerGroup = getMCQTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answerValue, String answerText) {
                AMLog.d("answer received: " + answerValue);
                selectedAnswerServerValue = answerValue;
                selectedAnswerText = answerText;
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));

            }

            @Override
            public void onNoneSelected() {
                selectedAnswerServerValue = "-1";
                selectedAnswerText = "";
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }
        });


        // have uniform padding between question text number view and answer view.
        LinearLayout.LayoutParams vpLayoutParams = (LinearLayout.LayoutParams) answerGroup.getLayoutParams();
        vpLayoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                getResources().getDimensionPixelOffset(R.dimen.padding_12),
                getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                0);

        // Inserting at the previous child count appends the group at the end. The submit button
        // and both of its containers are shown here because initViews hid them.
        llTalkContainer.addView(answerGroup, addViewAtIndex);
        answerGroup.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
        getBtnSubmit().setVisibility(View.VISIBLE);
        getSubmitButtonContainer().setVisibility(View.VISIBLE);
        getView().findViewById(R.id.fl_container_base_amcat_submit_button).setVisibility(View.VISIBLE);
        return addViewAtIndex;
    }


    /**
     * Generates the View for a MCQ Question and its answers of textOnlyOptions.
     *
     * @param question the {@link Question} object
     */
    private int setMCQOptions(Question question, final boolean visible) {
        // Builds the chat-mode options. A tap submits at once through submitAnswer, with no submit
        // button, and deselection only logs.
        int addViewAtIndex = llTalkContainer.getChildCount();
        answerGroup = getTextOnlyOptionViews(question,
                new AnswerView.AnswerSelectListener() {
                    @Override
                    public void onAnswerSelected(String answerValue, String answerText) {
                        submitAnswer(answerValue, answerText);
                    }

                    @Override
                    public void onNoneSelected() {
                        AMLog.d("answer none selected");
                    }
                });


        // have uniform padding between question text number view and answer view.
        LinearLayout.LayoutParams vpLayoutParams = (LinearLayout.LayoutParams) answerGroup.getLayoutParams();
        vpLayoutParams.setMargins(0,
                getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                0,
                0);
        llTalkContainer.addView(answerGroup, addViewAtIndex);
        answerGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return addViewAtIndex;
    }
    /**
     * Walks the answer keys in sorted order and remembers the audio path of each optionA to
     * optionI key. It stops at the first key whose answer value equals optionId and returns the
     * last remembered path. Returns null when the question has no answer values.
     */
    private String getOptionAudioPath(String optionId) {
        String optionAudioFilePath = null;
        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            List keys = new ArrayList<>(question.getAnswerValues().keySet());
            Collections.sort(keys);
            String value;
            for (int iterator = 0; iterator < keys.size(); iterator++) {
                String answerValueIterator = String.valueOf(keys.get(iterator));
                value = question.getAnswerValues().get(answerValueIterator);

                switch (answerValueIterator) {
                    case "optionA":
                    case "optionB":
                    case "optionC":
                    case "optionD":
                    case "optionE":
                    case "optionF":
                    case "optionG":
                    case "optionH":
                    case "optionI":
                        optionAudioFilePath = question.getAudioFileMap().get(answerValueIterator);

                }
                if (value.equals(optionId)) {
                    AMLog.d("value : " + value + "answerIndex : " + optionId + "audio filePath : " + optionAudioFilePath);
                    break;
                }
            }
        }
        return optionAudioFilePath;
    }
    @Override
    public AnswerGroup getTextOnlyOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {
        // Rejects a null listener up front through TestUtil.checkForNullObject.
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);

        // Every option view shares one context wrapped in the TestAppThemeRed style, so all of
        // them are styled by that theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(contextThemeWrapper, LinearLayout.VERTICAL);
        answerGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {

            String value;
            LinearLayout.LayoutParams answerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The keys are sorted so options appear in letter order whatever the map order. Each
            // view gets its 1-based position as the displayed number, together with that key's
            // answer value. Example: keys optionC and optionA give optionA the number "1" and
            // optionC the number "2".
            List keys = new ArrayList<>(question.getAnswerValues().keySet());
            Collections.sort(keys);
            for (int iterator = 0; iterator < keys.size(); iterator++) {

                String answerValueIterator = String.valueOf(keys.get(iterator));
                AnswerTextProceedView answerTextProceedView = new AnswerTextProceedView(contextThemeWrapper);

                answerTextProceedView.setLayoutParams(answerViewParams);
                answerTextProceedView.setAnswerSelectListeners(answerSelectListener);
                value = question.getAnswerValues().get(answerValueIterator);


                // A key outside optionA to optionI gets no answer text but is still numbered and
                // added.
                switch (answerValueIterator) {
                    case "optionA":
                        answerTextProceedView.setTxtAnswer(question.getOptionA().getData());
                        break;
                    case "optionB":
                        answerTextProceedView.setTxtAnswer(question.getOptionB().getData());
                        break;
                    case "optionC":
                        answerTextProceedView.setTxtAnswer(question.getOptionC().getData());
                        break;
                    case "optionD":
                        answerTextProceedView.setTxtAnswer(question.getOptionD().getData());
                        break;
                    case "optionE":
                        answerTextProceedView.setTxtAnswer(question.getOptionE().getData());
                        break;
                    case "optionF":
                        answerTextProceedView.setTxtAnswer(question.getOptionF().getData());
                        break;
                    case "optionG":
                        answerTextProceedView.setTxtAnswer(question.getOptionG().getData());
                        break;
                    case "optionH":
                        answerTextProceedView.setTxtAnswer(question.getOptionH().getData());
                        break;
                    case "optionI":
                        answerTextProceedView.setTxtAnswer(question.getOptionI().getData());
                        break;

                }
                answerTextProceedView.setTxtAnswerNumber(String.valueOf(iterator + 1), value);

                answerGroup.addView(answerTextProceedView, iterator);
            }
        }

        return answerGroup;
    }
    @Override
    public void assembleViewFromParts() {
        // Order matters here. initViews must run before fillViewWithData because it reads the
        // question and creates llTalkContainer. displayTutorial needs the chatLeftView or
        // recordPlayView that fillViewWithData sets.
        setDataToInfoView("");
        initViews();
        updateAnswerContainerUIForCallChatSimulation();
        fillViewWithData();

        getFlQuestionContainer().addView(llTalkContainer);

        displayTutorial(shouldShowTutorial);

        // get Submit button
        createSubmitDemoButtonView();
        // The submit button is created disabled and hidden. It submits whatever selection the
        // setTextOptions listener last stored, and in call mode setTextOptions shows it once the
        // question audio finishes.
        FrameLayout flSubmitButtonContainer = (FrameLayout) getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        flSubmitButtonContainer.addView(getBtnSubmit());

        getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
        getBtnSubmit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswer(selectedAnswerServerValue, selectedAnswerText);

            }
        });
        getBtnSubmit().setVisibility(View.GONE);
        if (isCallSimulation()){
            // Call mode also configures the tabs through setupViewForTabs, passing the question
            // number as text.
            setupViewForTabs(null,"3",question.getQuestionNumber()+"",false,false);

        }
    }

    /**
     * Creates client's {@link ChatLeftView} which will be populated from data received from server
     *
     * @param question question for conversation to be as a client
     * @return client's {@link ChatLeftView}
     */

    private ChatLeftView getClientView(String question) {
        // History bubbles show their text at once, with no typing effect.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle);
        ChatLeftView chatLeftView = new ChatLeftView(contextThemeWrapper);
        chatLeftView.setViewMessage(question);
        return chatLeftView;
    }

    /**
     * Creates client's {@link ChatLeftView} which will be populated from data received from server
     *
     * @param question    question for conversation to be as a client
     * @param typingSpeed typing speed
     * @return client's {@link ChatLeftView}
     */

    private ChatLeftView getClientView(String question, int typingSpeed, ChatLeftView.TaskComplete taskCompleteListener) {
        // The typing effect fires taskCompleteListener once the whole message has been typed.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle);
        ChatLeftView chatLeftView = new ChatLeftView(contextThemeWrapper);
        chatLeftView.setViewMessageWithTypingEffect(question, typingSpeed, taskCompleteListener);
        return chatLeftView;
    }


    /**
     * In tutorial mode this plays the bundled appAssets/call_sim_audio.mp3 instead of
     * audioFilePath and logs an IOException if the asset cannot be opened. Otherwise the
     * completion listener stops the player and calls initAnswerGroup to show the options.
     */
    private CallLeftView getClientAudioView(final String audioFilePath) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle);
        final CallLeftView callLeftView = new CallLeftView(contextThemeWrapper);
        if (shouldShowTutorial) {
            try {
                callLeftView.buildViewForTutorial(false, getActivity().getAssets().openFd("appAssets/call_sim_audio.mp3"), null);
            } catch (IOException e) {
                AMLog.e(e);
            }
        } else
            callLeftView.buildView(audioFilePath, new AudioPlayListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AMLog.d("here");
                    callLeftView.stopPlayer();
                    initAnswerGroup();

                }

                @Override
                public void onAudioError(Exception e) {
                    AMLog.d("unable to start audio, media player might be null.");
                }
            });
        return callLeftView;
    }

    /**
     * Creates executive's {@link ChatRightView} which will be populated with user's selected reply
     *
     * @param question reply from user as executive
     * @return executive's {@link ChatRightView}
     */

    private ChatRightView getExecutiveView(String question) {
        // Candidate bubble with the given text, styled by ChatRightViewStyle.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle);
        ChatRightView chatRightView = new ChatRightView(contextThemeWrapper);
        AMLog.d("Executive reply : " + question);
        chatRightView.setViewMessage(question);
        return chatRightView;
    }

    /**
     * Same bubble as the text-only overload, plus an audio player built for audioPath that reports
     * to audioPlayListener.
     */
    private ChatRightView getExecutiveView(String question, String audioPath, AudioPlayListener audioPlayListener) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle);
        ChatRightView chatRightView = new ChatRightView(contextThemeWrapper);
        AMLog.d("Executive reply : " + question);
        chatRightView.setViewMessage(question);
        chatRightView.buildView(audioPath, audioPlayListener);
        return chatRightView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host references so they are not held after detachment; interactionListener
        // stays null until the next attach.
        interactionListener = null;
        mActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any audio when the screen pauses so playback does not continue in the background.
        if (recordPlayView != null ) recordPlayView.stopMediaPlayer();
        if (chatRightView != null ) chatRightView.stopAudioPlayback(false);

    }

    public void displayTutorial(boolean shouldShowTutorial) {
        if (shouldShowTutorial) {
            // In call mode the options normally appear only after the audio ends, so they are
            // created now for the tutorial to point at the first option. The tutorial anchors on
            // the player in call mode and on the typed customer bubble in chat mode.
            if (isCallSimulation()) { // overriding it because answergroup is not ready currently.
                initAnswerGroup();
                startInitTutScreen(recordPlayView);
            } else startInitTutScreen(chatLeftView);
        }
    }

    /**
     * Waits for the anchor view's next global layout and removes the listener so it runs only
     * once. It then scrolls to the top and, 80 ms later, measures the anchor, the first option and
     * the passage toggle button, and starts the tutorial overlay with screen type 0. Nothing
     * happens when the anchor is null.
     */
    private void startInitTutScreen(final View scrollableFirstView) {
        if (scrollableFirstView != null) {
            scrollableFirstView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    //remove observers first so not called again.
                                    scrollableFirstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // Scrolling to the top before measuring makes the screen
                                    // rectangles match the top-of-page position the overlay is
                                    // shown over.
                                    getScrollView().scrollTo(0, 0);
                                    getScrollView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            Bundle opBundle = new Bundle();
                                            opBundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), scrollableFirstView));
                                            // answerGroup must already exist at this point; in
                                            // call mode displayTutorial creates it before starting
                                            // this.
                                            opBundle.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), answerGroup.getChildAt(0)));
                                            opBundle.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButton()));
                                            opBundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                                            opBundle.putBoolean("IS_CALL_SIMULATION", isCallSimulation());
                                            opBundle.putInt("EXTRA_SCREEN_TYPE", 0);

                                            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                                                    .initTutorial(opBundle);
                                        }
                                    }, 80);

                                }
                            });
        }
    }

    /**
     * Checks the first option and clicks its tick image, so the image's click handler runs as if
     * it had been tapped.
     */
    public void selectAnswerFromGroup() {
        AnswerTextProceedView option = (AnswerTextProceedView) answerGroup.getChildAt(0);
        option.setChecked(true);
        option.getImageViewTick().performClick();
    }

    /**
     * Starts the overlay for screen type 2, using the caller's bundle plus the question.
     */
    public void displayTutorialWithArgs(Bundle bundle) {
        bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
        bundle.putInt("EXTRA_SCREEN_TYPE", 2);
        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(bundle);
    }

    /**
     * Only when the options exist, adds the first option's rectangle and the question to the
     * caller's bundle and starts the overlay with it. The screen type comes from the caller's
     * bundle.
     */
    public void callSimulationComplete(Bundle bundle) {
        if (answerGroup != null) {
            bundle.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), answerGroup.getChildAt(0)));
            bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                    .initTutorial(bundle);
        }

    }

    /**
     * Adds the visible call-mode options only once. The audio frame already occupies index 0, so
     * after the first call the index is at least 1, and later calls from replays or the tutorial
     * do nothing. onDataReceived resets the index to 0 to allow this again.
     */
    public void initAnswerGroup() {
        if (currentExecutiveViewIndex < 1)
            currentExecutiveViewIndex = setTextOptions(true);
    }

    /**
     * Looks the scroll view up through the activity on each call instead of using lvTalk.
     */
    private NestedScrollView getScrollView() {
        return (NestedScrollView) getActivity().findViewById(R.id.nsv_base_question_activity);
    }

    /**
     * Shared by the first play and every replay. On completion it stops the player and ensures the
     * options exist. In call mode it rearms the replay button with the same question audio and
     * this same listener, so each replay ends here again.
     */
    private final AudioPlayListener svarSectionAudioCompleteListener = new AudioPlayListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            AMLog.d("here");
            recordPlayView.stopMediaPlayer();
            initAnswerGroup();
            if (isCallSimulation()) {
                File audioFile = CommonUtils.getFile(question.getAudioFileMap().get("questionAudio"));

                recordPlayView.setupViewForRePlayButton(audioFile, svarSectionAudioCompleteListener);
            }
        }

        @Override
        public void onAudioError(Exception e) {
            AMLog.e(e);
            AMLog.d("unable to start audio, media player might be null.");
        }
    };

    @Override
    public void onDataReceived(Bundle bundle) {
        // Copies the static bundle back into the arguments, overwriting matching keys. It clears
        // the question container and resets currentExecutiveViewIndex so initAnswerGroup can add
        // options again, then reattaches the fragment to rebuild the whole screen from those
        // arguments.
        getArguments().putAll(chatBundleData);
        getFlQuestionContainer().removeAllViews();
        currentExecutiveViewIndex = 0;
        refreshFragment();

    }
}

package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.RecordPlayView;

/**
 * Call simulation MCQ (type 92): the customer's call (questionAudio of the question's audio
 * files) plays first, then the candidate picks a reply among the options and submits it as a
 * chat answer.
 */
public class CallSimuMCQType92Fragment extends BaseAmcatQuestionFragment {

    private ChatSimulationQuestion question;
    private int totalQuestionCount;
    private RecordPlayView recordPlayView;
    private AnswerGroup answerGroup;

    public CallSimuMCQType92Fragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        CallSimuMCQType92Fragment fragment = new CallSimuMCQType92Fragment();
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
        setQuestionNumberViewText(String.format(CommonUtils.findString("label_call_reference_id", R.string.label_call_reference_id), question.getChatReferenceId()), false);
        updateAnswerContainerUIForCallChatSimulation();

        recordPlayView = getAudioPlayerView();
        recordPlayView.setRecorderFooterText("", false);
        recordPlayView.setRecorderFooterVisibility(View.GONE);
        recordPlayView.setPlayerConstraintsTop();
        getFlQuestionContainer().addView(recordPlayView);

        answerGroup = getMCQTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String answerText) {
                selectedAnswerServerValue = answer;
                getBtnSubmit().setButtonState(1, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }

            @Override
            public void onNoneSelected() {
                selectedAnswerServerValue = "-1";
                getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }
        });
        // The replies stay hidden until the call has been heard.
        answerGroup.setVisibility(View.INVISIBLE);
        getFlAnswerContainer().addView(answerGroup);

        FrameLayout flContainer = getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        flContainer.addView(getBtnSubmit());
        getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
        getSubmitButtonContainer().setVisibility(View.GONE);

        String questionAudio = question.getAudioFileMap() != null ? question.getAudioFileMap().get("questionAudio") : null;
        if (questionAudio != null) {
            recordPlayView.startStreamingPlayingAudio(questionAudio, callAudioListener);
        } else {
            answerGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The replies appear when the call ends, and also when it cannot be played, so the question
     * can still be answered.
     */
    private final AudioPlayListener callAudioListener = new AudioPlayListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            answerGroup.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAudioError(Exception e) {
            AMLog.e(e);
            answerGroup.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Reached when the enabled submit button is pressed. The call is stopped and the question is
     * recorded as answered (state 3) before the host moves on.
     */
    @Override
    public void onNextClickListener() {
        recordPlayView.stopMediaPlayer();
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));
        Intent intent = new Intent("ACTION_CHAT_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswerServerValue);
        interactionListener.onActionPerformed(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recordPlayView != null) recordPlayView.stopMediaPlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}

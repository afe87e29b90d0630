/*
 * Runs a listen-then-answer multiple-choice question. setQuestionView fills the header, disables
 * submit, installs the dual audio player and, if the headphone check passes, goes through audio
 * focus to setQuestionPlay. Each setQuestionPlay call plays the next question audio file and
 * advances activeQuestionPlayFileIndex. Once no file is left, the player is replaced by text
 * options, and picking one enables submit. The next action then sends the chosen option to the
 * host activity.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SvarCBTMCQ extends BaseSvarCBTFragment {

    /**
     * Position of the next question audio file to play. It only ever increases, so once it reaches
     * the list size every later setQuestionPlay call shows the options.
     */
    private int activeQuestionPlayFileIndex = 0;

    public SvarCBTMCQ() {
    }

    @Override
    protected void onQuestionNextClickListener() {
        // selectedAnswerNumber holds the option of the last pick, or "-1" after onNoneSelected
        // clears the choice.
        Intent intent = new Intent("actionSvarQuestionComplete2");
        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswerNumber);
        getQuestionActivity().onActionPerformed(intent);
    }

    @Override
    public void setQuestionView() {
        // The total shown is the sum of three module counts, e.g. 2 practice + 10 questions + 3
        // data questions gives "15", next to this question's number.
        setupViewForSingleTab(mQuestion.getQuestionSectionTitle(), null,
                "" + (getQuestionActivity().moduleInfo.getPracticeQuestionCount() + getQuestionActivity().moduleInfo.getQuestionCount() + getQuestionActivity().moduleInfo.getNumberDataQues()),
                "" + mQuestion.getQuestionNumber(), false, true);
        getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));

        // The statement text is loaded now but stays hidden until setQuestionPlay starts the first
        // audio file.
        questionTextView.setVisibility(View.GONE);
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
        }
        recordPlayView = getDualAudioPlayerView();
        setAnswerViewContainer(recordPlayView);
        // If the headphone check fails, nothing is played here and the options are not shown by
        // this method.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity()))
            handleAudioFocusPlayBack();
    }

    private void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
        // Playback starts right away when the activity already holds audio focus. Otherwise focus
        // is requested first, and if that fails an error dialog is shown and nothing plays.
        if (!getQuestionActivity().isHasAudioFocus()) {
            if (getQuestionActivity().initialiseAudioManager(this)) {
                setQuestionPlay();
            } else {
                alertDialog = TestUtil.showAlertDialog(getQuestionActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                        CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
            }
        } else
            setQuestionPlay();
    }

    private void setAnswerViewMCQ() {
        // The callbacks keep selectedAnswerNumber and the submit button state in step, so submit
        // is only in CONFIRM while an option is chosen.
        AnswerGroup answerGroup = getTextOnlyOptionViews(getAnswerList(), new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String option, String ans) {
                selectedAnswerNumber = option;
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }

            @Override
            public void onNoneSelected() {
                selectedAnswerNumber = String.valueOf(-1);
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }
        });
        // Submit starts out disabled when the options first appear, and only a selection moves it
        // to CONFIRM.
        getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
        getFlSubmitBtnContainer().setVisibility(View.VISIBLE);
        setAnswerViewContainer(answerGroup);
    }

    public ArrayList<String> getAnswerList() {

        ArrayList<String> answers = new ArrayList<>();

        // The cases fall through: the matching case adds its option and every lower one down to A.
        // For example, 3 adds C, B, A, and the reverse below makes it A, B, C. A count outside 1
        // to 9 yields an empty list.
        switch (mQuestion.getNumOptions()) {
            case 9:
                answers.add(mQuestion.getOptionI().getData());
            case 8:
                answers.add(mQuestion.getOptionH().getData());
            case 7:
                answers.add(mQuestion.getOptionG().getData());
            case 6:
                answers.add(mQuestion.getOptionF().getData());
            case 5:
                answers.add(mQuestion.getOptionE().getData());
            case 4:
                answers.add(mQuestion.getOptionD().getData());
            case 3:
                answers.add(mQuestion.getOptionC().getData());
            case 2:
                answers.add(mQuestion.getOptionB().getData());
            case 1:
                answers.add(mQuestion.getOptionA().getData());
        }
        Collections.reverse(answers);
        return answers;
    }

    @Override
    protected void handleRecordComplete(File fileName, boolean isPlayComplete) {
    }


    @Override
    protected void setQuestionPlay() {
        List<TagData> questionFiles = mQuestion.getQuestionPlayFile();
        // The size > index test already rules out an empty list, because the index starts at 0 and
        // only grows.
        if (questionFiles != null && questionFiles.size() > 0 && questionFiles.size() > activeQuestionPlayFileIndex) {
            File file = CommonUtils.getFile(questionFiles.get(activeQuestionPlayFileIndex).getImageSavedPath());
            // The log uses the current index before it is advanced, so the logged entry is the
            // file about to play.
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp", questionFiles.get(activeQuestionPlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
            // The index is advanced before playback starts, so the next call moves on to the
            // following file.
            activeQuestionPlayFileIndex++;
            recordPlayView.startPlayingAudio(file, svarQuestionAudioCompleteListener);
            questionTextView.setVisibility(View.VISIBLE);
        } else {
            setAnswerViewMCQ();
        }
    }

    /**
     * The question is stored in the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static Fragment newInstance(Question question) {
        Fragment fragment = new SvarCBTMCQ();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", question);
        fragment.setArguments(args);
        return fragment;

    }
}

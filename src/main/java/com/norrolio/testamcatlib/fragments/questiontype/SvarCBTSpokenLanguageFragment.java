/*
 * Runs a spoken-language question in two audio phases followed by a multiple-choice answer. Each
 * setQuestionPlay call plays one file. Passage files play first in conversation mode under the
 * pre-question message, with the module info hidden. After them come the section header,
 * directions, statement and question audio files. When both lists are used up the text options
 * replace the player, a pick enables submit, and the next action sends the chosen option to the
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

public class SvarCBTSpokenLanguageFragment extends BaseSvarCBTFragment {


    /**
     * Both indices count files already started in their lists and only increase, so passages are
     * never replayed once the question phase begins.
     */
    private int activeQuestionPlayFileIndex;
    private int activePassagePlayFileIndex;

    public SvarCBTSpokenLanguageFragment() {
        activePassagePlayFileIndex = 0;
        activeQuestionPlayFileIndex = 0;
    }

    @Override
    protected void onQuestionNextClickListener() {
        Intent intent = new Intent("actionSvarQuestionComplete2");
        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswerNumber);
        getQuestionActivity().onActionPerformed(intent);
    }

    @Override

    public void setQuestionView() {
        // Only the submit state and the player are set here; the header, directions and text are
        // filled in later by setQuestionPlay.
        getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));

        recordPlayView = getDualAudioPlayerView();
        setAnswerViewContainer(recordPlayView);
        // Without a passing headphone check, no audio phase starts from here.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity()))
            handleAudioFocusPlayBack();
    }

    private void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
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

    @Override
    protected void setQuestionPlay() {
        // Every call checks the passage list first, so all passage files play before any question
        // file.
        ArrayList<TagData> passageFiles = mQuestion.getPassagePlayFiles();
        if (passageFiles != null && passageFiles.size() > 0 && passageFiles.size() > activePassagePlayFileIndex) {
            // During the passage phase the module info is hidden and the pre-question message
            // takes the text area.
            mModuleInfoView.setVisibility(View.GONE);
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.setText(Html.fromHtml(mQuestion.getPreQuestionMessage()));
            // Conversation mode and the passage layout are turned on for each passage file.
            recordPlayView.isConversation(true);
            recordPlayView.setupPassageUI();
            File file = CommonUtils.getFile(passageFiles.get(activePassagePlayFileIndex).getImageSavedPath());
            // The log reads the current index, and the index is advanced before playback so the
            // next call picks the following passage.
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp", passageFiles.get(activePassagePlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
            activePassagePlayFileIndex++;
            recordPlayView.startPlayingAudio(file, svarQuestionAudioCompleteListener);
        } else {
            // Conversation mode is turned off once passages are done. This branch runs again on
            // each later call, so the header and texts are rebuilt for every question file.
            recordPlayView.isConversation(false);
            // The header total is the sum of three module counts, e.g. 1 + 8 + 2 shows "11".
            setupViewForSingleTab(mQuestion.getQuestionSectionTitle(), null,
                    "" + (getQuestionActivity().moduleInfo.getPracticeQuestionCount() + getQuestionActivity().moduleInfo.getQuestionCount() + getQuestionActivity().moduleInfo.getNumberDataQues()),
                    "" + mQuestion.getQuestionNumber(), false, true);
            mModuleInfoView.setVisibility(View.VISIBLE);
            mModuleInfoView.setInfoText(mQuestion.getDirections());
            questionTextView.setVisibility(View.VISIBLE);
            if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
                questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
            }
            List<TagData> questionFiles = mQuestion.getQuestionPlayFile();
            // The size > index test already covers the empty case, because the index starts at 0.
            if (questionFiles != null && questionFiles.size() > 0 && questionFiles.size() > activeQuestionPlayFileIndex) {
                File file = CommonUtils.getFile(questionFiles.get(activeQuestionPlayFileIndex).getImageSavedPath());
                CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp", questionFiles.get(activeQuestionPlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
                // The index is advanced before playback, so each question file is played once, in
                // list order.
                activeQuestionPlayFileIndex++;
                recordPlayView.startPlayingAudio(file, svarQuestionAudioCompleteListener);
            } else {
                // The options appear only after both the passage and the question file lists are
                // used up, or when neither has entries.
                setAnswerViewMCQ();
            }
        }
    }

    private void setAnswerViewMCQ() {
        // Picking an option sets selectedAnswerNumber and confirms submit, while clearing it
        // stores "-1" and disables submit again.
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
        // Submit keeps the DISABLED state set in setQuestionView until an option is picked; the
        // submit container's visibility is not touched here.
        setAnswerViewContainer(answerGroup);
    }

    public ArrayList<String> getAnswerList() {

        ArrayList<String> answers = new ArrayList<>();

        // The cases fall through from the option count down to A, and the reverse gives A-first
        // order. For example, 4 adds D, C, B, A, which becomes A, B, C, D. A count outside 1 to 9
        // gives an empty list.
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

    /**
     * The question is passed through the arguments bundle, which Android keeps across fragment
     * recreation.
     */
    public static Fragment newInstance(Question question) {
        Fragment fragment = new SvarCBTSpokenLanguageFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", question);
        fragment.setArguments(args);
        return fragment;
    }

}

package com.norrolio.testamcatlib.fragments.questiontype;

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

import java.io.File;
import java.util.List;

/**
 * Spoken answer question (types 155 and 156): the question audio files play one after another,
 * then the candidate's answer is recorded for the question's time. Submitting ends the recording
 * early. The recording's file name is sent as actionSvarQuestionComplete; the file itself goes up
 * with the upload at the end of the test (UploadScreenActivity).
 */
public class SvarCBTFragment extends BaseSvarCBTFragment {

    private int activeQuestionPlayFileIndex = 0;

    public SvarCBTFragment() {
    }

    @Override
    public void setQuestionView() {
        setupViewForSingleTab(mQuestion.getQuestionSectionTitle(), null,
                "" + (getQuestionActivity().moduleInfo.getPracticeQuestionCount() + getQuestionActivity().moduleInfo.getQuestionCount() + getQuestionActivity().moduleInfo.getNumberDataQues()),
                "" + mQuestion.getQuestionNumber(), false, true);
        // The submit button comes with the recorder, in setRecorderActive.
        getFlSubmitBtnContainer().setVisibility(View.GONE);
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
        }
        recordPlayView = getDualRecorderPlayerView();
        setAnswerViewContainer(recordPlayView);
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity()))
            handleAudioFocusPlayBack();
    }

    private void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
        // As in the other svar questions, nothing plays when audio focus cannot be had.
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

    /**
     * Each call plays the next question file; once all are played (or there are none) the
     * recording starts, if the microphone may be used.
     */
    @Override
    protected void setQuestionPlay() {
        List<TagData> questionFiles = mQuestion.getQuestionPlayFile();
        if (questionFiles != null && questionFiles.size() > activeQuestionPlayFileIndex) {
            File file = CommonUtils.getFile(questionFiles.get(activeQuestionPlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp", questionFiles.get(activeQuestionPlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
            activeQuestionPlayFileIndex++;
            recordPlayView.setViewType(1, true);
            recordPlayView.startPlayingAudio(file, svarQuestionAudioCompleteListener);
        } else if (getQuestionActivity().checkMicPermissions(getQuestionActivity())) {
            setRecorderActive();
        }
    }

    /**
     * Submitting while recording stops the recorder; its completion then sends the answer.
     */
    @Override
    protected void onQuestionNextClickListener() {
        if (isRecording) {
            recordPlayView.stopRecording(true);
        }
    }

    /**
     * The recorder may report from its own thread, so the answer is sent from the main looper.
     */
    @Override
    protected void handleRecordComplete(final File audioFile, boolean isVoiceDetected) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isRecording = false;
                Intent intent = new Intent("actionSvarQuestionComplete");
                intent.putExtra("EXTRA_SELECTED_ANSWER", audioFile != null ? audioFile.getName() : "");
                getQuestionActivity().onActionPerformed(intent);
            }
        });
    }

    /**
     * The question is passed in the arguments bundle, so it is available again if the fragment is
     * re-created.
     */
    public static Fragment newInstance(Question question) {
        Fragment fragment = new SvarCBTFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", question);
        fragment.setArguments(args);
        return fragment;
    }
}

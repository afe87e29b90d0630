/*
 * Runs one spoken-answer question screen that may open with a pre-question section before the
 * question itself. The question model and module info come from the fragment arguments, and the
 * layout is built in onViewCreated. When a pre-question message is present, the section text is
 * shown and its audio files play one after another through a main-looper handler; after that, Next
 * is enabled and is tapped automatically after 30 seconds. The first Next hands over to the
 * subclass's question view. Testing questions record a sample, upload it on a worker thread, and
 * let the candidate play it back before Next finishes; other recordings go straight to the
 * subclass.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.DeviceTestingCallback;
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.RecordPlayView;
import com.norrolio.testamcatlib.views.SvarAnswerTextProceedView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.norrolio.testamcatlib.utils.CommonUtils.findString;
import static com.norrolio.testamcatlib.utils.TestUtil.checkForNullObject;

/**
 * Serves as the audio focus listener given to the activity's audio manager setup, as the Next
 * button's listener, and as the device-testing callback passed to the playback view. Subclasses
 * supply the question view, question playback, Next handling in the question phase, and what
 * happens to a finished recording.
 */
public abstract class BaseSvarCBTFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, AnswerSubmitButtonView.NextClickListener, DeviceTestingCallback {

    protected static final String TAG = "BaseSvarCBTFragment";
    /**
     * These are message codes for mHandler, and recording errors use -1 separately.
     * ACTION_RECORDING_STARTED is sent by recordNow but has no case of its own in the handler, so
     * it reaches the default branch.
     */
    protected final int ACTION_SECTION_PLAY = 10;
    protected final int ACTION_SECTION_WAIT = 11;
    protected final int ACTION_QUESTION_PLAY = 20;
    protected static final int ACTION_RECORDING_STARTED = 30;
    public String selectedAnswerNumber;
    protected FrameLayout fl_submitBtn_container;
    protected FrameLayout fl_answer_conatiner;
    protected ModuleInfo mModuleInfo;
    /**
     * True from setRecorderActive until the recording completes or the handler's error case runs.
     * onPause and onResume read it to choose between stopping the recorder and pausing or
     * restarting the player.
     */
    protected boolean isRecording;
    /**
     * Holds the section player during the section phase and is set to null when Next leaves that
     * phase. setRecorderActive, recordNow and the handler's error case use it without a null
     * check, so it must hold a view again before recording starts.
     */
    protected RecordPlayView recordPlayView;
    protected SvrCBTModel mQuestion;
    protected CustomTextView questionTextView;
    protected InfoView mModuleInfoView;
    protected Handler mHandler;
    /**
     * Keeps the latest recording of a testing question, so the retry dialog can upload it again
     * and Next can pass it to handleRecordComplete.
     */
    protected File sampleQuestionRecording;
    protected String amcatId;
    protected AnswerSubmitButtonView submitAnswerView;
    protected AlertDialog alertDialog;
    /**
     * Index of the next section file to play. It is only ever incremented, so the section audio
     * plays once per fragment instance.
     */
    private int activeSectionPlayFileIndex = 0;
    private QuestionActivity mQuestionActivity;
    protected AudioPlayListener svarQuestionAudioCompleteListener;
    private final AudioPlayListener svarSectionAudioCompleteListener;
    /**
     * False while the pre-question section is shown. The first Next sets it and swaps in the
     * question view, so later taps take the testing or subclass path.
     */
    private boolean isQuestion;
    private DeviceTestingCallback deviceTestingCallback;
    /**
     * Created in sectionFileWait. Next clears its pending auto-click so that a manual tap and the
     * timer cannot both advance the screen.
     */
    private Handler autoStartHandler;
    private ProgressDialog progressDialog;

    /**
     * Builds both playback listeners up front. They only fire after assembleViewFromParts has
     * created mHandler, because each completion posts a message to it.
     */
    public BaseSvarCBTFragment() {
        svarQuestionAudioCompleteListener = new AudioPlayListener() {
            @Override
            public void onAudioError(Exception exception) {
                // Any playback error, in the section or the question, is reported to the activity
                // as ACTION_AUDIO_FILE_ERROR instead of being handled here.
                AMLog.e(exception);
                getQuestionActivity()
                        .onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
            }

            @Override
            public void onCompletion(MediaPlayer player) {
                // Hands the rest of question playback to the subclass's setQuestionPlay, running
                // on the main looper.
                mHandler.sendEmptyMessage(ACTION_QUESTION_PLAY);
            }
        };
        svarSectionAudioCompleteListener = new AudioPlayListener() {
            @Override
            public void onAudioError(Exception exception) {
                AMLog.e(exception);
                getQuestionActivity()
                        .onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
            }

            @Override
            public void onCompletion(MediaPlayer player) {
                // This runs after startSectionPlay has already advanced the index. With two files,
                // the first completion leaves the index at 1, and 2 > 1 posts another play; after
                // the second file the index is 2, so the wait step follows.
                List sectionPlayFiles = mQuestion.getPreQuestionPlayFile();
                if (sectionPlayFiles != null && sectionPlayFiles.size() > activeSectionPlayFileIndex) {
                    mHandler.sendEmptyMessage(ACTION_SECTION_PLAY);
                } else {
                    AMLog.d(TAG + "section else case");
                    mHandler.sendEmptyMessage(ACTION_SECTION_WAIT);
                }

            }
        };

    }


    public AnswerSubmitButtonView getBtnSubmit() {
        return submitAnswerView;
    }

    public FrameLayout getFlSubmitBtnContainer() {
        return fl_submitBtn_container;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a QuestionActivity host; any other host throws ClassCastException
        // here.
        mQuestionActivity = ((QuestionActivity) getActivity());
        amcatId = mQuestionActivity.getAmcatId();
        // Without arguments mQuestion stays null and assembleViewFromParts throws on its first
        // use, so callers must supply EXTRA_QUESTION_MODEL.
        if (getArguments() != null) {
            mQuestion = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            mModuleInfo = getArguments().getParcelable("EXTRA_BUNDLE_MODULE_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_svar_cbt_fragment, container, false);
        return view;
    }

    private CustomTextView tvDeviceTestingInfo;

    /**
     * Every lookup targets the base layout inflated in onCreateView. assembleViewFromParts must
     * run last because it uses the views found here.
     */
    private void init(View view) {
        tvDeviceTestingInfo = view.findViewById(R.id.tvDeviceTestingInfo);
        // Stays hidden until a testing-question upload succeeds and
        // setupViewForDeviceTestingInformation fills it.
        tvDeviceTestingInfo.setVisibility(View.GONE);
        questionTextView = view.findViewById(R.id.ctv_txt_question);
        mModuleInfoView = view.findViewById(R.id.infoView_base_amcat);

        mModuleInfoView.configureTextPadding(0, 0,
                getResources().getDimensionPixelSize(R.dimen.shl_app_margin_from_parent), 0);

        fl_answer_conatiner = view.findViewById(R.id.fl_answer_container);
        submitAnswerView = view.findViewById(R.id.btn_submit);
        fl_submitBtn_container = view.findViewById(R.id.fl_submitBtn_container);
        // Registers this fragment as the Next listener, which routes taps to onNextClickListener.
        submitAnswerView.buildNextButton(this);
        assembleViewFromParts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    public void assembleViewFromParts() {
        // The handler must exist before section playback starts below, because playback posts its
        // completion messages to it.
        initialiseSvarHandler();
        mModuleInfoView.setInfoText(mQuestion.getDirections());

        //first check if the section contains a section or direct question
        if (mQuestion.getPreQuestionMessage() != null && !mQuestion.getPreQuestionMessage().isEmpty()) {
            // A non-empty pre-question message means a section phase comes before the question.
            // The info view stays hidden until Next reveals it.
            mModuleInfoView.setVisibility(View.GONE);
            setSectionViewType();
        } else {
            mModuleInfoView.setVisibility(View.VISIBLE);
            setQuestionView();
            // Set after setQuestionView so the next Next goes straight to the testing or subclass
            // path.
            isQuestion = true;
        }

    }

    /**
     * Shows the header as item 1 of 1 with the timer visible and no state listener. It puts the
     * HTML message in the question text and a player in the answer area, and keeps Next disabled
     * until the section audio ends.
     */
    private void setSectionViewType() {
        setupViewForSingleTab(mQuestion.getQuestionSectionTitle(), null, "1", "1",
                false, false);
        AMLog.d(TAG + "section view type");
        questionTextView.setText(Html.fromHtml(mQuestion.getPreQuestionMessage()));
        recordPlayView = getAudioPlayerView();
        submitAnswerView.setButtonState(AnswerSubmitButtonView.DISABLED, findString("action_next", R.string.action_next));
        setAnswerViewContainer(recordPlayView);

        // If the headphone check returns false, no section playback starts from this method.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity())) {
            handleAudioFocusPlayBack();
        }
    }

    /**
     * Picks one of three outcomes in order: leave the section phase, finish a testing question
     * with its stored recording, or defer to the subclass.
     */
    public void onNextClickListener() {
        // Cancels the 30-second auto-click so it cannot fire a second Next after a manual tap or
        // during the question phase.
        if (autoStartHandler != null) {
            autoStartHandler.removeCallbacksAndMessages(null);
        }
        if (!isQuestion) {
            isQuestion = true;
            // Stops the section audio before the view is dropped so it does not keep playing under
            // the question.
            recordPlayView.stopMediaPlayer();
            recordPlayView = null;
            mModuleInfoView.setVisibility(View.VISIBLE);
            setQuestionView();
        } else if (mQuestion.isTestingQuestion()) {
            // Passes the recording stored by recordNow with true, because a silent sample goes to
            // the record-again dialog instead of being uploaded.
            handleRecordComplete(sampleQuestionRecording, true);
        } else {
            onQuestionNextClickListener();
        }
    }

    protected abstract void onQuestionNextClickListener();

    /**
     * Requests focus only when the activity does not already hold it. On refusal it shows an error
     * dialog whose button only closes it, which leaves the section unplayed with Next disabled.
     */
    private void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
        if (!getQuestionActivity().isHasAudioFocus()) {
            boolean isSuccess = getQuestionActivity().initialiseAudioManager(this);
            if (isSuccess) {
                startSectionPlay();
            } else {
                alertDialog = TestUtil.showAlertDialog(getQuestionActivity(),
                        findString("error_dialog_title", R.string.error_dialog_title),
                        findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
            }
        } else {

            startSectionPlay();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AMLog.d("AudioFocusChange:" + focusChange);
        // each loss case falls through to the milder ones below it
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS");
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS_TRANSIENT");
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Because the flag is checked first, repeated loss callbacks report only once
                // until a gain resets it.
                if (null != getQuestionActivity() && getQuestionActivity().hasAudioFocus) {
                    getQuestionActivity().setHasAudioFocus(false);
                    handleFocusLost();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                AMLog.d(" Audio Focus Gained ");
                if (null != getQuestionActivity() && !getQuestionActivity().hasAudioFocus) {
                    getQuestionActivity().setHasAudioFocus(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                break;
        }
    }

    private void handleFocusLost() {
        Intent intent = new Intent("ACTION_LOST_AUDIO_FOCUS");
        getQuestionActivity().onActionPerformed(intent);
    }


    /**
     * Keeps exactly one child in the answer area, replacing whatever was there.
     */
    public void setAnswerViewContainer(View v) {
        fl_answer_conatiner.removeAllViews();
        fl_answer_conatiner.addView(v);
    }

    public abstract void setQuestionView();

    public QuestionActivity getQuestionActivity() {
        return mQuestionActivity;
    }

    private void initialiseSvarHandler() {
        // Bound to the main looper so playback steps and the error dialog run on the UI thread
        // even when the message comes from a player or recorder callback.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case ACTION_QUESTION_PLAY:
                        setQuestionPlay();
                        break;

                    case ACTION_SECTION_PLAY:
                        startSectionPlay();
                        break;

                    case ACTION_SECTION_WAIT:
                        sectionFileWait();
                        break;

                    // Recording errors arrive here as what -1, with the error text in obj, sent
                    // from onRecordingError.
                    case -1:

                        TestUtil.showErrorDialog(getActivity(), findString("error_dialog_title",
                                R.string.error_dialog_title), (String) msg.obj);
                        // Stops without keeping the recording and disables submit, so a failed
                        // take cannot be sent.
                        recordPlayView.stopRecording(false);
                        getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED);
                        isRecording = false;
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };

    }


    /**
     * Enables Next and arms a one-shot tap after 30000 ms. That tap goes through
     * onNextClickListener just like a manual one.
     */
    private void sectionFileWait() {
        AMLog.d(TAG + "Section file wait executed");
        getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, findString("action_next", R.string.action_next));
        // A Handler built with no arguments uses the current thread's looper, which here is the
        // main thread reached through mHandler or the section setup.
        autoStartHandler = new Handler();
        autoStartHandler.postDelayed(() -> {
            getBtnSubmit().performClick();
        }, 30000);
    }

    /**
     * Plays the file at activeSectionPlayFileIndex and then advances the index. It relies on the
     * index being below the list size, which the section completion listener checks before posting
     * ACTION_SECTION_PLAY. A section with no files (text only) goes straight to the wait for Next.
     */
    private void startSectionPlay() {
        // A null or empty list skips playback and goes to the wait. Otherwise each entry must be a
        // TagData with a saved file path.
        List preQuestionFile = mQuestion.getPreQuestionPlayFile();
        if (preQuestionFile != null && preQuestionFile.size() > 0) {
            recordPlayView.setRecorderFooterText(findString("string_listen_carefully", R.string.string_listen_carefully), true);
            File sectionFile = CommonUtils.getFile(((TagData) preQuestionFile.get(activeSectionPlayFileIndex)).getImageSavedPath());
            recordPlayView.startPlayingAudio(sectionFile, svarSectionAudioCompleteListener);
            // The index is advanced after playback starts so the completion listener compares the
            // list size against the next index.
            activeSectionPlayFileIndex++;
        } else
            sectionFileWait();
    }

    /**
     * Shows the submit area, sets the button for the current case, switches the view to recording
     * mode and starts recording. The record-again dialog button calls it as well.
     */
    protected void setRecorderActive() {
        getFlSubmitBtnContainer().setVisibility(View.VISIBLE);
        // For module 6558 with a minimum speaking time from 1 up to the time-out, submit stays
        // disabled for that many seconds. For example, a minimum of 15 enables it after 15 * 1000
        // = 15000 ms.
        if (mQuestion != null && mModuleInfo != null && mModuleInfo.getModuleId() == 6558
                && mQuestion.getMinSpeakingTime() > 0
                && mQuestion.getMinSpeakingTime() <= mQuestion.getQuestionTimeOut()) {
            getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED);

            getBtnSubmit().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the delayed enable if the fragment has left its activity in the
                    // meantime.
                    if (getActivity() != null)
                        getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, findString("submit_answer", R.string.submit_answer));
                }
            }, mQuestion.getMinSpeakingTime() * 1000);

        } else {
            // Testing questions keep Next disabled until the sample has been uploaded and played
            // back, while other questions can submit at once.
            if (mQuestion != null && mQuestion.isTestingQuestion())
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, findString("action_next", R.string.action_next));
            else
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, findString("submit_answer", R.string.submit_answer));
        }
        recordPlayView.setViewType(0, true);
        // Set before recording starts, so an onPause during start-up stops the recorder instead of
        // pausing the player.
        isRecording = true;
        recordNow();
    }

    /**
     * Shows the try-again text and switches the player to a play button for the uploaded sample.
     * onAudioPlayBackCompleted then sets the Next state.
     */
    private void updateViewForAudioPlay(File file) {
        deviceTestingCallback = this;
        setupViewForDeviceTestingInformation();
        recordPlayView.showViewForPlayButton(file, deviceTestingCallback);

    }

    private void recordNow() {
        // The time-out in seconds is turned into milliseconds (60 gives 60000), and the question
        // sid is passed as text in the second argument.
        recordPlayView.startRecording(mQuestion.getQuestionTimeOut() * 1000, mQuestion.getSid() + "", false, false, new RecordingListener() {

            @Override
            public void onRecordingCompleted(File audioFile, boolean isVoiceDetected) {
                isRecording = false;
                // Testing questions go through the voice check and upload. Other questions go
                // straight to the subclass with the voice flag included.
                if (mQuestion.isTestingQuestion()) {
                    sampleQuestionRecording = audioFile;
                    if (!isVoiceDetected)
                        handleCandidateNotSpeakForSampleQuestion();
                    else
                        startUploadingVideo(audioFile);
                } else
                    handleRecordComplete(audioFile, isVoiceDetected);
            }

            @Override
            public void onRecordingStarted() {
                mHandler.sendEmptyMessage(ACTION_RECORDING_STARTED);
            }

            @Override
            public void onRecordingError(long recordingError, String error) {
                // Recorder errors go through mHandler so the dialog and view changes happen on the
                // main thread.
                Message msg = mHandler.obtainMessage(-1, error);
                mHandler.sendMessage(msg);
            }
        });
    }


    protected abstract void handleRecordComplete(File audioFile, boolean isVoiceDetected);

    protected abstract void setQuestionPlay();

    @Override
    public void onPause() {
        if (recordPlayView != null) {
            if (isRecording)
                recordPlayView.stopRecording(false);
            else
                recordPlayView.pauseAudioPlayer();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is restarted while recording, since a take stopped in onPause is not resumed
        // here.
        if (recordPlayView != null && !isRecording)
            recordPlayView.restartAudioPlayer();
    }

    public RecordPlayView getAudioPlayerView() {
        // The int selects the view mode: 1 here, 2 and 3 in the next two methods. Each is built on
        // the application context rather than the activity.
        return new RecordPlayView(getActivity().getApplication(), 1);
    }

    public RecordPlayView getDualRecorderPlayerView() {
        return new RecordPlayView(getActivity().getApplication(), 2);
    }

    public RecordPlayView getDualAudioPlayerView() {
        if (getActivity() != null)
            return new RecordPlayView(getActivity().getApplication(), 3);
        else {
            // Falls back to the stored activity's application context when the fragment is
            // detached.
            return new RecordPlayView(getQuestionActivity().getApplicationContext(), 3);
        }
    }

    /**
     * Builds one SvarAnswerTextProceedView per option, numbered from 1, with view ids 1 to n
     * matching the shown numbers. Null or empty options give an empty group, and a null listener
     * is rejected by checkForNullObject.
     */
    public AnswerGroup getTextOnlyOptionViews(ArrayList<String> options, AnswerView.AnswerSelectListener listener) {
        checkForNullObject("AnswerView.AnswerSelectListener is null", listener);
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.TestAppThemeRed);
        AnswerGroup answerViewsContainer = new AnswerGroup(context, 1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerViewsContainer.setLayoutParams(layoutParams);
        ArrayList<SvarAnswerTextProceedView> answerViews = new ArrayList<>();


        if (null != options && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                String option = options.get(i);
                SvarAnswerTextProceedView choiceAnswerView = new SvarAnswerTextProceedView(context);
                choiceAnswerView.setLayoutParams(layoutParams);
                choiceAnswerView.setTxtAnswer(option);
                choiceAnswerView.setTxtAnswerNumber(String.valueOf(i + 1));
                choiceAnswerView.setId(i + 1);
                choiceAnswerView.setAnswerSelectListeners(listener);
                answerViewsContainer.addView(choiceAnswerView);
                answerViews.add(choiceAnswerView);
            }

        }
        return answerViewsContainer;
    }

    /**
     * Swaps the activity header from tabs to a single titled item, adds the question-state view
     * with the given numbers, and pins the content container to the top.
     */
    public void setupViewForSingleTab(String title, final QuestionStatesClickListener listener, String questionNumber, String totalNumbers, boolean isHideTimer, boolean showNextButton) {
        getQuestionActivity().getHeaderTabLayout().setVisibility(View.GONE);
        getQuestionActivity().getSingleTabItem().setVisibility(View.VISIBLE);
        getQuestionActivity().getSingleTabItemTextView().setText(title);
        getQuestionActivity().getHeaderTabViewContainer().setVisibility(View.VISIBLE);
        getQuestionActivity().addQuestionStatesView(listener, questionNumber + "", totalNumbers + "", isHideTimer);
        getQuestionActivity().setupFrameLayoutContainer(Gravity.TOP);
    }


    /**
     * Shows a progress dialog, then builds a multipart request sending the file under the field
     * avTesting with wav form fields. It runs the request on a new thread, and the outcome arrives
     * through apiCallBacks.
     */
    private void startUploadingVideo(File file) {

        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(findString("", R.string.loading_message));
            progressDialog.show();
        }

        // The login domain for the upload URL comes from the status JSON stored in preferences.
        TestAppStatus statusObj = TestAppStatus.fromJson(PrefUtil.readString(getQuestionActivity(), "PREF_KEY_TEST_APP_STATUS"));


        String url = new ApiUrl(getQuestionActivity(), statusObj.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD");

        ApiParams params = new ApiParams(1, url);


        params.addParamPair("shouldAnalyze", "");
        params.addParamPair("fieldName", "avTesting");
        params.addParamPair("fileType", "wav");


        if (file != null && file.exists()) {
            HashMap<String, String> fileParams = new HashMap<>();

            fileParams.put("avTesting", file.getAbsolutePath());

            FileRequestParams fileRequestParams = new FileRequestParams(1,
                    new ApiUrl(getQuestionActivity(), statusObj.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"),
                    params.getHeaderMap(), params.getParamMap(), fileParams, "upload testing video.");


            MultipartRequestHandler multipartRequestHandler = new MultipartRequestHandler(getQuestionActivity(),
                    new ApiUrl(getQuestionActivity(), statusObj.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"),
                    fileRequestParams, true, apiCallBacks);


            // Network work runs off the main thread. Exceptions that escape doInBackground are
            // printed to the stack trace and are not passed on to apiCallBacks by this thread.
            Thread thread = new Thread(() -> {
                try {
                    multipartRequestHandler.doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            });
            thread.start();
        }

    }


    /**
     * Each callback posts to the main looper, so dialog and view changes run on the UI thread
     * whichever thread calls it.
     */
    private final ApiCallBacks apiCallBacks = new ApiCallBacks() {
        @Override
        public void onApiError(Exception error) {
            AMLog.d("Exception == " + error.getMessage());

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if ((getActivity() != null) && (progressDialog != null && progressDialog.isShowing())) {
                        progressDialog.dismiss();
                    }
                    // Any failure offers a retry that uploads the same stored sample again.
                    showAlertForInternetNotAvailable();


                }
            });

        }

        @Override
        public void onApiSuccess(ApiResponse response) {
            AMLog.d("Apiresponse == " + response.toString());

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if ((getActivity() != null) && (progressDialog != null && progressDialog.isShowing())) {
                        progressDialog.dismiss();
                    }

                    try {
                        // Success requires isSuccess to be true in the response data. A missing
                        // key reads as false, and data that cannot be parsed is also treated as a
                        // failure.
                        JSONObject jsonObject = new JSONObject(response.getData().toString());
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");

                        if (isSuccess) {
                            // Plays back the stored recording, which is the same file that was
                            // uploaded.
                            updateViewForAudioPlay(sampleQuestionRecording);
                        } else {
                            showAlertForInternetNotAvailable();
                        }
                    } catch (JSONException e) {
                        showAlertForInternetNotAvailable();

                    }
                }
            });

        }
    };

    /**
     * Its one button dismisses the dialog and uploads sampleQuestionRecording again, so each tap
     * starts a new upload with its own progress dialog.
     */
    private void showAlertForInternetNotAvailable() {
        alertDialog = TestUtil.showAlertDialog(getQuestionActivity(),
                findString("string_svar_warning", R.string.string_svar_warning),
                findString("string_svar_audio_upload_failed", R.string.string_svar_audio_upload_failed),
                findString("audio_speaker_test_try_again_CTA", R.string.audio_speaker_test_try_again_CTA), true, false,false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        startUploadingVideo(sampleQuestionRecording);
                    }
                });

    }

    /**
     * The listener given to the constructor exits through handlePauseResumeScreen(true), and the
     * left button records again through setRecorderActive. Outside touch and back press are turned
     * off, so the candidate must pick one of the two.
     */
    private void handleCandidateNotSpeakForSampleQuestion() {

        DialogMetaData data = new DialogMetaData(
                findString("unable_to_hear_message", R.string.unable_to_hear_message),
                findString("string_svar_record_again", R.string.string_svar_record_again),
                findString("string_svar_exit_cta", R.string.string_svar_exit_cta),
                false, true,
                v -> {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        handlePauseResumeScreen(true);
                    }
                });

        data.setLeftButtonClickListener(view -> {
            alertDialog.dismiss();
            setRecorderActive();
        });

        data.setCancelableOutsideTouch(false);
        data.setCancelableBackPress(false);
        data.setTitle(findString("string_svar_cant_hear_you", R.string.string_svar_cant_hear_you));

        alertDialog = TestUtil.showAppAlertDialog(getQuestionActivity(), data);

    }

    /**
     * Called when sample playback ends. Only a successful play enables Next, which then finishes
     * the testing question.
     */
    @Override
    public void onAudioPlayBackCompleted(boolean isSuccess) {
        if (isSuccess)
            getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, findString("action_next", R.string.action_next));
        else {
            getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, findString("action_next", R.string.action_next));
        }
    }

    /**
     * Builds a message from the HTML try-again text plus the lowercased try-later text. The
     * try-later part becomes a link to the exit dialog, and the first occurrence of the next and
     * or strings is made bold.
     */
    private void setupViewForDeviceTestingInformation() {
        Spanned spannedNext = Html.fromHtml(findString("string_svar_device_testing_try_again", R.string.string_svar_device_testing_try_again));
        String laterText = findString("string_try_later", R.string.string_try_later);
        SpannableString spannableMessage = new SpannableString(spannedNext + " " + laterText.toLowerCase());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Drops any input events still pending on the text view before the dialog opens.
                v.cancelPendingInputEvents();
                showLogoutMessage(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setTypeface(Typeface.create(getString(R.string.OpenSansRegular), Typeface.BOLD));
            }
        };

        // The link starts just after the joining space. With a 40-character first part, it covers
        // index 41 to the end.
        spannableMessage.setSpan(clickableSpan, spannedNext.length() + 1, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String nextStr = findString("string_svar_next", R.string.string_svar_next);
        // indexOf returns -1 when the text is absent, and then no bold is applied; only the first
        // match is styled.
        int nextStartIdx = spannableMessage.toString().indexOf(nextStr);
        int nextEndIdx = nextStartIdx + nextStr.length();
        if (nextStartIdx > -1 && nextEndIdx > -1)
            spannableMessage.setSpan(new StyleSpan(Typeface.BOLD), nextStartIdx, nextEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String orStr = findString("string_or", R.string.string_or);
        int orStartIdx = spannableMessage.toString().indexOf(orStr);
        int orEndIdx = orStartIdx + orStr.length();
        if (orStartIdx > -1 && orEndIdx > -1)
            spannableMessage.setSpan(new StyleSpan(Typeface.BOLD), orStartIdx, orEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Uses the activity's resources when the fragment is detached, because a detached
        // fragment's getResources throws.
        tvDeviceTestingInfo.setLinkTextColor(CommonUtils.getColor(getActivity() == null ? getQuestionActivity().getResources() : getResources(), R.color.shl_blue));
        tvDeviceTestingInfo.setText(spannableMessage);
        tvDeviceTestingInfo.setMovementMethod(LinkMovementMethod.getInstance());
        tvDeviceTestingInfo.setHighlightColor(Color.TRANSPARENT);
        tvDeviceTestingInfo.setVisibility(View.VISIBLE);

    }


    /**
     * Shows an exit confirmation. The constructor listener exits through
     * handlePauseResumeScreen(true), and the left button cancels; when isResume is true, it also
     * restarts question playback through setQuestionPlay.
     */
    public void showLogoutMessage(final boolean isResume) {

        DialogMetaData data = new DialogMetaData(
                findString("string_svar_log_out_message", R.string.string_svar_log_out_message),
                findString("action_CANCEL", R.string.action_CANCEL),
                findString("string_svar_exit_cta", R.string.string_svar_exit_cta),
                false, true,
                view -> {
                    alertDialog.dismiss();
                    handlePauseResumeScreen(true);
                });

        data.setLeftButtonClickListener(view -> {
            alertDialog.dismiss();
            if (isResume)
                setQuestionPlay();
        });

        data.setCancelableOutsideTouch(false);
        data.setCancelableBackPress(false);
        data.setTitle(findString("string_svar_exit", R.string.string_svar_exit));
        alertDialog = TestUtil.showAppAlertDialog(getQuestionActivity(), data);
    }

    /**
     * Pauses any playback, then either opens the resume screen or exits the test. The resume route
     * needs a non-SHL app and a false argument, and both callers in this class pass true, so they
     * always exit.
     */
    public void handlePauseResumeScreen(boolean unableToStartCBTTest) {
        if (recordPlayView != null) {
            recordPlayView.pauseAudioPlayer();
        }
        if ((!PrefUtil.isSHLApp(getQuestionActivity())) && !unableToStartCBTTest) {
            getQuestionActivity().startResumeActivity(true, 1);
        } else {
            AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getQuestionActivity());
            TestAppStatus testPatternResponse = TestAppStatus.fromJson(PrefUtil.readString(getQuestionActivity(), "PREF_KEY_TEST_APP_STATUS"));
            // The exit uses the API token and secret key from the stored auth details and the
            // login domain from the stored test status.
            getQuestionActivity().prepareAmcatTestExit(authDetails.getApiToken(), authDetails.getApiSecretKey(), getQuestionActivity().getAmcatId(), testPatternResponse.getLoginDomain(), 100);
        }
    }
}

/*
 * Records microphone audio to a WAV file and plays audio back inside one view, switching its child
 * views between preparing, recording, playback and play or replay button layouts. startRecording
 * starts a thread that opens an 8 kHz mono 16-bit AudioRecord and loops, appending raw PCM to a
 * temp file and turning each chunk into a decibel level that feeds both the live visualizer and
 * the silence check. A stop request, a replacing startRecording, or the TimeProgressView running
 * out all lead to saveReleaseRecording, which halts the recorder, waits for the writer thread,
 * wraps the temp data in a WAV header, deletes the temp file and reports a spoke-or-silent flag to
 * the RecordingListener. Playback uses one MediaPlayer field that is replaced for each track and
 * polled every 20 ms to move the waveform seek bar. The recording thread and the UI side share
 * isRecording, recorder, cAmplitude and amplitudes.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.DeviceTestingCallback;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.renderer.RectAnim;
import com.norrolio.testamcatlib.visualizer.VisualizerViewVideoInterview;
import com.google.android.gms.common.util.ArrayUtils;
import com.masoudss.lib.WaveformSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;

import linc.com.amplituda.Amplituda;

/**
 * Class that handles audio recording, saving raw audio to wave audio, playback of recorded audio. It also has 2 UI states,
 * playback state and recording state; which reacts on the state of audio
 */
public class RecordPlayView extends FrameLayout implements LifecycleObserver {

    /**
     * Bits per sample; with the sample rate and one channel it fixes the WAV byte rate at 16 *
     * 8000 * 1 / 8 = 16000 bytes per second, and it is also passed to the header writer as the
     * sample size.
     */
    private static final int RECORDER_BPP = 16;
    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    /**
     * Folder name handed to AudioRecoderUtil for the temp file and, outside the audio module, for
     * the final WAV path; deleteTempFile rebuilds the temp path from these same constants, so the
     * two places must keep using them.
     */
    private static final String AUDIO_RECORDER_FOLDER = "svarRecordings";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
    /**
     * Sample rate in Hz used for the minimum-buffer query, the AudioRecord and the WAV header; at
     * 16-bit mono one second of audio is 16000 raw bytes.
     */
    private static final int RECORDER_SAMPLE_RATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Created on the recording thread and released either by saveReleaseRecording or by the write
     * loop after a read error; startRecording treats a non-null value as a recording that is still
     * open and stops it first.
     */
    private AudioRecord recorder;

    /**
     * Player for the current track; startMediaPlayer releases any previous one,
     * releasePlayResSwitchView nulls it on completion, and the progress poll in
     * setupMediaPlayingUI ends once this field no longer points at the player it began with.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Set true by the recording thread just before the write loop, and cleared by
     * saveReleaseRecording or by a read error; the loop runs only while it is true. handleViewType
     * also sets it from the view type, so a type 0 view reports true before any recorder exists.
     */
    private boolean isRecording = false;
    /**
     * Thread that opens the recorder and then runs writeAudioDataToFile for the whole recording;
     * saveReleaseRecording joins it before copying the temp data, and the writer sets the field
     * back to null as it finishes.
     */
    private Thread recordingThread = null;
    /**
     * Created in inflateView; cleanUpOnSilence posts the stop work to it at the front of its
     * queue.
     */
    private Handler mHandler;
    private Runnable timerTask;

    private ProgressBar progressBar;
    private CustomTextView tvTime;

    /**
     * viewForPlay and viewForReplay both play sampleQuestionFile, viewForRecord starts a new
     * recording, and viewForSingleReplay plays the file given to setupViewForRePlayButton.
     */
    private LinearLayout viewForPlay, viewForRecord, viewForReplay, viewForSingleReplay;
    private LinearLayout viewForTwoButtons;
    /**
     * Holds the play and replay buttons; every click handler hides it before starting playback or
     * recording.
     */
    private ConstraintLayout containerSampleQuestionView;

    /**
     * -1 until readAttributes fills it; handleViewType may rewrite it, turning 2 into 0, 3 into 1
     * and any other unknown value into 0.
     */
    private int viewType = -1;
    /**
     * Type fixed at construction: a value below 2 locks the runtime type, while 2 or more lets
     * setViewType change it later.
     */
    private int rootViewType;
    /**
     * Countdown shown while thinking or recording; when the recording countdown completes it calls
     * cleanUpOnSilence, which is what ends a recording at its time limit.
     */
    private TimeProgressView timerProgressView;

    private WaveformSeekBar waveFormSeekbar;
    private VisualizerViewVideoInterview visualizerViewVideoInterview;
    private ImageView imageViewThinking;

    /**
     * currentRecordedTrack is the WAV written by the last saved recording and handed to
     * onRecordingCompleted; sampleQuestionFile is the clip the play and replay buttons play during
     * device testing.
     */
    private File currentRecordedTrack, sampleQuestionFile;
    /**
     * Name given to startRecording: used as a full path in the audio module, otherwise turned by
     * AudioRecoderUtil.getFilename into a WAV path in the recordings folder. recordAgain reuses
     * it.
     */
    private String recordedFileName;
    /**
     * Path of the raw PCM file of the running recording, set on the writer thread and read by
     * saveReleaseRecording when it builds the WAV.
     */
    private String tempFilename;
    /**
     * Recording length in milliseconds: the recording UI setups subtract 1000 for the waveform
     * timer and divide by TIME_TICK to get the seconds for TimeProgressView.
     */
    private long timeToRecord;
    /**
     * Minimum AudioRecord buffer in bytes, fetched on the recording thread; it sizes every read
     * and the copy chunk in copyWaveFile, and is passed to onRecordingError.
     */
    private int bufferSize;

    /**
     * isSvar and amcatId are filled from saved preferences in the three-argument constructor and
     * only go into log entries and exception messages; otherwise they stay false and null.
     */
    private boolean isSvar = false;
    private String amcatId;
    /**
     * When true, setupMediaPlayingUI changes only the footer text and leaves the waveform and
     * other views as they are.
     */
    private boolean isConversation = false;
    /**
     * Set by showViewForPlayButton; it hears true when the sample clip finishes playing without a
     * listener, and false when the user chooses to record again.
     */
    private DeviceTestingCallback deviceTestingCallback;
    /**
     * Counts calls to startPlayingAudio; only the constructor that takes a view type sets it back
     * to zero.
     */
    private int playCount;
    /**
     * Decibel level of each recorded chunk: created fresh by the recording UI setup, appended on
     * the recording thread, then sorted, cleared and set to null by handleRecordCallback.
     */
    private ArrayList<Integer> amplitudes;
    /**
     * Drives the live waveform and progress bar during recording; created once the visualizer has
     * a width and cancelled by saveReleaseRecording after the writer is done.
     */
    private CountDownTimer recordingCountDownTimer;
    /**
     * Latest chunk level in decibels, written by the recording thread and sampled by the countdown
     * timer on each tick to add one visualizer bar.
     */
    private int cAmplitude;
    /**
     * Milliseconds per second, used to turn timeToRecord into whole seconds for TimeProgressView.
     */
    private static final long TIME_TICK = 1000;

    //this variable checks if candidate has spoken once in the recording
    private boolean didCandidateSpeakInRecording = true;
    /**
     * Receives onRecordingCompleted and onRecordingError; setting it to null before a stop
     * suppresses the completion callback for that recording. onRecordingStarted goes to the
     * listener passed to startRecording.
     */
    private RecordingListener recordCompleteListener;
    /**
     * Reapplied to the footer on every setRecorderFooterText call, so a change made here shows
     * only at the next footer text update.
     */
    private int recorderFooterVisibility = View.VISIBLE;
    private CustomTextView txtFooterView;
    /**
     * Chooses the output path form and which recording layout is used; set by each startRecording
     * call.
     */
    private boolean isAudioModule;
    /**
     * Set when the WAV copy throws, so saveReleaseRecording skips the completion callback;
     * copyWaveFile has already reported the error.
     */
    private boolean isWaveCopyFailed;

    public RecordPlayView(Context context) {
        this(context, null);
    }

    /**
     * Chains through the attribute constructor with null attributes, which first sets up type 1;
     * the given type then replaces both root and current type, so the root-type lock in
     * handleViewType lets it through.
     */
    public RecordPlayView(Context context, int actTYpe) {
        this(context, null);
        this.rootViewType = actTYpe;
        this.viewType = actTYpe;
        this.playCount = 0;
        setViewType(actTYpe, true);
    }

    public RecordPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the four-argument constructor, this one also reads the saved test-app status so later
     * log entries carry the login kind and id; if nothing is saved, both keep their defaults.
     */
    public RecordPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
        readAttributes(context, attrs);
        // The type read from attributes becomes the root type, which decides whether later
        // setViewType calls may change it.
        rootViewType = viewType;
        setViewType(rootViewType, true);
        SharedPreferences sharedPreferences = context.getSharedPreferences("TEST_AMCAT_PREF", Context.MODE_PRIVATE);
        String jsonTestAppStatus = sharedPreferences.getString("PREF_KEY_TEST_APP_STATUS", null);
        // Recording logs
        if (jsonTestAppStatus != null) {
            TestAppStatus testAppStatus = TestAppStatus.fromJson(jsonTestAppStatus);
            isSvar = testAppStatus.isSvarIdLogin();
           // For a top-level class getEnclosingMethod returns null, so the log records the full
           // class name in place of a method name.
           CommonUtils.saveLogBeforeFetchingUserDetails(context,"Class: " + getClass().getSimpleName(),
                   " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()),"",
                   isSvar,"");
            // The id comes from the svar detail table or the user detail table, depending on how
            // the user logged in.
            if (isSvar) {
                amcatId = (UserDatabaseHelper.fetchSvarDetailDB(context).getAmcatId());
            } else {
                amcatId = (UserDatabaseHelper.fetchUserDetailDB(context).getAmcatId());
            }
        }

    }

    /**
     * Same setup as the three-argument constructor but without reading saved preferences, so
     * isSvar stays false and amcatId null.
     */
    public RecordPlayView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflateView(context);
        readAttributes(context, attrs);
        rootViewType = viewType;
        setViewType(rootViewType, true);
    }

    /**
     * Must run before any child view is touched: it looks up every view field, hides the progress,
     * timer, visualizer and thinking views, and wires the play, replay and record-again buttons.
     */
    private void inflateView(Context context) {
        inflate(context, R.layout.view_record_player, this);
        waveFormSeekbar = this.findViewById(R.id.waveformSeekBar);
        txtFooterView = findViewById(R.id.txt_record_footer);
        // A Handler built without a looper argument binds to the constructing thread's looper, so
        // the stop work posted by cleanUpOnSilence runs on that thread.
        mHandler = new Handler();
        progressBar = findViewById(R.id.record_progress_bar);
        progressBar.setVisibility(View.GONE);
        tvTime = findViewById(R.id.tv_time);
        tvTime.setVisibility(View.GONE);
        timerProgressView = findViewById(R.id.timerProgressView);
        timerProgressView.setVisibility(View.GONE);
        visualizerViewVideoInterview = findViewById(R.id.visualizer);
        visualizerViewVideoInterview.setVisibility(View.GONE);
        imageViewThinking = (ImageView) findViewById(R.id.imgView_thinking);
        imageViewThinking.setVisibility(GONE);
        containerSampleQuestionView = findViewById(R.id.containerSampleQuestionView);

        viewForPlay = findViewById(R.id.viewPlayButton);
        // Play and replay both go through playAudio, which plays sampleQuestionFile with no
        // listener, so the device-testing end-of-play layout in startMediaPlayer takes over when
        // the clip ends.
        viewForPlay.setOnClickListener(v -> playAudio());
        viewForRecord = findViewById(R.id.viewRecordAgain);
        viewForRecord.setOnClickListener(v -> recordAgain());
        viewForReplay = findViewById(R.id.viewReplay);
        viewForReplay.setOnClickListener(v -> playAudio());
        viewForSingleReplay = findViewById(R.id.viewSingleRePlayButton);
        viewForTwoButtons = findViewById(R.id.viewDoubleButton);

        // Button labels come from CommonUtils.findString by key, with the bundled string resource
        // passed alongside it.
        CustomTextView tvReplay = findViewById(R.id.tv_svar_replay);
        tvReplay.setText(CommonUtils.findString("video_interview_replay",R.string.video_interview_replay));
        CustomTextView tvRecord = findViewById(R.id.tv_svar_record_again);
        tvRecord.setText(CommonUtils.findString("action_record",R.string.action_record));
        CustomTextView tvPlay = findViewById(R.id.tv_svar_play);
        tvPlay.setText(CommonUtils.findString("string_svar_play",R.string.string_svar_play));
    }

    /**
     * Re-records with the stored length, file name and listener, without silence detection and
     * outside the audio module. The listener is read from the field before the call, so even
     * though startRecording clears the field when a recorder is still open, it then sets the same
     * listener back.
     */
    private void recordAgain() {
        if (deviceTestingCallback != null) deviceTestingCallback.onAudioPlayBackCompleted(false);
        containerSampleQuestionView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        timerProgressView.setVisibility(View.GONE);
        startRecording((int) timeToRecord, recordedFileName, false, false, recordCompleteListener);
    }

    /**
     * Hides the button container and the timer views, then plays the sample clip.
     */
    private void playAudio() {
        containerSampleQuestionView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        timerProgressView.setVisibility(View.GONE);
        startPlayingAudio(sampleQuestionFile, null);
    }

    /**
     * Only viewType is read; with null attributes, as from the context-only constructors, it falls
     * back to 1.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RecordPlayView);
        //default value = 1 (play only)
        viewType = typedArray.getInt(R.styleable.RecordPlayView_viewType, 1);
        typedArray.recycle();
    }

    /**
     * Maps the type onto isRecording: 0 sets it, 1 clears it, 2 and 3 are rewritten to 0 and 1 and
     * handled again, and any other value becomes 0. Example: root 2 with viewType 3 turns viewType
     * into 1 and clears the flag, so getViewType then returns 1. With root 1, setViewType(0, true)
     * stores 0 but only logs and leaves isRecording unchanged.
     */
    private void handleViewType() {
        //a single root viewType (below dual) can't be changed at runtime
        if (rootViewType < 2 && rootViewType != viewType) {
            AMLog.d("ViewType change not permissible. Set viewType to dual to allow runtime changes");
            return;
        }
        switch (viewType) {
            case 0:
                isRecording = true;
                break;
            case 1:
                isRecording = false;
                break;
            case 2:
                viewType = 0;
                handleViewType();
                break;
            case 3:
                viewType = 1;
                handleViewType();
                break;
            default:
                viewType = 0;
                handleViewType();
                break;
        }
    }

    /**
     * timeToRecord is in milliseconds. Any open recording is saved first on the caller's thread,
     * the fields and UI are set up, and a new thread opens the recorder; the method returns right
     * away, and onRecordingStarted and onRecordingError then arrive on that new thread.
     */
    public void startRecording(final int timeToRecord, String recordedFileName, final boolean hasSilenceDetection, boolean isAudioModule, final RecordingListener recordingListener) {
        AMLog.v("recording started");
        CommonUtils.saveLogIntoDB(getContext(),"Starting Audio","Starting Audio time to record " +
                "View Type:- " + viewType + timeToRecord,"info", " Starting Audio time to Record in seconds" + timeToRecord,
                false,"");
        // stop any currently running recording before the new listener and file name are set
        if (recorder != null) {
            // Without silence detection the listener is cleared first, so the recording being
            // replaced sends no completion callback.
            if (!hasSilenceDetection)
                setRecordCompleteListener(null);
            stopCounter();
            // Runs on the caller's thread and waits for the old writer to finish before the new
            // file name and listener are stored.
            saveReleaseRecording(false);
        }
        // These fields must be set before the UI setup, which reads timeToRecord to size both
        // timers.
        setTimeToRecord(timeToRecord);
        setRecordCompleteListener(recordingListener);
        this.recordedFileName = recordedFileName;
        this.isAudioModule = isAudioModule;
        if (isAudioModule) {
            setupAudioInterviewRecordingUI();
        } else {
            setupRecordingUI();
        }

        // The thread stays inside writeAudioDataToFile until isRecording is cleared, so it lives
        // as long as the recording.
        recordingThread = new Thread("RecordPlayView") {
            @Override
            public void run() {
                // set thread priority to audio recording thread
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                // obtain minimum buffer size
                bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
                CommonUtils.saveLogIntoDB(getContext(),"Record buffer size","RecordPlayView","info",
                        "bufferSize: " + bufferSize,isSvar,amcatId);
                // getMinBufferSize returns a negative error code when the format is unsupported,
                // so only a positive size goes on to create the recorder.
                if (bufferSize > 0) {
                    try {
                        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLE_RATE, RECORDER_CHANNELS,
                                RECORDER_AUDIO_ENCODING, bufferSize);
                        CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recorder object initialized." +
                                " Starting Audio time to record " + "View Type:- " + viewType + timeToRecord,"info","" +
                                " Starting Audio time to Record in seconds" + timeToRecord + "Current Time Millis = "
                                + System.currentTimeMillis() / 1000,false,"");
                        // Construction does not throw for every failure; a recorder left
                        // uninitialized is released and reported through handleRecordError instead
                        // of started.
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            recorder.startRecording();
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording Started.","info",
                                    " Current Time Millis = "+ System.currentTimeMillis() / 1000,false,"");
                            // The listener passed in is called on the recording thread, before any
                            // audio has been written.
                            if (recordingListener != null)
                                recordingListener.onRecordingStarted();
                            // Must be true before the write loop, which would otherwise end at
                            // once and write nothing.
                            isRecording = true;
                            writeAudioDataToFile();
                        } else {
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording failed to start. Audio State = "+
                                    (recorder != null ? recorder.getState() : "recorder null"),"info","" +
                                    " Current Time Millis = " + System.currentTimeMillis() / 1000,false,"");
                            recorder.release();
                            recorder = null;
                            handleRecordError(new Exception(("Failed to starting recording")));
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording failed to start. Audio State = "+
                                (recorder != null ? recorder.getState() : "recorder null"),"info","" +
                                "Exception Message == " +e.getMessage()+ "\n Exception == " + e.toString()
                                + " \nException Desc == " + e.getStackTrace() + "Current Time Millis = "
                                + System.currentTimeMillis() / 1000,false,"");
                        AMLog.e(e);
                        Exception exception = new Exception(
                                "Record play view - startrecording thread exeption Exc == , "+e.getMessage() + " time: " + System.currentTimeMillis()  / 1000
                                        + " amcat id - " + amcatId);
                        CommonUtils.crashlyticsRecordException(exception);
                        handleRecordError(e);
                    }
                } else {
                    CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording failed to start. buffer size issue Time == "
                            + System.currentTimeMillis()/1000,"info","",false,"");
                    handleRecordError(new Exception("buffer size issue"));
                }
            }
        };
        // Everything up to here runs on the caller's thread; the recorder exists only once the new
        // thread has created it.
        recordingThread.start();
    }

    /**
     * Logs, records a crash report, and, if a listener is set, passes bufferSize and a localized
     * message to onRecordingError on whichever thread hit the error; with no listener only the
     * logs remain.
     */
    private void handleRecordError(Exception e) {
        CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," Handle record errors","info"
                ,"Exception message == "+e.toString() + " Time == "+System.currentTimeMillis() / 1000,false,"");
        Exception exception = new Exception(
                "Record play view - Handle record errors Exc == , "+e.getMessage() + " time: " + System.currentTimeMillis() / 1000
                        + " amcat id - " + amcatId);
        CommonUtils.crashlyticsRecordException(exception);
        if (recordCompleteListener != null) {
            StringBuffer s = new StringBuffer().append(CommonUtils.findString("error_dialog_message_recording_failed",R.string.error_dialog_message_recording_failed));
            recordCompleteListener.onRecordingError(bufferSize, s.toString());
        }
    }


    /**
     * Generates a track based on the audio data fetched from the recorder
     */
    private void writeAudioDataToFile() {
        CommonUtils.saveLogIntoDB(getContext(),"Writing Audio Data","Writing Audio Data","info"
                ,"Audio Data Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
        // Runs on the recording thread until isRecording goes false. If the temp file cannot be
        // opened, the failure is logged and the method returns without reading any audio.
        FileOutputStream os = null;
        tempFilename = AudioRecoderUtil.getTempFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_TEMP_FILE);
        try {
            // FileOutputStream opens without append, so anything the temp file already held is
            // truncated.
            os = new FileOutputStream(tempFilename);
        } catch (FileNotFoundException e) {
            CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at FileOutputStream"
                    ,"info","Exception message == "+e.toString() + " Time == "+System.currentTimeMillis() / 1000,false,"");
            AMLog.e(e);
            CommonUtils.crashlyticsRecordException(e);
            CommonUtils.crashlyticsRecordLog("temporary write file not found. Reason : " + e.getMessage());
        }

        if (null != os && recorder != null) {
            // isFirstRead stays true only if no chunk held data, which is logged after the loop;
            // nullDataWritten keeps the zero-byte log to one entry per recording.
            boolean isFirstRead = true;
            boolean nullDataWritten = false;
            while (isRecording) {

                // A fresh direct buffer for every read, little-endian so the short view below
                // reads each 16-bit sample low byte first.
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufferSize);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Blocks until data is available and returns the byte count or a negative error
                // code; the buffer position is left at zero, which is why get() below copies from
                // the start.
                int numBytesRead = recorder.read(byteBuffer, bufferSize); // Read the PCM audio data into the buffer
                // The whole buffer of bufferSize bytes is copied; only numBytesRead of it is
                // written.
                byte buffer[] = new byte[byteBuffer.limit()];
                byte[] bytes = new byte[byteBuffer.limit()];
                byteBuffer.get(buffer);

                // get(buffer) moved the position to the end, and the short view starts at the
                // current position, so it must be rewound first.
                byteBuffer.rewind();
                ShortBuffer sBuff = byteBuffer.asShortBuffer();

                // Get the short data as short array to feed in for calculation.
                short[] shortBuffer = new short[sBuff.limit()];
                sBuff.get(shortBuffer);

                // A positive count is measured and written, zero is logged once, and a negative
                // count is an error only while still recording.
                if (numBytesRead >= 0) {
                    if (numBytesRead > 0) {
                        // Two bytes per sample, so a 640-byte read gives 320 samples.
                        int lengthOfShortArray = numBytesRead / 2;
                        //sum of squared samples; stops at the end of the short array
                        double sumLevel = 0;
                        for (int i = 0; i < lengthOfShortArray; i++) {
                            try {
                                // Each product is at most 32768 squared, which still fits an int
                                // before it is added to the double.
                                sumLevel += shortBuffer[i]*shortBuffer[i];
                            } catch (Exception e) {
                                break;
                            }
                        }
                        //mean level converted to decibels
                        cAmplitude = (int)(sumLevel / lengthOfShortArray);
                        // The level is the mean of the squared samples, not its root, against
                        // 32768. Example: a mean square of 3,276,800 gives 20 * log10(100) = 40;
                        // one of 327 gives -40.02, truncated to -40; a full-scale chunk gives
                        // about 90. An all-zero chunk gives log10(0), negative infinity, which the
                        // int cast turns into Integer.MIN_VALUE.
                        cAmplitude = (int) (20.0 * Math.log10(Math.abs(cAmplitude) / 32768.0));

                        // Read into a local because handleRecordCallback can set the field to
                        // null; the null check then drops the level.
                        ArrayList<Integer> amplitudeList = amplitudes;
                        if (amplitudeList != null) {
                            amplitudeList.add(cAmplitude);
                        }
                        try {
                            // Only the bytes actually read go to the file; a write error is logged
                            // and the loop carries on with the next chunk.
                            os.write(buffer, 0, numBytesRead); //write audio data to file
                        } catch (IOException ie) {
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at writing data to file"
                                    ,"info","Exception message == "+ie.toString() + " Time == "+System.currentTimeMillis() / 1000,false,"");
                            AMLog.e(ie);
                        }
                        isFirstRead = false;
                    } else {
                        if (!nullDataWritten) {
                            CommonUtils.saveLogIntoDB(getContext(),"Reading Data Empty","Num bytes read: " + numBytesRead,"info"
                                    ,"Start Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
                        }
                        nullDataWritten = true;
                    }
                } else {
                    // A negative result after saveReleaseRecording has cleared the flag is
                    // ignored; only one seen while still recording is reported and ends the
                    // recording.
                    if (isRecording) {
                        CommonUtils.saveLogIntoDB(getContext(),"Error Reading Data","Error Code: " + numBytesRead,"info"
                                ,"Start Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
                        // The listener hears the error on the recording thread; no completion
                        // callback follows, because saveReleaseRecording then finds the recorder
                        // gone.
                        handleRecordError(new Exception("ERROR_INVALID_OPERATION"));
                        Exception exception = new Exception(
                                "Record play view - Error reading data, "+numBytesRead + " time: " + System.currentTimeMillis() / 1000
                                        + " amcat id - " + amcatId);
                        CommonUtils.crashlyticsRecordException(exception);
                        isRecording = false;
                        // Cleanup skips a recording whose flag is already false, so the recorder
                        // is stopped and released here.
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                            recorder.stop();
                        recorder.release();
                        recorder = null;
                    }
                }
            }

            if (isFirstRead) {
                CommonUtils.saveLogIntoDB(getContext(),"Reading data empty","Writing empty data as no data was present","info"
                        ,"Start Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
            }
            // Loops until a join completes without an exception; because this method runs on
            // recordingThread itself, the join is normally skipped and the loop ends after one
            // pass.
            boolean retry = true;
            while (retry) {
                try {
                    Thread thread = recordingThread;
                    //this method runs on the recording thread, which must not join itself
                    if (thread != null && thread != Thread.currentThread())
                        thread.join();
                    retry = false;
                } catch (Exception e) {
                    CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at Joining wave and recording threads"
                            ,"info","Exception message == "+e.toString() + " Time == "+System.currentTimeMillis() / 1000,false,"");
                    Exception exception = new Exception(
                            "Record play view - error at Joining wave and recording threads Exc == , "+e.getMessage() + " time: " + System.currentTimeMillis() / 1000
                                    + " amcat id - " + amcatId);
                    CommonUtils.crashlyticsRecordException(exception);
                    AMLog.e(e);
                }
            }
            // Cleared so the next startRecording and saveReleaseRecording see no writer left over
            // from this recording.
            recordingThread = null;
            try {
                // The raw file is complete only after this close, which is why
                // saveReleaseRecording must not copy it before this thread ends.
                os.close();
            } catch (Exception e) {
                CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at closing outputstream"
                        ,"info","Exception message == "+e.toString() + " Time == "+System.currentTimeMillis() / 1000,false,"");

                Exception exception = new Exception(
                        "Record play view - error at closing outputstream Exc == , "+e.getMessage() + " time: " + System.currentTimeMillis() / 1000
                                + " amcat id - " + amcatId);
                CommonUtils.crashlyticsRecordException(exception);
                AMLog.d("here" + e.getMessage());
                e.printStackTrace();
                AMLog.e(e);
            }
        }
    }

    /**
     * Free resources, stop and release recorder, then create the wave file from the recorded data
     *
     * @param thresholdBroke - flag that is only logged
     */
    private void saveReleaseRecording(boolean thresholdBroke) {
        CommonUtils.saveLogIntoDB(getContext(),"saveReleaseRecording","Threshold broke == " + thresholdBroke,"info"
                ,"Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
        // Does nothing when no recorder is open or the flag is already clear, so a second stop, or
        // a stop after the writer's own error cleanup, produces no callback.
        if (recorder != null && isRecording) {
            isRecording = false;
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                CommonUtils.saveLogIntoDB(getContext(),"saveReleaseRecording","recorder will stop recording","info",
                        "Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
                recorder.stop();
                // Wait until the writer thread has left its loop and closed the temp file.
                Thread writer = recordingThread;
                if (writer != null && writer != Thread.currentThread()) {
                    try {
                        writer.join();
                    } catch (InterruptedException e) {
                        AMLog.e(e);
                    }
                }
                // The waveform and countdown timers are stopped only after the writer has
                // finished, so they keep running until the temp file is closed.
                recordingCountDownTimer.cancel();
                timerProgressView.stopTimer();
                CommonUtils.saveLogIntoDB(getContext(),"saveReleaseRecording","recorder stopped recording","info",
                        "Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
                recorder.release();
                recorder = null;
            }
            if (getContext() != null) {
                // Uses the same two path forms as getRecordedTrackPath: the given name as a full
                // path in the audio module, otherwise a WAV name in the recordings folder.
                if (isAudioModule)
                    currentRecordedTrack = new File(recordedFileName);
                else
                    currentRecordedTrack = new File(AudioRecoderUtil.getFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_FILE_EXT_WAV, recordedFileName));
                AMLog.v("current audio track : " + currentRecordedTrack);
                // Reset before every copy so a failed copy in an earlier recording does not
                // suppress this recording's callback.
                isWaveCopyFailed = false;
                //copy and create wave
                if (tempFilename != null && currentRecordedTrack != null) {
                    copyWaveFile(tempFilename, currentRecordedTrack);
                }
                //delete temp file
                deleteTempFile();
                // The completion callback runs on mHandler's thread, after the WAV copy and the
                // temp file delete. A failed copy is reported as a recording error instead.
                if (!isWaveCopyFailed)
                    handleRecordCallback(didCandidateSpeakInRecording);
            }
        }
    }

    /**
     * Hands the stop to mHandler and returns before the recording is saved. With
     * hasSilenceDetection false the caller gets no onRecordingCompleted; with true the current
     * listener receives it once the WAV is written.
     */
    public void stopRecording(boolean hasSilenceDetection) {
        AMLog.d("stop recording");
        //For those calls which are not initiated by the lib and calls through the stopRecording()
        if (!hasSilenceDetection) {
            setRecordCompleteListener(null);
        }
        CommonUtils.saveLogIntoDB(getContext(),"Stop Recording","Stop Recording","info",
                "stop time: " + System.currentTimeMillis()  / 1000,isSvar,amcatId);
        cleanUpOnSilence(false);

    }



    /**
     * Rebuilds the temp path from the constants rather than reading tempFilename; delete returns
     * false when the file is missing, which is only logged.
     */
    private void deleteTempFile() {
        //delete temp file
        File file = new File(AudioRecoderUtil.getTempFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_TEMP_FILE));
        boolean isDeleted = file.delete();
        AMLog.v("temp file deleted : " + isDeleted);
    }

    private void handleRecordCallback(boolean didUserSpeakInRecording) {
        // The list is sorted loudest first. The recording counts as silent when any of the ten
        // loudest chunks is below 0 dB, meaning fewer than ten chunks reached about 32768 on this
        // scale. With fewer than ten chunks, every chunk must reach it. An empty list counts as
        // spoken.
        didCandidateSpeakInRecording = true;
        // Sorts the shared list in place, which matters to no one else because the list is cleared
        // and dropped right after.
        Collections.sort(amplitudes, Collections.reverseOrder());
        // Example: levels 50, 42, 3, -12 are all checked and the -12 marks the recording silent;
        // with twelve levels whose only negative value is the smallest, the ten checked are all
        // non-negative and the recording counts as spoken.
        int top10Size = amplitudes.size() > 10 ? 10 : amplitudes.size();
        for (int i=0;i< top10Size;i++)
        {
            if(amplitudes.get(i)<0)
            {
                // The flag is set back to true at the start of each callback.
                didCandidateSpeakInRecording=false;
                break;
            }
        }
        //Clear arraylist
        amplitudes.clear();
        // Set to null so the writer's null check drops any chunk that arrives later; the next
        // recording UI setup creates a new list.
        amplitudes = null;

        // Runs on whichever thread called saveReleaseRecording: mHandler's looper for
        // stopRecording and time-outs, or the caller's own thread when startRecording replaces an
        // open recording.
        if (recordCompleteListener != null) {
            recordCompleteListener.onRecordingCompleted(currentRecordedTrack,didCandidateSpeakInRecording);
        } else {
            AMLog.w("Please implement RecordingCompleteListener as it is NUll, and you won't receive callback");
        }
    }

    /**
     * Create a wave file from a flat PCM file so that it can be played by a media player
     *
     * @param inFilename input raw PCM file
     * @param outFile    output wave file
     */
    private void copyWaveFile(String inFilename, File outFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen;
        long totalDataLen;
        int channels = 1;
        // 16 bits * 8000 samples * 1 channel / 8 = 16000 bytes per second.
        long byteRate = RECORDER_BPP * RECORDER_SAMPLE_RATE * channels / 8;
        // Chunks are bufferSize bytes, the value last fetched by the recording thread.
        byte[] data = new byte[bufferSize];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFile);
            totalAudioLen = in.getChannel().size();
            // The RIFF chunk size counts everything after its own 8-byte header, that is 36 bytes
            // of format and data headers plus the audio. Example: 10 s of audio is 160000 bytes,
            // giving 160036.
            totalDataLen = totalAudioLen + 36;
            CommonUtils.saveLogIntoDB(getContext(),"Copy wave file","File size == "+totalDataLen
                    + " Total audio time == " + totalAudioLen,"info","Time: " + System.currentTimeMillis() / 1000,
                    isSvar,amcatId);
            AMLog.d("File size: " + totalDataLen);

            // The header is written first so the raw samples follow it in the same stream.
            AudioRecoderUtil.WriteWaveFileHeader(out, totalAudioLen, totalDataLen, RECORDER_SAMPLE_RATE, channels, byteRate, RECORDER_BPP);
            while (in.read(data) != -1) {
                out.write(data);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            CommonUtils.saveLogIntoDB(getContext(),"Record Play View","" +
                    " copywavefile ","info","Exception == "+e.toString() + " Time == "+
                    System.currentTimeMillis() / 1000,false,"");
            Exception exception = new Exception(
                    "Record play view - copywavefile exeption Exc == , "+e.getMessage() + " time: " + System.currentTimeMillis() / 1000
                            + " amcat id - " + amcatId);
            CommonUtils.crashlyticsRecordException(exception);
            AMLog.d("here" + e.getMessage());
            e.printStackTrace();
            AMLog.e(e);
            // The flag makes saveReleaseRecording skip onRecordingCompleted; the listener gets
            // onRecordingError from handleRecordError instead.
            isWaveCopyFailed = true;
            handleRecordError(e);
        } finally {
            // The streams are closed again here so they are also closed when an exception stopped
            // the copy part-way.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                AMLog.e(e);
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                AMLog.e(e);
            }
        }
    }

    /**
     * Posting at the front of the queue makes the stop run before other messages already waiting
     * on mHandler's looper; the method returns without waiting, and thresholdBroke only reaches
     * the logs.
     */
    private void cleanUpOnSilence(final boolean thresholdBroke) {
        CommonUtils.saveLogIntoDB(getContext(),"Cleanup on silence","Threshold broke == "+ thresholdBroke,"info",
                "Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
            boolean isResourceDeAllocated = mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," cleanUpOnSilence - into postAtFrontOfQueue ","info"
                            ,"Time == "+System.currentTimeMillis() / 1000,false,"");
                    stopCounter();  //stop counter asynchronously on handlers looper
                    saveReleaseRecording(thresholdBroke);
                }
            });
            AMLog.v("RecordPlayView : resources cleaned  " + isResourceDeAllocated);
    }

    /**
     * Removes timerTask from mHandler and drops the reference; it runs before every save.
     */
    private void stopCounter() {
        CommonUtils.saveLogIntoDB(getContext(),"Stop counter","Into Stop Counter method","info",
                "Time: " + System.currentTimeMillis() / 1000,isSvar,amcatId);
        AMLog.v("Stop CountDown");
        if (mHandler != null) {
            mHandler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }


    /**
     * In milliseconds, as passed to startRecording.
     */
    public long getTimeToRecord() {
        return timeToRecord;
    }

    private void setTimeToRecord(long timeToRecord) {
        this.timeToRecord = timeToRecord;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * With sendEvent false the type is stored without touching isRecording; with true it is
     * applied through handleViewType, subject to the root-type lock.
     */
    public void setViewType(int viewType, boolean sendEvent) {
        this.viewType = viewType;
        if (sendEvent)
            handleViewType();
    }

    /**
     * Start a media player and play a local audio file
     */

    private void startMediaPlayer(File audioFile, final AudioPlayListener onCompletionListener) {
        try {
            // The previous player is released first so only one player is held at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns an already prepared player, or null when the file cannot
            // be opened; a null makes the next call throw the NullPointerException caught below,
            // which reaches the listener's onAudioError.
            mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(audioFile));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AMLog.d("media playback completed");
                    // Releasing nulls the field, which also ends the progress poll in
                    // setupMediaPlayingUI.
                    releasePlayResSwitchView();
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion(mediaPlayer);
                    else if (sampleQuestionFile != null) {
                        setRecorderFooterText(CommonUtils.findString("string_svar_play_recording",R.string.string_svar_play_recording), false);
                        setupViewForPlayButton();
                        viewForTwoButtons.setVisibility(VISIBLE);
                        viewForPlay.setVisibility(GONE);
                        if (deviceTestingCallback != null)
                            deviceTestingCallback.onAudioPlayBackCompleted(true);
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setupMediaPlayingUI();
                    mp.start();
                }
            });
            // The player from MediaPlayer.create is already prepared, so playback starts here.
            setupMediaPlayingUI();
            mediaPlayer.start();
        } catch (NullPointerException nullPointerException) {
            AMLog.e(nullPointerException);
            if (onCompletionListener != null) {
                onCompletionListener.onAudioError(nullPointerException);
            }
        }
    }

    /**
     * Each call counts one play and starts the player. The waveform bars come from Amplituda's
     * amplitude list for the same file, turned into an int array; the lambda's amplitudes is that
     * list, not the recording field.
     */
    public void startPlayingAudio(File audioFile, AudioPlayListener onCompletionListener) {
        playCount++;
        new Amplituda(getContext()).fromFile(audioFile).amplitudesAsList(amplitudes ->
                waveFormSeekbar.setSample(ArrayUtils.toPrimitiveArray(amplitudes)));

        startMediaPlayer(audioFile, onCompletionListener);
    }

    /**
     * Streams from a URL: preparation is asynchronous and onPrepared starts playback. Unlike local
     * playback it counts no play, draws no waveform and changes no view when playback starts.
     */
    public void startStreamingPlayingAudio(String url, final AudioPlayListener onCompletionListener) {
        try {
            AMLog.d("playing started");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // If setDataSource fails, the error is only printed. prepareAsync then throws in
                // the idle state and is caught below, where the player is released and the
                // caller told.
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AMLog.d("media playback completed");
                    releasePlayResSwitchView();
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion(mediaPlayer);
                }
            });
            try {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // Returns at once; playback begins only when onPrepared fires.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                if (onCompletionListener != null) {
                    onCompletionListener.onAudioError(e);
                }
            }
        } catch (NullPointerException nullPointerException) {
            AMLog.e(nullPointerException);
            if (onCompletionListener != null) {
                onCompletionListener.onAudioError(nullPointerException);
            }
        }
    }

    /**
     * Full teardown of the player; afterwards the field is null, so pause, restart and stop calls
     * do nothing until a new track starts.
     */
    private void releasePlayResSwitchView() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A null listener suppresses both the completion and the error callbacks of later recordings.
     */
    public void setRecordCompleteListener(RecordingListener recordCompleteListener) {
        this.recordCompleteListener = recordCompleteListener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void addResources() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void freeResources() {
    }

    public void setPlayClickListener(OnClickListener onClickListener) {
    }

    public void setMicClickListener(OnClickListener onClickListener) {
    }

    /**
     * Stops without resetting or releasing; the stopped player stays in the field.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * indicates whether application is recording, or not == @isRecording
     *
     * @return
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * pauses playback, pause can be only initiated on a playing MediaPlayer.
     * So we check if media is playing, and only then pause it
     *
     * @return - true if audio is paused
     */
    public boolean pauseAudioPlayer() {
        boolean isPaused = false;
        // This returns true only if the player was playing, and the player is then paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPaused = true;
        }
        return isPaused;
    }

    /**
     * Resumes a player that is not playing and sits at least 2 ms before its end. Example: with a
     * 5000 ms track, position 4999 returns false because 4999 is not below 4999, while a pause at
     * 2000 starts again and returns true.
     */
    public boolean restartAudioPlayer() {
        AMLog.d("try to restart media player");
        if (mediaPlayer != null) {
            AMLog.d("media player restart condition : " +
                    "current position: " + mediaPlayer.getCurrentPosition() +
                    "total duration: " + mediaPlayer.getDuration() +
                    "(mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration()-1))"
                    + (mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 1)));

            if (!mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 1)) {
                mediaPlayer.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Get path of recorded track
     * This will return null if no recording file name has been set.
     *
     * @return - String recordedTrackPath
     */
    public String getRecordedTrackPath() {
        // Uses the same two path forms as saveReleaseRecording, so once the recording is saved it
        // points at the WAV that recording wrote.
        if (recordedFileName != null)
            return isAudioModule ? recordedFileName : AudioRecoderUtil.getFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_FILE_EXT_WAV, recordedFileName);
        else
            return null;
    }

    /**
     * Handler for thinking screen visibility
     *
     * @param isVisible
     */
    public void handleThinkingViewVisibility(boolean isVisible, int timeTothink) {
        // Only true changes the views; false leaves the current layout as it is.
        if (isVisible) {
            setupPreparingUI(timeTothink);
        }
    }

    /**
     * The text is parsed as HTML, and the footer visibility is reapplied from
     * recorderFooterVisibility on every call.
     */
    public void setRecorderFooterText(String footerText, boolean shouldChild) {
        txtFooterView.setVisibility(recorderFooterVisibility);
        txtFooterView.setTextHtml(Html.fromHtml(footerText));
    }

    public void setRecorderFooterVisibility(int visibility) {
        recorderFooterVisibility = visibility;
    }

    /**
     * Clears the bottom constraint of the record view so it is no longer pinned to the layout's
     * bottom, gives it and the button container fixed heights from resources, then restyles the
     * overlay.
     */
    public void setPlayerConstraintsTop() {
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout constraintLayout = findViewById(R.id.record_constraint_layout);
        constraintSet.clone(constraintLayout);
        constraintSet.clear(R.id.recordViewNew, ConstraintSet.BOTTOM);
        constraintSet.applyTo(constraintLayout);

        LinearLayout recordView = findViewById(R.id.recordViewNew);
        ViewGroup.LayoutParams layoutParams = recordView.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.audio_view_height);
        recordView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams containerLayoutParams = containerSampleQuestionView.getLayoutParams();
        containerLayoutParams.height = (int) getResources().getDimension(R.dimen.replay_audio_view_height);
        containerSampleQuestionView.setLayoutParams(containerLayoutParams);
        setOverlayView();
    }

    /**
     * Turns the waveform card white and lays a 60% opaque overlay drawable over it with side and
     * bottom margins, then sets the overlay container height.
     */
    private void setOverlayView() {
        CardView cardView = findViewById(R.id.wave_form_card);
        cardView.setCardBackgroundColor(getResources().getColor(R.color.white_full));
        ImageView overlayView = findViewById(R.id.overlay_image);
        overlayView.setBackground(getResources().getDrawable(R.drawable.background_audio_overlay));
        overlayView.setAlpha(0.6f);
        FrameLayout.LayoutParams overLayParams = new FrameLayout.LayoutParams(overlayView.getLayoutParams());
        overLayParams.setMargins((int) getResources().getDimension(R.dimen.audio_overlay_margin), 0, (int) getResources().getDimension(R.dimen.audio_overlay_margin), (int) getResources().getDimension(R.dimen.audio_overlay_margin_bottom));

        overlayView.setLayoutParams(overLayParams);

        CardView overLayContainer = findViewById(R.id.overlay_container);

        ViewGroup.LayoutParams layoutParams = overLayContainer.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.replay_audio_overlay_view_height);
        overLayContainer.setLayoutParams(layoutParams);
    }

    /**
     * Fills the bar to its maximum.
     */
    public void resetProgress() {
        progressBar.setProgress(progressBar.getMax());
    }

    /**
     * thinkingTime is in seconds: the bar's maximum is in seconds while the countdown runs in
     * milliseconds, ticking once a second.
     */
    public void setupPreparingUI(int thinkingTime) {
        waveFormSeekbar.setVisibility(View.GONE);
        visualizerViewVideoInterview.setVisibility(GONE);
        imageViewThinking.setVisibility(VISIBLE);
        tvTime.setVisibility(VISIBLE);
        tvTime.setText(CommonUtils.findString("msg_prepare",R.string.msg_prepare));
        progressBar.setVisibility(VISIBLE);
        timerProgressView.setVisibility(VISIBLE);
        progressBar.setMax(thinkingTime);
        timerProgressView.buildTimeProgressView(thinkingTime, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                // Completion only clears the timer; unlike the recording setups it stops nothing.
                timerProgressView.shedTimer();
            }
        });

        timerProgressView.setFontStyle(R.style.SHLTextViewMini);
        timerProgressView.startTimer();
        CountDownTimer timer = new CountDownTimer(thinkingTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 30 s and 27400 ms left, 27400 / 1000 is 27 in long division, so
                // progress is 3 seconds.
                int current = (int) (thinkingTime - millisUntilFinished / 1000);
                progressBar.setProgress(current);
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

    }

    /**
     * Shows the conversation picture in the thinking image and hides both waveform views.
     */
    public void setupPassageUI() {
        waveFormSeekbar.setVisibility(View.GONE);
        visualizerViewVideoInterview.setVisibility(GONE);
        imageViewThinking.setVisibility(VISIBLE);
        imageViewThinking.setImageResource(R.drawable.shl_svar_conversation);
    }

    /**
     * The bar's maximum is the track length in milliseconds. The poll below sets progress to the
     * current position every 20 ms; when the field is null or released the call throws and the
     * exception is swallowed, and the chain goes on only while the field still holds the same
     * player, so releasing or replacing it ends the poll.
     */
    public void setupMediaPlayingUI() {
        setRecorderFooterText(CommonUtils.findString("string_listen_carefully",R.string.string_listen_carefully),false);
        if (isConversation)
            return;

        waveFormSeekbar.setVisibility(View.VISIBLE);
        visualizerViewVideoInterview.setVisibility(GONE);
        imageViewThinking.setVisibility(View.GONE);
        waveFormSeekbar.setMaxProgress(mediaPlayer.getDuration());
        final MediaPlayer player = mediaPlayer;
        // new Handler() binds to the current thread's looper, so the poll runs on the thread that
        // called this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    waveFormSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                } catch (Exception e) {
                }
                if (mediaPlayer == player)
                    new Handler().postDelayed(this, 20);
            }
        }, 20);
    }

    /**
     * Runs on the caller's thread before the recording thread starts. It resets the level list and
     * visualizer, shows the live visualizer and starts two timers: a waveform timer one second
     * shorter than the recording, and the TimeProgressView countdown whose completion stops the
     * recording.
     */
    private void setupRecordingUI() {
        setRecorderFooterText(CommonUtils.findString("string_speak_now",R.string.string_speak_now),false);
        amplitudes = new ArrayList<>();
        visualizerViewVideoInterview.clear();
        waveFormSeekbar.setVisibility(View.GONE);
        imageViewThinking.setVisibility(View.GONE);
        visualizerViewVideoInterview.setVisibility(View.VISIBLE);
        final long timeForWaveForm = timeToRecord - 1000;
        progressBar.setMax((int) timeForWaveForm);
        // Posting waits until the visualizer has been laid out, so getWidth returns its real
        // width.
        visualizerViewVideoInterview.post(new Runnable() {
            @Override
            public void run() {
                int svfWidth = visualizerViewVideoInterview.getWidth();
                int barsForTick = 4;
                int barWidth = CommonUtils.getDimensionsInPx(barsForTick);
                final int totalBars = svfWidth / barWidth;
                // Example: a 1000 px wide visualizer with 12 px bars gives 83 bars; with
                // timeToRecord 30000 the timer runs 29000 ms and ticks every 29000 / 83 = 349 ms,
                // adding one bar of the latest cAmplitude per tick so the bars roughly fill the
                // width.
                long interval = timeForWaveForm / totalBars;
                recordingCountDownTimer = new CountDownTimer(timeForWaveForm, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        millisUntilFinished = (long) Math.ceil((double) millisUntilFinished);
                        // Progress is elapsed milliseconds against the maximum set from
                        // timeForWaveForm.
                        progressBar.setProgress((int) (timeForWaveForm - millisUntilFinished));
                        visualizerViewVideoInterview.addAmplitude(cAmplitude);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setProgress((int) timeForWaveForm);
                    }
                };
                recordingCountDownTimer.start();
            }
        });
        tvTime.setVisibility(VISIBLE);
        tvTime.setText(CommonUtils.findString("string_svar_remaining_time", R.string.string_svar_remaining_time));
        progressBar.setVisibility(VISIBLE);
        timerProgressView.setVisibility(VISIBLE);
        timerProgressView.shedTimer();
        // Whole seconds, so 30000 ms gives 30. Completion stops the recording through
        // cleanUpOnSilence with the listener kept, so onRecordingCompleted follows once the WAV is
        // written.
        timerProgressView.buildTimeProgressView((int) (timeToRecord / TIME_TICK), new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                timerProgressView.shedTimer();
                cleanUpOnSilence(false);
            }
        });
        timerProgressView.setFontStyle(R.style.SHLTextViewMini);
        timerProgressView.startTimer();
    }


    /**
     * When true, playback keeps the current layout and only the footer text changes.
     */
    public void isConversation(boolean isConversation) {
        this.isConversation = isConversation;
    }

    /**
     * Entry point for device testing: stores the clip and callback that the play and record-again
     * buttons use, then shows the button container.
     */
    public void showViewForPlayButton(File sampleAudioFile, DeviceTestingCallback deviceTestingCallback) {
        setRecorderFooterText(CommonUtils.findString("string_svar_play_recording",R.string.string_svar_play_recording), false);
        this.deviceTestingCallback = deviceTestingCallback;
        this.sampleQuestionFile = sampleAudioFile;
        setupViewForPlayButton();
    }

    /**
     * Shows the button container and hides the time label and both timers.
     */
    private void setupViewForPlayButton() {
        containerSampleQuestionView.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        timerProgressView.setVisibility(View.GONE);
    }

    /**
     * Shows only the single replay button; each call replaces its click handler, which hides the
     * button and plays replyFile with the given listener, adding to playCount.
     */
    public void setupViewForRePlayButton(File replyFile, AudioPlayListener audioPlayListener) {
        containerSampleQuestionView.setVisibility(View.VISIBLE);
        viewForPlay.setVisibility(GONE);
        tvTime.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        timerProgressView.setVisibility(GONE);
        viewForTwoButtons.setVisibility(GONE);
        viewForSingleReplay.setVisibility(VISIBLE);
        viewForSingleReplay.setOnClickListener((view) -> {
            containerSampleQuestionView.setVisibility(View.GONE);
            viewForSingleReplay.setVisibility(GONE);
            startPlayingAudio(replyFile, audioPlayListener);
        });

    }

    /**
     * Audio-module form of setupRecordingUI: it makes the card transparent, places the visualizer
     * at the bottom with a fixed height and red progress colour, keeps the waveform seek bar
     * visible, and runs the same waveform timer and TimeProgressView countdown. It sets no footer
     * text and leaves the time label and progress bar visibility unchanged.
     */
    private void setupAudioInterviewRecordingUI() {
        CardView cardView = findViewById(R.id.wave_form_card);
        cardView.setCardBackgroundColor(getResources().getColor(R.color.transparent_full));
        cardView.setContentPadding(0, 0, 0, 0);
        cardView.setCardElevation(0);
        LinearLayout recordLayout = findViewById(R.id.recordViewNew);
        recordLayout.setBackgroundColor(getResources().getColor(R.color.transparent_full));
        LinearLayout.LayoutParams visualizerLayoutParams = new LinearLayout.LayoutParams(visualizerViewVideoInterview.getLayoutParams());
        visualizerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.audio_overlay_margin), 0, (int) getResources().getDimension(R.dimen.audio_overlay_margin), 0);
        visualizerLayoutParams.height = (int) getResources().getDimension(R.dimen.height_30);

        visualizerViewVideoInterview.setLayoutParams(visualizerLayoutParams);
        LinearLayout waveFormContainer = findViewById(R.id.waveFormContainer);
        waveFormContainer.setGravity(Gravity.BOTTOM);
        amplitudes = new ArrayList<>();
        visualizerViewVideoInterview.clear();
        waveFormSeekbar.setVisibility(View.VISIBLE);
        visualizerViewVideoInterview.setWaveProgressColor(getContext(), R.color.shl_vi_red);
        imageViewThinking.setVisibility(View.GONE);
        visualizerViewVideoInterview.setVisibility(View.VISIBLE);
        // Same timing as setupRecordingUI: one second less than the recording, split into as many
        // ticks as bars fit the visualizer width.
        final long timeForWaveForm = timeToRecord - 1000;
        progressBar.setMax((int) timeForWaveForm);
        visualizerViewVideoInterview.post(new Runnable() {
            @Override
            public void run() {
                int svfWidth = visualizerViewVideoInterview.getWidth();
                int barsForTick = 4;
                int barWidth = CommonUtils.getDimensionsInPx(barsForTick);
                final int totalBars = svfWidth / barWidth;
                long interval = timeForWaveForm / totalBars;
                recordingCountDownTimer = new CountDownTimer(timeForWaveForm, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        millisUntilFinished = (long) Math.ceil((double) millisUntilFinished);
                        progressBar.setProgress((int) (timeForWaveForm - millisUntilFinished));
                        visualizerViewVideoInterview.addAmplitude(cAmplitude);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setProgress((int) timeForWaveForm);
                    }
                };
                recordingCountDownTimer.start();
            }
        });
        timerProgressView.shedTimer();
        timerProgressView.buildTimeProgressView((int) (timeToRecord / TIME_TICK), new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                timerProgressView.shedTimer();
                // As in setupRecordingUI, the countdown ending stops the recording with the
                // listener kept, so the completion callback follows.
                cleanUpOnSilence(false);
            }
        });
        timerProgressView.startTimer();
    }

    /**
     * Number of startPlayingAudio calls since the view was built, or since the view-type
     * constructor reset it.
     */
    public int getPlayCount() {
        return playCount;
    }

    public RectAnim getPlayerView() {
        return null;
    }
}

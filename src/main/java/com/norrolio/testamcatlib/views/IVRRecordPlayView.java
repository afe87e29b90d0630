/*
 * A FrameLayout that either records microphone audio into a WAV file or plays audio back, showing
 * a recording container or a RectAnim player view. startRecording starts a background thread that
 * opens an AudioRecord at 8 kHz, mono, 16-bit PCM, streams raw bytes into a temp file and hands
 * each chunk's samples to a waveform thread, which is given this view as its SilenceDetector.
 * onSilenceDetected starts a one-second timer on the main Handler that counts silent and total
 * seconds and counts down a progress bar. When a limit is reached, cleanUpOnSilence stops the
 * timer, ends the read loop, wraps the temp data in a WAV header and reports to the
 * RecordingListener. Playback uses MediaPlayer for a local file or a streamed URL. The fields
 * isRecording, recorder, recordingThread and waveFormThread are shared between the recording
 * thread and the main thread.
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
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.callbacks.SilenceDetector;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.dotProgressBar.DilatingDotsProgressBar;
import com.norrolio.testamcatlib.views.renderer.RectAnim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Acts as the SilenceDetector for its own WaveformView, so silence callbacks come back into this
 * class and drive the countdown timer.
 */
public class IVRRecordPlayView extends FrameLayout implements SilenceDetector, LifecycleObserver {
    // THE VIEW TYPE DIFFERENT STATE CONSTANTS
    private static final int VIEW_TYPE_RECORDING = 0;
    /**
     * Types 0 and 1 are fixed once they are the root type. Dual (2) allows runtime switching and
     * is first shown as recording. Simple (3) is shown as listening.
     */
    private static final int VIEW_TYPE_LISTENING = 1;
    private static final int VIEW_TYPE_DUAL = 2;
    private static final int VIEW_TYPE_SIMPLE = 3;

    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    private static final String AUDIO_RECORDER_FOLDER = "svarRecordings";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

    /**
     * With 16 bits per sample, 8000 samples per second and one channel, copyWaveFile derives a
     * byte rate of 16 * 8000 * 1 / 8 = 16000 bytes per second.
     */
    private static final int RECORDER_BPP = 16;
    private static final int RECORDER_SAMPLE_RATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Each timer tick is one second, so the counters below are counts of whole seconds.
     */
    private static final long TIME_TICK = 1000;

    //AUDIO RECORDING SPECIFIC FIELDS
    private AudioRecord recorder;
    /**
     * Set on the recording thread from getMinBufferSize. It is the read chunk size, the copy
     * buffer size in copyWaveFile and the value passed to onRecordingError, where it can be a
     * negative error code.
     */
    private int bufferSize;
    /**
     * Loop condition of the read loop in writeAudioDataToFile, and also the switch that picks the
     * mic or the play listener for the overlay.
     */
    private boolean isRecording;
    private WaveformView.WaveFormThread waveFormThread;
    /**
     * Set true by cleanUpOnSilence so that later silence callbacks are ignored until
     * startRecording resets it.
     */
    private boolean isCleanedUp;
    /**
     * Kept in milliseconds; timeToRecord / 1000 is the tick limit, e.g. 30000 gives 30 ticks.
     */
    private long timeToRecord;//in milli second

    /**
     * Base name of the WAV output; the full path is rebuilt through AudioRecoderUtil.getFilename
     * whenever it is needed.
     */
    private String recordedFileName;
    private File currentRecordedTrack;

    /*
    * Fields for call back
    * */
    private RecordingListener recordCompleteListener;
    private CustomTextView txtFooterView;
    /**
     * Silence Detection Specific Fields
     */
    private boolean isSilence;
    /**
     * startRecording sets this to the same seconds value as the total limit.
     */
    private int silenceTimeout;//in seconds
    /**
     * Consecutive silent seconds; any non-silent tick resets it to zero.
     */
    private int timesSilenceElapsed;
    /**
     * Total ticks since the timer started, whether silent or not.
     */
    private int timesNoiseElapsed;
    /**
     * Created in inflateView with no Looper argument, so it is bound to the thread that builds the
     * view. Timer ticks and cleanup run there.
     */
    private Handler mHandler;
    private ProgressBar progressBar;

    /**
     * Null means no timer is running; onSilenceDetected creates and posts one on the first
     * callback after a start.
     */
    private Runnable timerTask = null;

    /**
     * The thread that runs the read loop. saveReleaseRecording joins it so the temp file is closed
     * before it is copied.
     */
    private Thread recordingThread;

    private boolean hasSilenceDetection;

    /**
     * Set by writeAudioDataToFile; saveReleaseRecording copies it into the WAV file only when it
     * is not null.
     */
    private String tempFilename;

    private MediaPlayer mediaPlayer;

    //view fields

    private RectAnim playerView;
    private WaveformView recorderView;
    private View recordingContainer;
    private View recorderOverlay;
    private OnClickListener playClickListener;
    private OnClickListener micClickListener;
    /**
     * Fixed at construction; handleViewType compares against it to decide whether runtime changes
     * are allowed.
     */
    private int rootViewType = -1;//used as an initial state and also to retrieve original state

    private int viewType = -1;

    /**
     * Read from the stored app status in the three-argument constructor and passed to the log
     * calls along with amcatId.
     */
    private boolean isSvar = false;

    private String amcatId;

    public IVRRecordPlayView(Context context) {
        this(context, null);
    }

    /**
     * this(context, null) already builds the view with the default listening type. Root and
     * current type are then replaced with the given value and applied again.
     */
    public IVRRecordPlayView(Context context, int viewType) {
        this(context, null);
        rootViewType = viewType;
        this.viewType = rootViewType;
        setViewType(rootViewType, true);
    }

    public IVRRecordPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before setViewType, because handleViewType changes the
     * visibility of the inflated children.
     */
    public IVRRecordPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
        readAttributes(context, attrs);
        rootViewType = viewType;
        setViewType(rootViewType, true);
        // The app status JSON is read only when it exists. Without it, isSvar stays false and
        // amcatId stays null for logging.
        SharedPreferences statusPref = context.getSharedPreferences("TEST_AMCAT_PREF", Context.MODE_PRIVATE);
        String status = statusPref.getString("PREF_KEY_TEST_APP_STATUS", null);
        if (status != null) {
            TestAppStatus testAppStatus = TestAppStatus.fromJson(status);
            isSvar = testAppStatus.isSvarIdLogin();
            CommonUtils.saveLogBeforeFetchingUserDetails(context, "Class: " + getClass().getSimpleName(),
                    " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() :
                            getClass().getEnclosingMethod().getName()), "", isSvar, "");
            // Takes the id from the SVAR detail table or the user detail table, depending on the
            // login kind stored in the status.
            amcatId = isSvar ? UserDatabaseHelper.fetchSvarDetailDB(context).getAmcatId() :
                    UserDatabaseHelper.fetchUserDetailDB(context).getAmcatId();
        }
    }

    /**
     * This constructor does not read the shared preferences, so logging here uses isSvar false and
     * a null amcatId.
     */
    public IVRRecordPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(context);
        readAttributes(context, attrs);
        rootViewType = viewType;
        setViewType(rootViewType, true);

    }

    /**
     * Looks up every child view used by the other methods, so it must run before any of them.
     */
    private void inflateView(Context mContext) {
        inflate(mContext, R.layout.ivr_view_record_player, this);
        recordingContainer = findViewById(R.id.fl_record_container);
        playerView = findViewById(R.id.vv_playing_view);
        recorderView = findViewById(R.id.wfv_recording_view);
        txtFooterView = findViewById(R.id.txt_record_footer);
        recorderOverlay = findViewById(R.id.recorder_overlay_view);
        mHandler = new Handler();
        progressBar = findViewById(R.id.progressBar_recorder);
    }


    /**
     * Re-applies the overlay listener at once, so a new listener takes effect without a view type
     * change.
     */
    public void setPlayClickListener(OnClickListener playClickListener) {
        this.playClickListener = playClickListener;
        setOverLayClickListener();
    }

    /**
     * Same as setPlayClickListener; the overlay gets whichever listener matches the current
     * isRecording.
     */
    public void setMicClickListener(OnClickListener micClickListener) {
        this.micClickListener = micClickListener;
        setOverLayClickListener();
    }

    private void readAttributes(Context mContext, AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RecordPlayView);
        // Defaults to listening (1) when the attribute is absent, including when attrs is null.
        viewType = (a.getInt(R.styleable.RecordPlayView_viewType, VIEW_TYPE_LISTENING));
        a.recycle();
    }

    /**
     * Resolves viewType into visible children and sets isRecording to match. Example: with root
     * type 2 (dual), setViewType(1, true) shows the player. With root type 0, the same call only
     * logs and changes nothing on screen.
     */
    private void handleViewType() {

        if (rootViewType < VIEW_TYPE_DUAL && rootViewType != viewType) {
            AMLog.d("ViewType change not permissible. Set viewType to dual to allow runtime changes");
            return;
        }
        switch (viewType) {
            case VIEW_TYPE_RECORDING:
                // isRecording is set before handleRecorderOverlay so that the overlay gets the mic
                // drawable, the recording footer and micClickListener.
                isRecording = true;
                handleRecorderOverlay(isRecording, false);
                recordingContainer.setVisibility(VISIBLE);
                playerView.setVisibility(GONE);
                break;
            case VIEW_TYPE_LISTENING:
                isRecording = false;
                recordingContainer.setVisibility(GONE);
                playerView.setVisibility(VISIBLE);
                handleRecorderOverlay(isRecording, false);
                break;
            // Simple and dual are mapped to 1 or 0 and re-dispatched. The recursion ends after one
            // step, since both targets are handled directly.
            case VIEW_TYPE_SIMPLE:
                viewType = VIEW_TYPE_LISTENING;
                handleViewType();
                break;
            case VIEW_TYPE_DUAL:
                viewType = VIEW_TYPE_RECORDING;
                handleViewType();
                break;
            // Any other value, including the initial -1, is treated as recording.
            default:
                viewType = VIEW_TYPE_RECORDING;
                handleViewType();
                break;
        }
    }

    /**
     * timeToRecord is in milliseconds. Example: 30000 gives timeout 30, so the progress bar starts
     * full at 30 of 30 and the silence limit is also 30 s. The audio work runs on a new thread;
     * this method returns at once.
     */
    public void startRecording(final int timeToRecord, String fileName, final boolean hasSilenceDetection, final RecordingListener recordingCompleteListener) {
        AMLog.v("recording started");
        CommonUtils.saveLogIntoDB(getContext(), "Starting Audio", "Starting Audio time to record View Type:- " + viewType + timeToRecord, "info", " Starting Audio time to Record in seconds" + timeToRecord, false, "");
        // A recorder left from an earlier run is stopped before the new listener is set.
        if (recorder != null) {
            // Without silence detection the old listener is dropped first, so the interrupted
            // recording produces no completion callback. With it, the old listener still gets
            // onRecordingCompleted with false.
            if (!hasSilenceDetection)
                setRecordCompleteListener(null);
            stopCounter();
            saveReleaseRecording(false);
        }
        recorderOverlay.setVisibility(GONE);
        isCleanedUp = false;
        timesNoiseElapsed = 0;
        timesSilenceElapsed = 0;
        setTimeToRecord(timeToRecord);
        this.hasSilenceDetection = hasSilenceDetection;
        setRecordCompleteListener(recordingCompleteListener);
        this.recordedFileName = fileName;
        // Integer division drops the remainder: 2500 ms gives a 2 second limit.
        int timeout = timeToRecord / 1000;
        this.silenceTimeout = timeout;
        progressBar.setMax(timeout);
        progressBar.setProgress(timeout);
        recordingThread = new Thread("RecordPlayView") {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                // getMinBufferSize returns a negative error code when the format is unsupported,
                // which is why the size is checked against zero below.
                bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
                CommonUtils.saveLogIntoDB(getContext(), "Record buffer size", "RecordPlayView", "info", "bufferSize: " + bufferSize, isSvar, amcatId);
                if (bufferSize > 0) {
                    try {
                        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                RECORDER_SAMPLE_RATE, RECORDER_CHANNELS,
                                RECORDER_AUDIO_ENCODING, bufferSize);
                        CommonUtils.saveLogIntoDB(getContext(), "Record Play View", "Recorder object initialized. Starting Audio time to record View Type:- " + viewType + timeToRecord, "info", " Starting Audio time to Record in seconds" + timeToRecord + "Current Time Millis = " + System.currentTimeMillis() / 1000, false, "");
                        // A recorder that failed to initialize cannot start, so it is released and
                        // reported instead.
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            recorder.startRecording();
                            CommonUtils.saveLogIntoDB(getContext(), "Record Play View", "Recording Started." , "info", " Current Time Millis = " + System.currentTimeMillis() / 1000, false, "");
                            // A waveform thread left from a previous run is stopped before a new
                            // one replaces it.
                            if (waveFormThread != null) {
                                waveFormThread.setRunning(false);
                                waveFormThread = null;
                            }
                            // The inner class needs recorderView as its outer instance; this view
                            // is passed as its SilenceDetector.
                            waveFormThread = recorderView.new WaveFormThread(IVRRecordPlayView.this);
                            CommonUtils.saveLogIntoDB(getContext(), "Record Play View", "Wave form thread initialized"+"", "info", " Current Time Millis = " + System.currentTimeMillis()/1000, false, "");
                            if (recordingCompleteListener != null) {
                                recordingCompleteListener.onRecordingStarted();
                            }
                            // isRecording must be true before writeAudioDataToFile, whose loop
                            // runs on this thread until something clears the flag.
                            isRecording = true;
                            writeAudioDataToFile();
                        } else {
                            CommonUtils.saveLogIntoDB(getContext(), "Record Play View", "Recording failed to start. Audio State = " + (recorder != null ? recorder.getState() : "recorder null"), "info", " Current Time Millis = " + System.currentTimeMillis()/1000, false, "");
                            releaseRecorder();
                            handleRecordError(new Exception("Failed to starting recording"));
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        CommonUtils.saveLogIntoDB(getContext(), "Record Play View", "Recording failed to start. Audio State = " + (recorder != null ? recorder.getState() : "recorder null"), "info", "Exception Message == " + e.getMessage() + "\n Exception == " + e.toString() + " \nException Desc == " + e.getStackTrace() + "Current Time Millis = " + System.currentTimeMillis()/1000, false, "");
                        AMLog.e(e);
                        CommonUtils.crashlyticsRecordException(new Exception("Record play view - startrecording thread exeption Exc == , " + e.getMessage() + " time: "+System.currentTimeMillis()/1000+" amcat id - "+amcatId));
                        // Runs on the recording thread, so the listener's onRecordingError is
                        // called off the main thread.
                        handleRecordError(e);
                    }
                } else {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View", "Recording failed to start. buffer size issue" + " Time == " + System.currentTimeMillis()/1000, "info", "", false, "");
                    handleRecordError(new Exception("buffer size issue"));
                }
            }
        };
        recordingThread.start();
    }

    /**
     * Logs and reports the failure. bufferSize is passed as-is, so after a buffer sizing failure
     * the listener receives the negative error code.
     */
    private void handleRecordError(Exception e) {
        CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " Handle record errors", "info", "Exception message == " + e.toString() + " Time == "+System.currentTimeMillis()/1000, false, "");
        CommonUtils.crashlyticsRecordException(new Exception("Record play view - Handle record errors Exc == , " + e.getMessage() + " time: "+System.currentTimeMillis()/1000+" amcat id - "+amcatId));
        if (recordCompleteListener != null) {
            StringBuffer message = new StringBuffer().append(CommonUtils.findString("error_dialog_message_recording_failed", R.string.error_dialog_message_recording_failed));
            recordCompleteListener.onRecordingError(bufferSize, message.toString());
        }
    }

    /**
     * stop is called only on an initialized recorder, but release always runs. The field is
     * cleared so later null checks treat recording as gone.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }
    }


    /**
     * Runs on the recording thread until isRecording turns false. Each pass reads up to bufferSize
     * bytes, sends the samples as shorts to the waveform thread and appends the bytes read to the
     * temp file. Example: a 640-byte buffer gives 320 samples per pass.
     */
    private void writeAudioDataToFile() {
        CommonUtils.saveLogIntoDB(getContext(),"Writing Audio Data", "Writing Audio Data", "info", "Audio Data Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
        tempFilename = AudioRecoderUtil.getTempFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_TEMP_FILE);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(tempFilename);
        } catch (FileNotFoundException e) {
            CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " writeAudioDataToFile - error at FileOutputStream", "info", "Exception message == " + e.toString() + " Time == "+System.currentTimeMillis()/1000, false, "");
            AMLog.e(e);
            CommonUtils.crashlyticsRecordException(e);
            CommonUtils.crashlyticsRecordLog("temporary write file not found. " + "Reason : " + e.getMessage());
            isRecording = false;
            releaseRecorder();
            handleRecordError(e);
        }

        // If the temp file cannot be opened, nothing is read, the waveform thread never starts,
        // and the error is reported from the catch above.
        if (null != os && recorder != null) {
            // Kept in a local so the stop and join below still have the thread after
            // cleanUpOnSilence clears the field on the main thread.
            final WaveformView.WaveFormThread waveThread = waveFormThread;
            waveThread.start();
            boolean isLoggingComplete = false;
            boolean isWritingComplete = false;
            while (isRecording) {
                // A new little-endian direct buffer each pass, matching the byte order of 16-bit
                // PCM samples.
                ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Blocks until data arrives and returns the byte count or a negative error code.
                // The buffer position is not moved, so the get below reads from the start.
                int bytesRead = recorder.read(buffer, bufferSize);

                byte bytes[] = new byte[buffer.limit()];
                byte tempBytes[] = new byte[buffer.limit()];
                buffer.get(bytes);
                ((Buffer) buffer).rewind();
                // The rewind above matters because get moved the position to the limit; without it
                // the short view would be empty. The short view inherits little-endian order.
                ShortBuffer sb = buffer.asShortBuffer();
                short s[] = new short[sb.limit()];
                sb.get(s);
                waveFormThread.setAudioData(s);
                // Three cases: a positive count is written to the file, zero is logged once, and a
                // negative count is an error.
                if (bytesRead >= 0) {
                    if (bytesRead > 0) {
                        try {
                            os.write(bytes, 0, bytesRead);
                        } catch (IOException e) {
                            CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " writeAudioDataToFile - error at writing data to file", "info", "Exception message == " + e.toString() + " Time == "+System.currentTimeMillis()/1000, false, "");
                            AMLog.e(e);
                        }
                        // Records that at least one chunk was written, for the empty-data log
                        // after the loop.
                        isWritingComplete = true;
                    } else {
                        // Logged only on the first empty read, so a long run of empty reads does
                        // not flood the log.
                        if (!isLoggingComplete)
                            CommonUtils.saveLogIntoDB(getContext(), "Reading Data Empty", "Num bytes read: " + bytesRead, "info", "Start Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
                        isLoggingComplete = true;
                    }
                } else {
                    // Checked again because a stop elsewhere may have cleared isRecording while
                    // read was blocked. A negative read after that is not reported.
                    if (isRecording) {
                        CommonUtils.saveLogIntoDB(getContext(), "Error Reading Data", "Error Code: " + bytesRead, "info", "Start Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
                        handleRecordError(new Exception("ERROR_INVALID_OPERATION"));
                        CommonUtils.crashlyticsRecordException(new Exception("Record play view - Error reading data, "+bytesRead +" time: "+System.currentTimeMillis()/1000+" amcat id - "+amcatId));
                        // This ends the loop after a read error and stops and releases the
                        // recorder.
                        isRecording = false;
                        releaseRecorder();
                    }
                }
            }
            if (!isWritingComplete) {
                CommonUtils.saveLogIntoDB(getContext(), "Reading data empty", "Writing empty data as no data was present", "info", "Start Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
            }

            // Stops the waveform thread before the join below waits for it.
            if (waveThread != null) {
                waveThread.setRunning(false);
            }

            // Retries the joins until they finish without an exception.
            boolean retry = true;
            while (retry) {
                try {
                    waveThread.join();
                    // recordingThread is normally the current thread here, and a thread joining
                    // itself never returns, hence the check.
                    if (recordingThread != null && recordingThread != Thread.currentThread()) {
                        recordingThread.join();
                    }
                    retry = false;
                } catch (Exception e) {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " writeAudioDataToFile - error at Joining wave and recording threads", "info", "Exception message == " + e.toString() + " Time == "+System.currentTimeMillis()/1000, false, "");
                    CommonUtils.crashlyticsRecordException(new Exception("Record play view - error at Joining wave and recording threads Exc == , " + e.getMessage() + " time: "+System.currentTimeMillis()/1000+" amcat id - "+amcatId));
                    AMLog.e(e);
                }
            }
            // Both fields are cleared so the next start and cleanup see no live threads.
            waveFormThread = null;
            recordingThread = null;
            try {
                // Closing the stream finishes the temp file; saveReleaseRecording waits for this
                // thread before copying it.
                os.close();
            } catch (Exception e) {
                CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " writeAudioDataToFile - error at closing outputstream", "info", "Exception message == " + e.toString() + " Time == "+System.currentTimeMillis()/1000, false, "");
                CommonUtils.crashlyticsRecordException(new Exception("Record play view - error at closing outputstream Exc == , " + e.getMessage() + " time: "+System.currentTimeMillis()/1000+" amcat id - "+amcatId));
                AMLog.d("here" + e.getMessage());
                e.printStackTrace();
                AMLog.e(e);
            }
        }

    }

    /**
     * saves audio recording and deletes the temp file
     */

    private void saveReleaseRecording(boolean hasTimoutBroke) {
        // Acts only while a recorder exists and isRecording is true, so a second call after a stop
        // does nothing. When called from cleanUpOnSilence it runs on the handler thread and blocks
        // there until the read loop ends.
        CommonUtils.saveLogIntoDB(getContext(),"saveReleaseRecording", "Threshold broke == " + hasTimoutBroke, "info", "Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
        if (recorder != null && isRecording) {
            isRecording = false;
            // The reading thread is let finish, which closes the temp file, before the recorder
            // is stopped.
            Thread readingThread = recordingThread;
            // Joining from the reading thread itself would never return, so the join is skipped in
            // that case.
            if (readingThread != null && readingThread != Thread.currentThread()) {
                try {
                    readingThread.join();
                } catch (InterruptedException e) {
                    AMLog.e(e);
                }
            }
            // The recorder is checked again because the reading thread may have released it after
            // a read error.
            if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                CommonUtils.saveLogIntoDB(getContext(), "saveReleaseRecording", "recorder will stop recording", "info", "Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
                recorder.stop();
                CommonUtils.saveLogIntoDB(getContext(), "saveReleaseRecording", "recorder stopped recording", "info", "Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
                recorder.release();
                recorder = null;
            }
            if (getContext() != null) {
                // The WAV path is rebuilt from the folder, the extension and the name given to
                // startRecording.
                currentRecordedTrack = new File(AudioRecoderUtil.getFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_FILE_EXT_WAV, recordedFileName));
                AMLog.v("current audio track : " + currentRecordedTrack);
                if (tempFilename != null && currentRecordedTrack != null) {
                    copyWaveFile(tempFilename, currentRecordedTrack);
                }
                // The temp file is deleted even if the copy failed, and the callback still runs.
                deleteTempFile();
                handleRecordCallback(hasTimoutBroke);
            }
        }
    }

    /**
     * Passing false clears the listener, so no completion callback follows. The cleanup then runs
     * on the handler thread, not in this call.
     */
    public void stopRecording(boolean hasTimoutBroke) {
        AMLog.d("stop recording");
        if (!hasTimoutBroke) {
            recordCompleteListener = null;
        }
        CommonUtils.saveLogIntoDB(getContext(), "Stop Recording", "Stop Recording", "info", "stop time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
        cleanUpOnSilence(false);
    }

    /**
     * Rebuilds the temp path from the same folder and name instead of reading tempFilename, so it
     * works even when that field is null.
     */
    private void deleteTempFile() {
        File dir = new File(AudioRecoderUtil.getTempFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_TEMP_FILE));
        boolean delete = dir.delete();
        AMLog.v("temp file deleted : " + delete);
    }

    /**
     * Called after the WAV copy, so the file handed to the listener is complete when the callback
     * runs.
     */
    private void handleRecordCallback(boolean hasTimoutBroke) {
        if (recordCompleteListener != null) {
            recordCompleteListener.onRecordingCompleted(currentRecordedTrack, hasTimoutBroke);
        } else {
            AMLog.w("Please implement RecordingCompleteListener as it is NUll, and you won't receive callback");
        }
    }

    /**
     * Writes a WAV header, then the raw PCM from the temp file. totalDataLen adds 36 for the
     * header fields after the RIFF size in a canonical 44-byte header. Example: 10 s of audio is
     * 160000 bytes, so the RIFF size is 160036 and the byte rate is 16000.
     */
    private void copyWaveFile(String inFilename, File output) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        long totalDataLen = 0;
        int channels = 1;
        long byteRate = RECORDER_BPP * RECORDER_SAMPLE_RATE * channels / 8;

        // Sized from bufferSize, which the recording thread set earlier; copying relies on that
        // run having obtained a positive size.
        byte[] data = new byte[bufferSize];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(output);
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;
            CommonUtils.saveLogIntoDB(getContext(), "Copy wave file", "File size == " + totalDataLen + " Total audio time == " + totalAudioLen, "info", "Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
            AMLog.d("File size: " + totalDataLen);
            AudioRecoderUtil.WriteWaveFileHeader(out, totalAudioLen, totalDataLen, RECORDER_SAMPLE_RATE, channels, byteRate, RECORDER_BPP);

            while (in.read(data) != -1) {
                out.write(data);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " copywavefile ", "info", "Exception == " + e.toString() + " Time == "+System.currentTimeMillis()/1000, false, "");
            CommonUtils.crashlyticsRecordException(new Exception("Record play view - copywavefile exeption Exc == , " + e.getMessage() + " time: "+System.currentTimeMillis()/1000+" amcat id - "+amcatId));
            AMLog.d("here" + e.getMessage());
            e.printStackTrace();
            AMLog.e(e);
        } finally {
            // Both streams are closed again here so a failure part way through still releases
            // them; each close has its own try.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                AMLog.e(e);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                AMLog.e(e);
            }
        }
    }

    /**
     * Silence Detector callback methods + Countdown timers
     **/
    @Override
    public void onSilenceDetected(boolean isSilence) {
        // Stores the flag that the timer reads on its next tick. With silence detection on,
        // reaching silenceTimeout silent seconds stops with true, and reaching the total seconds
        // stops with false. Example with 30 s: 30 silent seconds from the start stop with true.
        // Speech in second 5 resets the silent count, so the total reaches 30 first and the stop
        // passes false.
        this.isSilence = isSilence;
        if (!isCleanedUp) {
            // The first callback after a start creates the timer lazily, so counting begins only
            // once audio is flowing.
            if (timerTask == null) {
                initRecordTimer();
                mHandler.post(timerTask);
            }
            if (hasSilenceDetection) {
                if (timesSilenceElapsed >= silenceTimeout) {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " onSilenceDetected ", "info", "isSilence == " + isSilence + " Time == "+System.currentTimeMillis()/1000 + " Silence Detection Enabled. Countdown cancelled due to timesSilenceElapsed: " + timesSilenceElapsed + " timesNoiseElapsed: " + timesNoiseElapsed + "sec silence", false, "");
                    AMLog.v("Silence Detection Enabled. Countdown cancelled due to timesSilenceElapsed: " + timesSilenceElapsed + " timesNoiseElapsed: " + timesNoiseElapsed + "sec silence");
                    cleanUpOnSilence(hasSilenceDetection);
                } else if (timesNoiseElapsed >= timeToRecord / 1000) {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " onSilenceDetected ", "info", "isSilence == " + isSilence + " Time == "+System.currentTimeMillis()/1000 + " Silence Detection Enabled. but Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence", false, "");
                    AMLog.v("Silence Detection Enabled. but Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence");
                    cleanUpOnSilence(false);
                }
            } else {
                if (timesNoiseElapsed >= timeToRecord / 1000) {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " onSilenceDetected ", "info", "isSilence == " + isSilence + " Time == "+System.currentTimeMillis()/1000 + " Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence", false, "");
                    AMLog.v("Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence");
                    cleanUpOnSilence(false);
                }
            }
        }
    }

    /**
     * Can be called from any thread. Posting at the front of the handler queue makes cleanup run
     * on the handler thread ahead of queued timer ticks. It resets the counters, stops the timer,
     * saves the file, stops the waveform thread and detaches the detector.
     */
    private void cleanUpOnSilence(final boolean hasTimoutBroke) {
        isCleanedUp = true;//set to true to block further silence notifications from reaching the ui thread
        CommonUtils.saveLogIntoDB(getContext(), "Cleanup on silence", "Threshold broke == " + hasTimoutBroke, "info", "Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
        boolean isQueued = mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CommonUtils.saveLogIntoDB(getContext(), "Record Play View", " cleanUpOnSilence - into postAtFrontOfQueue ", "info", "Time == "+System.currentTimeMillis()/1000, false, "");
                timesSilenceElapsed = 0;
                timesNoiseElapsed = 0;
                stopCounter();
                saveReleaseRecording(hasTimoutBroke);
                if (waveFormThread != null) {
                    waveFormThread.setRunning(false);
                    waveFormThread.interrupt();
                    waveFormThread = null;
                }
                // Detaching the detector stops further silence callbacks from the waveform view.
                recorderView.setSilenceDetector(null);
            }
        });
        AMLog.v("RecordPlayView : resources cleaned  " + isQueued);
    }


    /**
     * Removes pending ticks and clears timerTask so the next onSilenceDetected can start a fresh
     * timer.
     */
    private void stopCounter() {
        CommonUtils.saveLogIntoDB(getContext(), "Stop counter", "Into Stop Counter method", "info", "Time: " + System.currentTimeMillis()/1000, isSvar, amcatId);
        AMLog.v("Stop CountDown");
        if (mHandler != null) {
            mHandler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }

    /**
     * Each tick adds one to the total count. Silence adds one to the silent count and noise resets
     * it to zero. The progress bar goes down by one, and the tick reschedules itself one second
     * later while under a limit. Example: with a 30 s limit, the bar goes from 30 to 0 over 30
     * ticks.
     */
    private void initRecordTimer() {
        AMLog.v("record timer created");
        timerTask = new Runnable() {
            @Override
            public void run() {
                if (isSilence) {
                    timesSilenceElapsed++;
                    timesNoiseElapsed++;
                } else {
                    timesSilenceElapsed = 0;
                    timesNoiseElapsed++;
                }
                // The progress change is posted through the view so it runs on the UI thread.
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.incrementProgressBy(-1);
                    }
                });

                AMLog.v("timesSilenceElapsed: " + timesSilenceElapsed + " timesNoiseElapsed: " + timesNoiseElapsed + "sec ");
                // With silence detection on, the timer keeps going while the silent count is below
                // silenceTimeout. Otherwise it keeps going while the total count is below the
                // limit. It stops rescheduling once neither holds.
                if (hasSilenceDetection && timesSilenceElapsed < silenceTimeout) {
                    mHandler.postDelayed(timerTask, TIME_TICK);
                } else if (timesNoiseElapsed < timeToRecord / 1000) {
                    mHandler.postDelayed(timerTask, TIME_TICK);
                }

            }
        };
    }

    //GETTERS AND SETTERS
    public long getTimeToRecord() {
        return timeToRecord;
    }

    /**
     * Milliseconds; private because only startRecording sets it.
     */
    private void setTimeToRecord(long timeInMillis) {
        this.timeToRecord = timeInMillis;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * With applyNow false the value is only stored, and the screen changes on the next
     * handleViewType.
     */
    public void setViewType(int viewType, boolean applyNow) {
        this.viewType = viewType;
        if (applyNow) {
            handleViewType();
        }
    }

    /**
     * PLAYER CONTROLS
     **/

    public void startPlayingAudio(final File mFile, final AudioPlayListener onCompletionListener) {
        // Any earlier player is released first. MediaPlayer.create returns null when the file
        // cannot be opened, and the NullPointerException that follows is caught and sent to
        // onAudioError.
        try {
            AMLog.d("playing started");
            recorderOverlay.setVisibility(GONE);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(mFile));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AMLog.d("media playback completed");
                    // On completion the player is torn down and the overlay switches back to the
                    // drawable and text for the current isRecording.
                    releasePlayResSwitchView();
                    handleRecorderOverlay(isRecording, false);
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion(mp);
                }
            });
            // The player view is linked before playback starts so its animation follows the audio
            // from the start.
            playerView.link();
            mediaPlayer.start();
        } catch (NullPointerException npe) {
            AMLog.e(npe);
            if (onCompletionListener != null)
                onCompletionListener.onAudioError(npe);
        }
    }

    /**
     * Playback is asynchronous: prepareAsync returns at once, and the player starts only in
     * onPrepared.
     */
    public void startStreamingPlayingAudio(String audioUrl, final AudioPlayListener onCompletionListener) {
        try {
            AMLog.d("playing started");
            recorderOverlay.setVisibility(GONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // If setDataSource fails, prepareAsync throws IllegalStateException, which is caught
            // below. The player is released and the caller told.
            try {
                // Set the data source to the remote URL
                mediaPlayer.setDataSource(audioUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }


            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AMLog.d("media playback completed");
                    releasePlayResSwitchView();
                    handleRecorderOverlay(isRecording, false);
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion(mp);
                }
            });

            try {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Linking and starting happen only after preparation, since a streamed
                        // source is not ready before then.
                        playerView.link();
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                if (onCompletionListener != null)
                    onCompletionListener.onAudioError(e);
            }

        } catch (NullPointerException npe) {
            AMLog.e(npe);
            if (onCompletionListener != null)
                onCompletionListener.onAudioError(npe);
        }
    }

    /**
     * Stop, reset and release run in that order, then the field is cleared so other methods see no
     * player.
     */
    private void releasePlayResSwitchView() {
        if (mediaPlayer != null) {
            playerView.release();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Picks the mic overlay and recording footer when true, otherwise the listen overlay and
     * footer. With showAnim it hides the overlay after 2000 ms and otherwise leaves its visibility
     * unchanged.
     */
    private void handleRecorderOverlay(boolean showRecordingView, boolean showAnim) {
        recorderOverlay.setBackgroundResource(showRecordingView ? R.drawable.record_mic_overlay : R.drawable.record_listen_overlay);
        txtFooterView.setText(showRecordingView ? CommonUtils.findString("msg_recording_now", R.string.msg_recording_now) : CommonUtils.findString("string_listen_carefully", R.string.string_listen_carefully));
        txtFooterView.setTextAppearance(getContext(), R.style.SHLTextViewBoldBlackBody);
        setOverLayClickListener();
        if (showAnim) {
            recorderOverlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recorderOverlay.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * The listener is chosen by isRecording at call time, so it must run again whenever
     * isRecording changes.
     */
    private void setOverLayClickListener() {
        recorderOverlay.setOnClickListener(isRecording ? micClickListener : playClickListener);
    }
    /**LIFE CYCLE EVENTS**/

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void addResources() {

    }

    /**
     * Both lifecycle hooks have empty bodies, so observing a lifecycle with this view does
     * nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void freeResources() {

    }

    /**
     * Also cleared by stopRecording(false) and by startRecording when silence detection is off.
     */
    public void setRecordCompleteListener(RecordingListener mRecordCompleteListener) {
        this.recordCompleteListener = mRecordCompleteListener;
    }

    /**
     * Stops the player but keeps it, unlike releasePlayResSwitchView, which also releases it and
     * clears the field.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Returns true whenever playerView exists, so a true result does not by itself mean audio was
     * playing.
     */
    public boolean pauseAudioPlayer() {
        boolean isPlaying = false;
        if (null != playerView) {
            playerView.release();
            isPlaying = true;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /**
     * Resumes only a paused player that is short of its end by more than 1 ms. Example: duration
     * 5000 and position 4999 do not resume.
     */
    public boolean restartAudioPlayer() {
        AMLog.d("try to restart media player");
        if (mediaPlayer != null) {
            AMLog.d("media player restart condition : " + "current position: " + mediaPlayer.getCurrentPosition() + "total duration: " + mediaPlayer.getDuration() + "(mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration()-1))" + (mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 1)));
            if (!mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 1)) {
                mediaPlayer.start();
                return true;
            }
        }
        return false;
    }

    /**
     * The path is rebuilt from the stored name; the file exists only if a recording was saved
     * under that name.
     */
    public String getRecordedTrackPath() {
        if (recordedFileName != null) {
            return AudioRecoderUtil.getFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_FILE_EXT_WAV, recordedFileName);
        }
        return null;
    }

    /**
     * The thinking state reuses the recorder overlay with its own background and shows the dot
     * animation. Hiding it also hides the overlay.
     */
    public void handleThinkingViewVisibility(boolean thinking) {
        DilatingDotsProgressBar thinkingHorizontalText = findViewById(R.id.recorder_dot_progressBar);
        if (thinking) {
            recorderOverlay.setBackgroundResource(R.drawable.recorder_thinking);
            recorderOverlay.setVisibility(View.VISIBLE);
            thinkingHorizontalText.show(500);
        } else {
            thinkingHorizontalText.hide(0);
            recorderOverlay.setVisibility(GONE);
        }
    }

    /**
     * The text is parsed as HTML, so markup in it is rendered rather than shown literally.
     */
    public void setRecorderFooterText(String text, boolean isBold) {
        if (isBold) {
            txtFooterView.setTextAppearance(getContext(), R.style.SHLTextViewBoldBlackBody);
        } else {
            txtFooterView.setTextAppearance(getContext(), R.style.SHLTextViewBlackBody);
        }
        txtFooterView.setTextHtml(Html.fromHtml(text));
    }

    public RectAnim getPlayerView() {
        return playerView;
    }

    /**
     * Refills the countdown bar to its maximum, which startRecording set to the recording length
     * in seconds.
     */
    public void resetProgress() {
        progressBar.setProgress(progressBar.getMax());
    }
}

package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The candidate's camera feed in a video interview question, and the clock of the answer: the
 * thinking time, then the recording for the speaking time. Every step is reported to the hosting
 * VideoInterviewFragment through its VideoInterviewHelper callbacks, and the recorded answer is
 * handed to it at the end. Audio-only modules show no camera; the host records their answer.
 * Turning the phone on its side while answering loads the question again.
 */
public class CameraVideoFragmentBase extends Fragment implements SurfaceHolder.Callback {

    /**
     * The request code whose result VideoInterviewFragment handles.
     */
    private static final int PERMISSION_REQUEST_CODE = 6;
    private static final int FRAME_RATE = 15;
    private VideoInterview question;
    private int questionNumber;
    private boolean isAudioModule;
    private VideoInterviewFragment videoInterviewFragment;
    private Context appContext;

    private View cameraFeed;
    private SurfaceView surfaceView;
    private VideoView videoView;
    private boolean isSurfaceReady;
    private Camera camera;
    private int cameraId;
    private boolean isFrontCamera;
    private MediaRecorder mediaRecorder;
    private OrientationEventListener orientationListener;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private boolean isThinking, isRecording, isAnswerGiven;
    /**
     * Whether the answer was really recorded: the camera recorder started, or the host records an
     * audio-only answer.
     */
    private boolean isRecorded;
    /**
     * Seconds left in the running phase, and seconds recorded so far.
     */
    private int remainingTime, recordedTime;

    /**
     * Counts the running phase down by one second. Thinking runs into the recording, and the
     * recording into the answer.
     */
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            remainingTime--;
            videoInterviewFragment.updateTestTime(Math.max(remainingTime, 0));
            if (isRecording) {
                recordedTime++;
                // The answer may be submitted once the least speaking time has been spoken.
                if (recordedTime == question.getMinSpeakingTime()) {
                    videoInterviewFragment.setProceedUI(1);
                }
            }
            if (remainingTime > 0) {
                timerHandler.postDelayed(this, 1000);
            } else if (isThinking) {
                startRecording();
            } else if (isRecording) {
                submitRecordedAnswer();
            }
        }
    };

    public CameraVideoFragmentBase() {
    }

    /**
     * @param args                   the question, its number and whether the module is audio only
     * @param videoInterviewFragment the question screen, which hears every step
     * @param context                the application context, for the sensor and the files
     */
    public static Fragment newInstance(Bundle args, VideoInterviewFragment videoInterviewFragment, Context context) {
        CameraVideoFragmentBase fragment = new CameraVideoFragmentBase();
        fragment.setArguments(args);
        fragment.videoInterviewFragment = videoInterviewFragment;
        fragment.appContext = context;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            questionNumber = getArguments().getInt("EXTRA_QUESTION_NUMBER");
            isAudioModule = getArguments().getBoolean("EXTRA_IS_AUDIO_MODULE", false);
        }
        orientationListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN || isAnswerGiven || !(isThinking || isRecording)) {
                    return;
                }
                // On its side: near 90 or 270 degrees.
                if ((orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300)) {
                    AMLog.d("device turned while answering : " + orientation);
                    isAnswerGiven = true;
                    videoInterviewFragment.reloadResponseTime();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_video_base, container, false);
        cameraFeed = view.findViewById(R.id.fl_camera_feed);
        surfaceView = view.findViewById(R.id.sv_camera_preview);
        videoView = view.findViewById(R.id.vv_question_video);
        surfaceView.getHolder().addCallback(this);
        if (isAudioModule) {
            surfaceView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Without the camera and microphone permissions the question screen asks for them (its result
     * code is 6); the camera opens when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        String[] permissions = isAudioModule ? new String[]{PermissionUtil.PERMISSIONS_RECORD_AUDIO}
                : new String[]{PermissionUtil.PERMISSIONS_CAMERA, PermissionUtil.PERMISSIONS_RECORD_AUDIO};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                // The permission dialog pauses the screen, which must not count as leaving the test.
                ((QuestionFlowActivity) getActivity()).checkOnPause = false;
                videoInterviewFragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        openCamera();
        orientationListener.enable();
    }

    /**
     * Also called by the question screen itself before it reloads the question. The clock, the
     * recorder and the camera stop; no answer is given.
     */
    @Override
    public void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timeTick);
        stopVideoRecorder();
        releaseCamera();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public void destroySensor() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /**
     * Starts the answer once the prompt has played: the thinking time first, or the recording
     * straight away when repeatRecording is set (a reloaded or re-recorded question) or the
     * question gives no thinking time.
     */
    public void enableVideoHandlers(boolean repeatRecording) {
        if (repeatRecording || question.getThinkingTime() <= 0) {
            startRecording();
        } else {
            isThinking = true;
            remainingTime = question.getThinkingTime();
            videoInterviewFragment.setThinkingTime(remainingTime);
            videoInterviewFragment.updateTestTime(remainingTime);
            videoInterviewFragment.setProceedUI(0);
            timerHandler.postDelayed(timeTick, 1000);
        }
    }

    /**
     * The slider or a button of the question screen: during the thinking time, true starts the
     * recording at once; otherwise the answer is given as it stands (a skip when nothing was
     * recorded).
     */
    public void onProceed(boolean startRecording) {
        if (startRecording && isThinking) {
            startRecording();
        } else {
            submitRecordedAnswer();
        }
    }

    private void startRecording() {
        timerHandler.removeCallbacks(timeTick);
        isThinking = false;
        isRecording = true;
        recordedTime = 0;
        remainingTime = question.getSpeakingTime();
        videoInterviewFragment.showCountDownForRecording(questionNumber, remainingTime);
        videoInterviewFragment.setRecordingIcon();
        videoInterviewFragment.updateTestTime(remainingTime);
        if (isAudioModule) {
            videoInterviewFragment.recordAudio();
            isRecorded = true;
        } else {
            isRecorded = startVideoRecorder();
        }
        if (question.getMinSpeakingTime() <= 0) {
            videoInterviewFragment.setProceedUI(1);
        }
        timerHandler.postDelayed(timeTick, 1000);
    }

    /**
     * Gives the answer once: frame rate, whether anything was recorded and the folder holding the
     * recording, which is uploaded later.
     */
    private void submitRecordedAnswer() {
        if (isAnswerGiven) {
            return;
        }
        isAnswerGiven = true;
        timerHandler.removeCallbacks(timeTick);
        isThinking = false;
        isRecording = false;
        videoInterviewFragment.stopTimer();
        if (isAudioModule) {
            videoInterviewFragment.stopRecordingAudio();
        } else {
            stopVideoRecorder();
        }

        HashMap<String, Object> answerResponse = new HashMap<>();
        answerResponse.put(APIConstants.FRAME_RATE, FRAME_RATE);
        answerResponse.put(APIConstants.IS_VIDEO_RECORDED, isRecorded);
        answerResponse.put(APIConstants.FRAME_ORIENTATION, 0);
        answerResponse.put(APIConstants.IS_TESTING_QUESTION, question.getIsTestingQuestion());
        Answer answer = new Answer(question.getSid());
        answer.setAnswerResponse(answerResponse);
        answer.setQuestionType(question.getQuestionType());
        answer.setTimeTaken(recordedTime);
        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
        if (isRecorded) {
            answer.setAnswerProofImagePath(new File(getVideoFilePath(getActivity())).getParent());
        }
        videoInterviewFragment.submitAnswer(answer);
    }

    /**
     * The file the answer is recorded into, in a folder of its own per question:
     * videoInterview/&lt;sid&gt;/avTesting_video_c.mp4, or avTesting_audio.wav in an audio module.
     */
    public String getVideoFilePath(Activity activity) {
        String folderName = "videoInterview" + File.separator + question.getSid();
        if (isAudioModule) {
            return AudioRecoderUtil.getFilename(activity, folderName, ".wav", APIConstants.VIDEO_AV_TESTING_KEY + "_audio");
        }
        return AudioRecoderUtil.getFilename(activity, folderName, ".mp4", APIConstants.VIDEO_AV_TESTING_KEY + "_video_c");
    }

    /**
     * Plays a video prompt over the camera feed; the thinking time starts when it ends.
     */
    public void playVideo(String filePath) {
        if (getView() == null) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(filePath);
        videoView.setOnCompletionListener(mediaPlayer -> {
            videoView.setVisibility(View.GONE);
            enableVideoHandlers(false);
        });
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            AMLog.e("video prompt not playable: " + what);
            videoView.setVisibility(View.GONE);
            enableVideoHandlers(false);
            return true;
        });
        videoView.start();
    }

    public void showView() {
        if (cameraFeed != null) {
            cameraFeed.setVisibility(View.VISIBLE);
        }
    }

    public void hideView() {
        if (cameraFeed != null) {
            cameraFeed.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves room (in dp) below the feed for the controls shown over it.
     */
    public void updateCandidateFeed(float bottomMargin) {
        if (surfaceView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
            params.bottomMargin = CommonUtils.getDimensionsInPx(bottomMargin);
            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * Moves the feed up by the height of the question text shown over it; 0 puts it back.
     */
    public void slideCameraView(float offset) {
        if (cameraFeed != null) {
            cameraFeed.setTranslationY(-offset);
        }
    }

    /**
     * The front camera when there is one.
     */
    private void openCamera() {
        if (isAudioModule || camera != null) {
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                isFrontCamera = true;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            if (isSurfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            AMLog.e(e);
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            AMLog.e(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Records the camera and the microphone at 15 frames a second, upright. Without a camera
     * nothing is recorded, and the answer says so.
     */
    private boolean startVideoRecorder() {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            mediaRecorder = new MediaRecorder();
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoFrameRate(FRAME_RATE);
            mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOrientationHint(isFrontCamera ? 270 : 90);
            mediaRecorder.setOutputFile(getVideoFilePath(getActivity()));
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            AMLog.e(e);
            releaseMediaRecorder();
            return false;
        }
    }

    private void stopVideoRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no frame was recorded yet
                AMLog.e(e);
            }
            releaseMediaRecorder();
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
    }
}

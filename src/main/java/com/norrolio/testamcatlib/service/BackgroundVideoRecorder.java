package com.norrolio.testamcatlib.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.io.File;
import java.io.IOException;

/**
 * Video proctoring (videoCaptureFeature >= 1): records the front camera in clips of
 * CLIP_DURATION_MS into a 1 px overlay window (hence the overlay permission) and uploads each clip
 * to proctoring/uploadFile. Audio modules are recorded without sound, since the test itself
 * records the microphone.
 */
public class BackgroundVideoRecorder extends Service implements SurfaceHolder.Callback {

    private static final long CLIP_DURATION_MS = 60000L;

    private WindowManager windowManager;
    private SurfaceView surfaceView;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File clipFile;
    private long clipStartTime;
    private HandlerThread uploadThread;
    private Handler uploadHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable nextClipRunnable = new Runnable() {
        @Override
        public void run() {
            stopClip();
            startClip();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        uploadThread = new HandlerThread("BackgroundVideoUpload");
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            surfaceView = new SurfaceView(this);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1, 1,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            windowManager.addView(surfaceView, layoutParams);
            surfaceView.getHolder().addCallback(this);
        } else {
            AMLog.d("BackgroundVideoRecorder : no overlay permission, nothing recorded");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startClip();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopClip();
    }

    private boolean isAudioModule() {
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), "PREF_KEY_TEST_APP_STATUS"));
        return testAppStatus != null && testAppStatus.isAudioModule();
    }

    private void startClip() {
        int cameraId = ImageCaptureService.findFrontCamera();
        boolean withAudio = !isAudioModule();
        if (cameraId < 0 || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || (withAudio && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
            if (withAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (withAudio) {
                mediaRecorder.setProfile(profile);
            } else {
                mediaRecorder.setOutputFormat(profile.fileFormat);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setVideoEncoder(profile.videoCodec);
            }
            clipStartTime = System.currentTimeMillis();
            clipFile = new File(TestUtil.getStorageDir(getApplicationContext(), "proctoring"), "video_" + clipStartTime + ".mp4");
            mediaRecorder.setOutputFile(clipFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            mainHandler.postDelayed(nextClipRunnable, CLIP_DURATION_MS);
        } catch (IOException | RuntimeException e) {
            AMLog.e(e);
            releaseRecorder();
        }
    }

    /**
     * A clip that was recorded goes up on the upload thread.
     */
    private void stopClip() {
        mainHandler.removeCallbacks(nextClipRunnable);
        if (mediaRecorder == null) {
            return;
        }
        boolean isRecorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            AMLog.e(e);
            isRecorded = false;
        }
        releaseRecorder();
        if (isRecorded) {
            final File recordedClip = clipFile;
            final long recordedStartTime = clipStartTime;
            uploadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageCaptureService.uploadProctoringFile(getApplicationContext(), recordedClip, "video", recordedStartTime);
                }
            });
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        stopClip();
        if (surfaceView != null) {
            windowManager.removeView(surfaceView);
        }
        uploadThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

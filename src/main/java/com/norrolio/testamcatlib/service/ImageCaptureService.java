package com.norrolio.testamcatlib.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo proctoring (photoFeature >= 1): while the test runs, a picture of the front camera every
 * CAPTURE_INTERVAL_MS goes to proctoring/uploadFile. Nothing is taken without the camera
 * permission or a front camera.
 */
public class ImageCaptureService extends Service {

    private static final long CAPTURE_INTERVAL_MS = 60000L;

    private HandlerThread captureThread;
    private Handler captureHandler;
    private Camera camera;

    private final Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            capturePhoto();
            captureHandler.postDelayed(captureRunnable, CAPTURE_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        captureThread = new HandlerThread("ImageCaptureService");
        captureThread.start();
        captureHandler = new Handler(captureThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        captureHandler.removeCallbacks(captureRunnable);
        captureHandler.postDelayed(captureRunnable, CAPTURE_INTERVAL_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        captureHandler.removeCallbacksAndMessages(null);
        releaseCamera();
        captureThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private void capturePhoto() {
        int cameraId = findFrontCamera();
        if (cameraId < 0 || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            final long captureTime = System.currentTimeMillis();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera pictureCamera) {
                    releaseCamera();
                    File photo = new File(TestUtil.getStorageDir(getApplicationContext(), "proctoring"), "image_" + captureTime + ".jpg");
                    try (FileOutputStream output = new FileOutputStream(photo)) {
                        output.write(data);
                    } catch (IOException e) {
                        AMLog.e(e);
                        return;
                    }
                    uploadProctoringFile(getApplicationContext(), photo, "image", captureTime);
                }
            });
        } catch (IOException | RuntimeException e) {
            AMLog.e(e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Blocks while the file goes to proctoring/uploadFile as part proctoringUploadFile, with the
     * test's amcatId and a metadata JSON {amcatId, moduleId, fileType, captureTime}; the file is
     * deleted once accepted.
     */
    static void uploadProctoringFile(Context context, final File file, String fileType, long captureTime) {
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS"));
        if (testAppStatus == null) {
            return;
        }
        String amcatId = "";
        int moduleId = -1;
        if (testAppStatus.isSvarIdLogin()) {
            SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(context);
            if (svarDetail != null) {
                amcatId = svarDetail.getAmcatId();
                moduleId = svarDetail.getModuleId();
            }
        } else {
            UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(context);
            ResumeStatus resumeStatus = UserDatabaseHelper.fetchResumeStatus(context);
            amcatId = userDetails != null ? userDetails.getAmcatId() : "";
            moduleId = resumeStatus != null ? resumeStatus.getModuleId() : -1;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(APIConstants.AMCAT_ID, amcatId);
        try {
            params.put(APIConstants.PROCTORING_VIDEO_FILE_METADATA, new JSONObject().put(APIConstants.AMCAT_ID, amcatId)
                    .put(APIConstants.MODULE_ID, moduleId).put("fileType", fileType).put("captureTime", captureTime).toString());
        } catch (JSONException e) {
            AMLog.e(e);
        }
        HashMap<String, String> files = new HashMap<>();
        files.put(APIConstants.PROCTORING_VIDEO_FILE, file.getAbsolutePath());
        String url = new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_UPLOAD_PROCTORING_VIDEO");
        new MultipartRequestHandler(context, url, new FileRequestParams(1, url, new HashMap<String, String>(), params, files,
                "proctoring upload"), true, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                file.delete();
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
            }
        }).doInBackground();
    }
}

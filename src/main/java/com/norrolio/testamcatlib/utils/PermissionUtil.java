package com.norrolio.testamcatlib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.norrolio.testamcatlib.R;

/**
 * Runtime permission names and requests. The request codes match the permission codes of
 * ToolBarBaseActivity: 0 record audio, 1 read/write storage, 2 all, 3 camera.
 */
public class PermissionUtil {

    public static final String PERMISSIONS_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSIONS_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSIONS_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSIONS_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String[] PERMISSIONS_READ_WRITE = {PERMISSIONS_READ_EXTERNAL_STORAGE, PERMISSIONS_WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_FOR_ALL = {PERMISSIONS_READ_EXTERNAL_STORAGE, PERMISSIONS_WRITE_EXTERNAL_STORAGE, PERMISSIONS_RECORD_AUDIO};

    private static final int REQUEST_CODE_RECORD_AUDIO = 0;
    private static final int REQUEST_CODE_READ_WRITE = 1;
    private static final int REQUEST_CODE_ALL = 2;
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_MULTIPLE = 4;

    /**
     * True when runtime permissions are not asked for (before Android 6).
     */
    private static boolean isGrantedAtInstall() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean canRecord() {
        return isGrantedAtInstall();
    }

    public static boolean canPreviewCamera() {
        return isGrantedAtInstall();
    }

    /**
     * The app keeps its files in its own external folder, which needs no permission from Android
     * 10 on.
     */
    public static boolean canReadWriteExternalStorage() {
        return isGrantedAtInstall() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isDrawOverlayPermissionGranted(Context context) {
        return isGrantedAtInstall() || Settings.canDrawOverlays(context);
    }

    public static void requestRecordAudioPermission(AppCompatActivity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{PERMISSIONS_RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
    }

    public static void requestReadWritePermission(AppCompatActivity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_READ_WRITE, REQUEST_CODE_READ_WRITE);
    }

    public static void requestForAllPermission(AppCompatActivity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_FOR_ALL, REQUEST_CODE_ALL);
    }

    public static void requestCameraPermission(AppCompatActivity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{PERMISSIONS_CAMERA}, REQUEST_CODE_CAMERA);
    }

    public static void requestMultiplePermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_MULTIPLE);
    }

    /**
     * Tells the user that the named permission was denied for good and offers the app's settings
     * page, where it can still be granted.
     */
    public static void openPermissionDescriptionDialog(final Activity activity, String permissionName) {
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = TestUtil.showAlertDialog(activity,
                CommonUtils.findString("permission_description_title", R.string.permission_description_title),
                String.format(CommonUtils.findString("permission_description_message", R.string.permission_description_message), permissionName),
                CommonUtils.findString("permission_open_settings", R.string.permission_open_settings),
                true, false, false, view -> {
                    dialog[0].dismiss();
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                });
    }
}

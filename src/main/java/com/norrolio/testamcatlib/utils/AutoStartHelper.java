package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;

/**
 * Some device makers stop apps in the background unless they are allowed to auto-start in the
 * maker's own settings screen. This offers that screen once and remembers it in
 * PREF_KEY_APP_AUTO_START.
 */
public class AutoStartHelper {

    private static final String PREF_KEY_APP_AUTO_START = "PREF_KEY_APP_AUTO_START";

    /**
     * The auto-start settings screens of the makers that have one.
     */
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity")
    };

    private static AutoStartHelper instance;

    public static AutoStartHelper getInstance() {
        if (instance == null) {
            instance = new AutoStartHelper();
        }
        return instance;
    }

    /**
     * Shows the request when the device has an auto-start screen; its button opens that screen
     * and then calls the listener with the dialog. Without such a screen the listener is called at
     * once with a null dialog.
     */
    public void getAutoStartPermission(final Activity activity, final DialogInterface.OnClickListener listener) {
        PrefUtil.writeBoolean(activity, PREF_KEY_APP_AUTO_START, true);
        for (ComponentName screen : AUTO_START_SCREENS) {
            final Intent intent = new Intent().setComponent(screen);
            if (CommonUtils.isActivityAvailableForIntent(activity, intent)) {
                new AlertDialog.Builder(activity)
                        .setTitle(CommonUtils.findString("auto_start_title", R.string.auto_start_title))
                        .setMessage(CommonUtils.findString("auto_start_message", R.string.auto_start_message))
                        .setCancelable(false)
                        .setPositiveButton(CommonUtils.findString("btnTextOK", R.string.btnTextOK), (dialog, which) -> {
                            activity.startActivity(intent);
                            listener.onClick(dialog, which);
                        })
                        .show();
                return;
            }
        }
        listener.onClick(null, DialogInterface.BUTTON_NEUTRAL);
    }
}

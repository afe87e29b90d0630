package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Intent;

import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;

/**
 * Screen changes that differ in the partner web-link app (PrefUtil.isSHLApp), where the test is
 * run from a web page held by LoginActivity.
 */
public class RedirectSHLAmcatUtils {

    /**
     * Opens the pause screen; a null intent opens it without extras.
     */
    public static void launchPauseAndResumeActivity(Activity activity, Intent intent) {
        activity.startActivity(intent != null ? intent : new Intent(activity, PauseAndResumeActivity.class));
    }

    /**
     * Opens the end-of-test screen of the intent. The partner app instead goes back to its web page,
     * which LoginActivity reloads once it finds TEST_END_TAG.
     */
    public static void launchThankYouScreen(Activity activity, Intent intent) {
        if (PrefUtil.isSHLApp(activity)) {
            CommonUtils.saveStringDataIntoSharedPreference(activity, "TEST_END_TAG", "TEST_END_TAG");
            activity.startActivity(new Intent(activity, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns to the partner web flow at the page the server named.
     */
    public static void launchAHP(Activity activity, String returnUrl) {
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .putExtra("EXTRA_SHL_AUTOLOGIN_DATA", returnUrl)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}

package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Reads and writes the app's preference file TEST_AMCAT_PREF, which also holds the stored
 * TestAppStatus (PREF_KEY_TEST_APP_STATUS) and the CommonUtils string preferences.
 */
public class PrefUtil {

    static final String PREF_FILE_NAME = "TEST_AMCAT_PREF";

    /**
     * The partner web-link URL. It is also read through
     * CommonUtils.getDataFromSharedPreference under this key.
     */
    private static final String PREF_KEY_SHL_URL = "EXTRA_SHL_AUTOLOGIN_DATA";

    private static final String PREF_KEY_DEFAULT_MODULE_LANG = "PREF_KEY_DEFAULT_MODULE_LANG";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when the key is absent.
     */
    public static String readString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean readBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void writeInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getDefaultModuleLang(Context context) {
        return getPreferences(context).getString(PREF_KEY_DEFAULT_MODULE_LANG, "");
    }

    public static void setDefaultModuleLang(Context context, String moduleLang) {
        getPreferences(context).edit().putString(PREF_KEY_DEFAULT_MODULE_LANG, moduleLang).apply();
    }

    public static void setSHLURL(Context context, String url) {
        getPreferences(context).edit().putString(PREF_KEY_SHL_URL, url).apply();
    }

    public static String getSHLURL(Context context) {
        return getPreferences(context).getString(PREF_KEY_SHL_URL, "");
    }

    public static void clearSHLURLData(Context context) {
        getPreferences(context).edit().remove(PREF_KEY_SHL_URL).apply();
    }

    /**
     * True when the app was opened through a partner web link, whose URL is then stored.
     */
    public static boolean isSHLApp(Context context) {
        return !TextUtils.isEmpty(getSHLURL(context));
    }
}

package com.norrolio.testamcatlib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.views.RegistrationFormView;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: server strings, the local log, preferences, permissions, files
 * and small conversions. String preferences live in the PrefUtil file (TEST_AMCAT_PREF).
 */
public class CommonUtils {

    private static final String TABLE_LOGS = "tblLogs";

    /**
     * The permissions the proctoring settings call for, joined by PERMISSION_SEPARATOR, and the
     * full set a module still needs (those plus the module's own).
     */
    private static final String PREF_KEY_PERMISSIONS = "PREF_KEY_PERMISSIONS";
    private static final String PREF_KEY_PERMISSIONS_REQUIRED = "PREF_KEY_PERMISSIONS_REQUIRED";
    private static final String PERMISSION_SEPARATOR = "@";

    /**
     * Company whose candidates see the candidate-consent wording at registration.
     */
    private static final String CONCENTRIX_COMPANY_ID = "1096";

    private static final long AUTO_SAVE_INTERVAL_SECONDS = 30;
    private static ScheduledExecutorService autoSaveExecutor;

    /**
     * The server's text for the key in the interface language, else its English text, else the
     * app's string resource. Server strings are held in TestAmcatLibApp and, across restarts, in
     * the preferences languageStringsData / languageStringsDataEnglish.
     */
    public static String findString(String key, int resId) {
        Context context = TestAmcatLibApp.getContext();
        String value = findServerString(TestAmcatLibApp.getLanguageData(), context, "languageStringsData", key);
        if (value == null) {
            value = findServerString(TestAmcatLibApp.getEnglishLanguageData(), context, "languageStringsDataEnglish", key);
        }
        if (value != null) {
            return value;
        }
        return context == null ? "" : context.getString(resId);
    }

    private static String findServerString(Map<String, ?> languageData, Context context, String prefKey, String key) {
        if (languageData != null) {
            Object value = languageData.get(key);
            return value == null ? null : String.valueOf(value);
        }
        if (context == null) {
            return null;
        }
        String json = getDataFromSharedPreference(context, prefKey, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject strings = new JSONObject(json);
            return strings.has(key) ? strings.getString(key) : null;
        } catch (JSONException e) {
            AMLog.e(e);
            return null;
        }
    }

    /**
     * Writes one row to the local log table; the logging service sends the rows to the server.
     */
    public static void saveLogIntoDB(Context context, String title, String message, String logType, String extra, boolean isSvarLogin, String amcatId) {
        AMLog.d(title + " : " + message + " " + extra);
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("logType", logType);
        values.put("extra", extra);
        values.put("isSvarLogin", isSvarLogin ? 1 : 0);
        values.put("amcatId", amcatId);
        values.put("logTime", System.currentTimeMillis());
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            database.insert(TABLE_LOGS, null, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Logs where the user details are about to be read, before they are known.
     */
    public static void saveLogBeforeFetchingUserDetails(Context context, String title, String message, String extra, boolean isSvarLogin, String amcatId) {
        saveLogIntoDB(context, title, message, "info", extra, isSvarLogin, amcatId);
    }

    public static String getDataFromSharedPreference(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PrefUtil.PREF_FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void saveStringDataIntoSharedPreference(Context context, String key, String value) {
        context.getSharedPreferences(PrefUtil.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Stores the permissions the proctoring settings call for: location when its capture is
     * compulsory, the camera for photos or video, the microphone for video.
     */
    public static void setPermissionsInSharedPref(Context context, ProctoringDetail proctoringDetail) {
        ArrayList<String> permissions = new ArrayList<>();
        if (proctoringDetail != null) {
            if (proctoringDetail.getCaptureGeoLocation() == 1) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (proctoringDetail.getPhotoFeature() >= 1 || proctoringDetail.getVideoCaptureFeature() >= 1) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (proctoringDetail.getVideoCaptureFeature() >= 1) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        String joined = TextUtils.join(PERMISSION_SEPARATOR, permissions);
        saveStringDataIntoSharedPreference(context, PREF_KEY_PERMISSIONS, joined);
        setPermissionsRequired(context, joined);
    }

    /**
     * The proctoring permissions stored by setPermissionsInSharedPref, joined by "@".
     */
    public static String getPermissions(Context context) {
        return getDataFromSharedPreference(context, PREF_KEY_PERMISSIONS, "");
    }

    /**
     * The permissions joined by "@", or null when none were stored yet.
     */
    public static String getPermissionsRequired(Context context) {
        return getDataFromSharedPreference(context, PREF_KEY_PERMISSIONS_REQUIRED, null);
    }

    /**
     * The permissions of getPermissionsRequired, one per entry; none when none are stored.
     */
    public static String[] getPermissionsRequiredArray(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        String required = getPermissionsRequired(context);
        for (String permission : required == null ? new String[0] : required.split(PERMISSION_SEPARATOR)) {
            if (!permission.isEmpty()) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new String[0]);
    }

    public static void setPermissionsRequired(Context context, String permissions) {
        saveStringDataIntoSharedPreference(context, PREF_KEY_PERMISSIONS_REQUIRED, permissions);
    }

    public static boolean areAllPermissionsGranted(Context context) {
        String required = getPermissionsRequired(context);
        if (required == null) {
            return true;
        }
        for (String permission : required.split(PERMISSION_SEPARATOR)) {
            if (!permission.isEmpty() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text asking for the required permissions, followed by the given text.
     */
    public static String getText(Context context, String text) {
        return findString("msg_permissions_required", R.string.msg_permissions_required) + text;
    }

    public static boolean getVideoCapture(Context context) {
        ProctoringDetail proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(context);
        return proctoringDetail != null && proctoringDetail.getVideoCaptureFeature() >= 1;
    }

    /**
     * Whether the module of the given test type allows moving back and forth between questions,
     * as its client properties say.
     */
    public static boolean isBidirectional(Context context, String moduleId, String testType) {
        ModuleInfo moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, context, Long.parseLong(moduleId), Integer.parseInt(testType), false);
        if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getClientAdditionalProperties())) {
            return false;
        }
        try {
            return new JSONObject(moduleInfo.getClientAdditionalProperties()).optBoolean(APIConstants.HAS_BIDIRECTIONAL_FLOW, false);
        } catch (JSONException e) {
            AMLog.e(e);
            return false;
        }
    }

    /**
     * Marks the data protection notice as accepted when it was shown to the candidate.
     */
    public static void addDPNParams(ApiParams apiParams, ConfigEntity configEntity) {
        if (configEntity != null && configEntity.isShowDataProtectionNotice()) {
            apiParams.addParamPair(APIConstants.IS_DPN_ACCEPTED, "true");
        }
    }

    public static boolean isConcentrix(String companyId) {
        return CONCENTRIX_COMPANY_ID.equals(companyId);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Splits "key|label,key|label" data into an ordered map (the separators are regular
     * expressions). Keys and labels are trimmed; an entry without a key separator maps to itself.
     */
    public static MyLinkedHashMap<String, String> getKeyValMapFromSplit(String data, String entrySeparator, String keyValueSeparator) {
        MyLinkedHashMap<String, String> map = new MyLinkedHashMap<>();
        if (TextUtils.isEmpty(data)) {
            return map;
        }
        for (String entry : data.split(entrySeparator)) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] keyValue = entry.split(keyValueSeparator, 2);
            map.put(keyValue[0].trim(), (keyValue.length > 1 ? keyValue[1] : keyValue[0]).trim());
        }
        return map;
    }

    /**
     * Same as the three-argument form; a plain drop-down also gets a first "Select <label>" entry
     * under key "0", which counts as nothing chosen.
     */
    public static MyLinkedHashMap<String, String> getKeyValMapFromSplit(String data, String entrySeparator, String keyValueSeparator, RegistrationForm form) {
        MyLinkedHashMap<String, String> options = getKeyValMapFromSplit(data, entrySeparator, keyValueSeparator);
        if (form == null || !RegistrationFormView.RegistrationViewType.DROP_DOWN.equals(form.getType())) {
            return options;
        }
        MyLinkedHashMap<String, String> map = new MyLinkedHashMap<>();
        map.put("0", findString("select_placeholder", R.string.select_placeholder) + " " + form.getLabel() + (form.isMandatory() ? "*" : ""));
        map.putAll(options);
        return map;
    }

    /**
     * The first key whose value equals the given value, or "" when there is none.
     */
    public static String getKeyFromValueHashMap(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * The text before and after the first occurrence of the delimiter.
     */
    public static String[] splitString(String text, String delimiter) {
        return text.split(Pattern.quote(delimiter), 2);
    }

    /**
     * The instructions as HTML lines, numbered or bulleted.
     */
    public static StringBuilder buildStringInstructions(List<String> instructions, boolean isNumbered) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < instructions.size(); i++) {
            builder.append(isNumbered ? (i + 1) + ". " : "&#8226; ").append(instructions.get(i)).append("<br/>");
        }
        return builder;
    }

    /**
     * Returns the two JSON texts (header and payload) of a JWT.
     */
    public static String[] decodeJWTToken(String token) {
        String[] parts = token.split("\\.");
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return new String[]{
                new String(Base64.decode(parts[0], flags), StandardCharsets.UTF_8),
                new String(Base64.decode(parts[1], flags), StandardCharsets.UTF_8)};
    }

    /**
     * Transfer speed in KB per second for sizeInKB sent or received since startTime (ms).
     */
    public static String calculateInternetSpeed(long startTime, double sizeInKB) {
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        return String.format(Locale.US, "%.2f KBps", sizeInKB / seconds);
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteTemporaryFiles(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (file.exists() && !file.delete()) {
            AMLog.w("Could not delete " + file.getPath());
        }
    }

    /**
     * Appends the text to the API log file when shouldWrite is set.
     */
    public static void writeToFile(Context context, String text, boolean shouldWrite) {
        if (!shouldWrite) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "apiLogs.txt"), true)) {
            writer.write(text);
        } catch (IOException e) {
            AMLog.e(e);
        }
    }

    public static File getFile(String path) {
        return path == null ? null : new File(path);
    }

    /**
     * The file at the path, or null when there is none.
     */
    public static File getFileByPath(String path) {
        File file = getFile(path);
        return file != null && file.exists() ? file : null;
    }

    /**
     * Free space of the app's internal storage in MB.
     */
    public static long getAvailableInternalMemorySize(Context context) {
        return context.getFilesDir().getUsableSpace() / (1024 * 1024);
    }

    /**
     * Runs the task every AUTO_SAVE_INTERVAL_SECONDS after cancelling the previous schedule. A null
     * executor is replaced by a shared single-thread one.
     */
    public static ScheduledFuture startScheduling(ScheduledExecutorService executorService, Runnable task, ScheduledFuture previous) {
        if (previous != null) {
            previous.cancel(false);
        }
        if (executorService == null) {
            if (autoSaveExecutor == null) {
                autoSaveExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            executorService = autoSaveExecutor;
        }
        return executorService.scheduleAtFixedRate(task, AUTO_SAVE_INTERVAL_SECONDS, AUTO_SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityAvailableForIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getColor(Resources resources, int colorId) {
        return ResourcesCompat.getColor(resources, colorId, null);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /**
     * dp to px on the device screen.
     */
    public static int getDimensionsInPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * No crash-reporting service is used; the data goes to the log.
     */
    public static void crashlyticsSetCustomData(String key, Object value, boolean isUserIdentifier) {
        AMLog.d((isUserIdentifier ? "User: " : key + ": ") + value);
    }

    public static void crashlyticsRecordLog(String message) {
        AMLog.d(message);
    }

    public static void crashlyticsRecordException(Exception exception) {
        AMLog.e(exception);
    }

    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AMLog.e(e);
            }
        }
    }
}

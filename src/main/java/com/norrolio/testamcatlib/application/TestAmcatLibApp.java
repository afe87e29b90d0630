/*
 * Holds process-wide static state for the test library and tracks activity lifecycle events. The
 * static state is the previous and current question numbers, the English and selected-language
 * string maps, and the application context captured in onCreate. Counters of started and stopped
 * activities let onActivityStopped detect when no activity is visible. At that point it saves a
 * log entry and stops the background video recorder service. Two clearing methods wipe the app's
 * internal and external data directories through the recursive deleteDir helper.
 */
package com.norrolio.testamcatlib.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Application class for TestAmCAT library. Handles the activity lifecycle callbacks.
 */
public class TestAmcatLibApp extends BaseApplication {

    /**
     * Static fields are shared by every caller in the process, and the setters replace the stored
     * reference rather than copying the map.
     */
    private static HashMap<String, String> englishLanguageData;
    private static HashMap<String, String> languageData;
    private final String TAG = "APPLICATION";
    private static int previousQuestion;
    private static int currentQuestion;
    /**
     * Running counts of lifecycle events across all activities, only ever incremented and compared
     * in pairs rather than read as absolute values.
     */
    private int paused;
    private int resumed;
    private int started;
    private int stopped;

    public static int getPreviousQuestion() {
        return previousQuestion;
    }

    public static void setCurrentQuestion(int currentQuestion) {
        TestAmcatLibApp.currentQuestion = currentQuestion;
    }

    public static void setPreviousQuestion(int previousQuestion) {
        TestAmcatLibApp.previousQuestion = previousQuestion;
    }

    public static int getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * Set in onCreate from getApplicationContext, so getContext returns null until the application
     * has been created.
     */
    private static Context context;
    public static Context getContext() {
        return context;
    }

    /**
     * Deletes a file or directory tree depth-first and returns false at the first child that fails
     * to delete. Any entry named PREF_KEY_APP_PROCTORING_STATUS.xml is kept at every level, so a
     * directory holding it stays non-empty and its own delete returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!children[i].equals("PREF_KEY_APP_PROCTORING_STATUS.xml")) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // For a plain file this is the only step; for a directory it runs after the children,
        // since File.delete fails on a non-empty directory.
        return dir.delete();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
    }

    public void clearApplicationInternalData() {
        File cache = getCacheDir();
        // The cache directory's parent is the app's private data directory, so cache itself and
        // all its siblings are candidates for removal.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // The lib entry is left in place, and the log line is written whether or not
                // deleteDir succeeded.
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    AMLog.d("File /data/data/com.norrolio.testamcat/" + s + " DELETED");
                }
            }
        }
    }

    public void clearApplicationExternalData() {
        File extCache = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; in that case
        // nothing is deleted and only a log line is written.
        if (extCache != null) {
            // The external cache's parent is the app-specific external directory, whose entries
            // other than lib are removed as on the internal side.
            File extData = new File(extCache.getParent());
            if (extData.exists()) {
                String[] extChildren = extData.list();
                for (String s : extChildren) {
                    if (!s.equals("lib")) {
                        deleteDir(new File(extData, s));
                        AMLog.d("File /data/data/com.norrolio.testamcat/" + s + " DELETED");
                    }

                }
            }
        } else {
            AMLog.d("Null pointer exception while deleting data from memory");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.e("TestAmcatlib ",activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
        // resumed exceeding paused means some activity is still resumed; this value is only
        // logged.
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        Log.w("test", "application is visible: " + (started > stopped));
        // When every started activity has been stopped, none is visible. For example, A starts
        // (1/0), B starts (2/0), A stops (2/1, still visible), then B stops (2/2) and this branch
        // runs. It runs again on any later stop that leaves the counts equal.
        if(started <= stopped){
            AMLog.d("stopping now");
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Stopping application due to user action", "App stopped due to user action", "info", "", false, "");

            // The service is stopped only if isMyServiceRunning reports it running, while the log
            // entry above is saved either way.
            if(CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class))
                stopService(new Intent(getApplicationContext(), BackgroundVideoRecorder.class));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e("TestAmcatlib dest ",activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public static HashMap<String, String> getLanguageData() {
        return languageData;
    }

    public static void setLanguageData(HashMap<String, String> langData) {
        languageData = langData;
    }

    public static HashMap<String, String> getEnglishLanguageData() {
        return englishLanguageData;
    }

    public static void setEnglishLanguageData(HashMap<String, String> langData) {
        englishLanguageData = langData;
    }
}

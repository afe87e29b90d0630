package com.norrolio.testamcatlib.analytics;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics Tracker of the app.
 */
public class BaseAnalytics {

    private static Tracker tracker;

    public static synchronized Tracker getDefaultTracker(Context context) {
        if (tracker == null) {
            tracker = new Tracker(context.getApplicationContext());
        }
        return tracker;
    }
}

// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android, not
// available here): same calls, sends nothing; each hit is logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "AnalyticsTracker";

    private String screenName;

    public Tracker(Context context) {
    }

    /**
     * Screen name sent with the following hits as "&cd".
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d(TAG, "hit " + hit);
    }
}

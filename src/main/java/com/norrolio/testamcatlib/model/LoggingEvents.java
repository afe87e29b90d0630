/*
 * Wraps one Logging entry as JSON text together with the id it belongs to, so it can be passed as
 * a Parcelable or serialized. The main constructor stamps the entry with the next per-id sequence
 * number, kept in SharedPreferences, and with the device's short time-zone name.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.google.gson.Gson;

import java.util.TimeZone;

public class LoggingEvents implements Parcelable{

    private String logs;
    private String amcatId;

    /**
     * Computed once when the class loads, as the short standard-time display name. A later change
     * of the default time zone is not picked up.
     */
    private static String tz = TimeZone.getDefault().getDisplayName(false,
            TimeZone.SHORT);

    protected LoggingEvents(Parcel in) {
        logs = in.readString();
        amcatId = in.readString();
    }

    /**
     * Reads the stored counter for this id, increments it, assigns it to the entry and stores it
     * back before serializing. For example, a stored 4 gives the entry id 5 and stores 5. apply
     * updates the in-memory preferences at once, so the next readInt sees the new value even
     * before it reaches disk.
     */
    public LoggingEvents(Context context,String amCatId, Logging logging)
    {
        int id = readInt(context,amCatId) + 1;
        logging.setId(id);
        writeInt(context,amCatId,id);
        logging.setTz("" + tz);
        this.logs = logging.toString();
        this.amcatId = amCatId;
    }

    public static void writeInt(Context context,String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "LOGGING_COUNTER_PREF_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 when the key is absent, or when it holds a non-int value (that ClassCastException
     * is logged). So the first event for an id gets sequence 1.
     */
    public static int readInt(Context context,String key) {
        int result = 0;
        SharedPreferences prefs = context.getSharedPreferences(
                "LOGGING_COUNTER_PREF_NAME", Context.MODE_PRIVATE);
        try {
            result = prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            AMLog.e(e);
        }
        return result;
    }

    public static final Creator<LoggingEvents> CREATOR = new Creator<LoggingEvents>() {
        @Override
        public LoggingEvents createFromParcel(Parcel in) {
            return new LoggingEvents(in);
        }

        @Override
        public LoggingEvents[] newArray(int size) {
            return new LoggingEvents[size];
        }
    };

    public LoggingEvents() {
    }

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(logs);
        dest.writeString(amcatId);
    }

    /**
     * Serializes both fields with Gson. Since logs already holds JSON text, it appears inside the
     * output as an escaped string.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(String amcatId) {
        this.amcatId = amcatId;
    }
}

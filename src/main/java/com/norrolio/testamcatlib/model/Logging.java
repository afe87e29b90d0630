package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

/**
 * One local log row sent to the server by the logging job, as JSON: title, message, log type,
 * extra data and time (epoch millis), plus the sequence id and time zone LoggingEvents adds.
 */
public class Logging {

    private int id;
    private String title;
    private String message;
    private String logType;
    private String extra;
    private long logTime;
    private String tz;

    public Logging(String title, String message, String logType, String extra, long logTime) {
        this.title = title;
        this.message = message;
        this.logType = logType;
        this.extra = extra;
        this.logTime = logTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

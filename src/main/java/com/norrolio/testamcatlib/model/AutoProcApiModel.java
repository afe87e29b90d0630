package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

/**
 * The auto-proctoring report sent as Gson JSON in the "data" field of proctoring/autoproc-capture,
 * e.g. {"offFocus":{"startTime":1700000000000,"moduleId":12,"endTime":1700000042000}}.
 */
public class AutoProcApiModel {

    private OffFocus offFocus;

    public AutoProcApiModel(OffFocus offFocus) {
        this.offFocus = offFocus;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * One interval in which the app was out of focus, in epoch milliseconds, during a module.
     */
    public static class OffFocus {
        private Long startTime;
        private int moduleId;
        private Long endTime;

        public OffFocus(Long startTime, int moduleId, Long endTime) {
            this.startTime = startTime;
            this.moduleId = moduleId;
            this.endTime = endTime;
        }
    }
}

package com.norrolio.testamcatlib.enums;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress of one module ("moduleStatus"): -1 not reached yet, 0 not started, 1 first question
 * delivered, 2 half of the questions delivered, 3 last question delivered, 4 to 6 over (5 time
 * out, 6 completed). The server may send any of them.
 *
 * A Parcelable class rather than an enum: screens pass it as an intent extra, and an enum
 * (Serializable too) would make putExtra ambiguous. One shared instance per status; equal
 * statuses are equal.
 */
public final class ModuleStatus implements Parcelable {

    private static final Map<Integer, ModuleStatus> INSTANCES = new HashMap<>();

    private final int status;

    private ModuleStatus(int status) {
        this.status = status;
    }

    public static synchronized ModuleStatus getInstance(int status) {
        ModuleStatus moduleStatus = INSTANCES.get(status);
        if (moduleStatus == null) {
            moduleStatus = new ModuleStatus(status);
            INSTANCES.put(status, moduleStatus);
        }
        return moduleStatus;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleStatus && ((ModuleStatus) o).status == status;
    }

    @Override
    public int hashCode() {
        return status;
    }

    @Override
    public String toString() {
        return "ModuleStatus(" + status + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
    }

    public static final Creator<ModuleStatus> CREATOR = new Creator<ModuleStatus>() {
        @Override
        public ModuleStatus createFromParcel(Parcel in) {
            return getInstance(in.readInt());
        }

        @Override
        public ModuleStatus[] newArray(int size) {
            return new ModuleStatus[size];
        }
    };
}

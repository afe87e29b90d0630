package com.norrolio.testamcatlib.enums;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind of a module ("moduleClass"/"moduleType"), e.g. 1, 21 and 22 preloadable question
 * modules (22 SVAR CBT), 3 and 15 audio modules, 11 and 12 personality, 23 multi-chat
 * simulation. The server may send any number.
 *
 * A Parcelable class rather than an enum: it travels as an intent extra, and an enum
 * (Serializable too) would make putExtra ambiguous. One shared instance per type; equal types
 * are equal.
 */
public final class ModuleClass implements Parcelable {

    private static final Map<Integer, ModuleClass> INSTANCES = new HashMap<>();

    private final int moduleType;

    private ModuleClass(int moduleType) {
        this.moduleType = moduleType;
    }

    public static synchronized ModuleClass getInstance(int moduleType) {
        ModuleClass moduleClass = INSTANCES.get(moduleType);
        if (moduleClass == null) {
            moduleClass = new ModuleClass(moduleType);
            INSTANCES.put(moduleType, moduleClass);
        }
        return moduleClass;
    }

    public int getModuleType() {
        return moduleType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleClass && ((ModuleClass) o).moduleType == moduleType;
    }

    @Override
    public int hashCode() {
        return moduleType;
    }

    @Override
    public String toString() {
        return "ModuleClass(" + moduleType + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(moduleType);
    }

    public static final Creator<ModuleClass> CREATOR = new Creator<ModuleClass>() {
        @Override
        public ModuleClass createFromParcel(Parcel in) {
            return getInstance(in.readInt());
        }

        @Override
        public ModuleClass[] newArray(int size) {
            return new ModuleClass[size];
        }
    };
}

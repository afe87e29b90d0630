package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A registered or resumed test: its amcatId and the modules chosen for it, in test order. The
 * modules are null until they are chosen.
 */
public class TestDetailAmcat implements Parcelable {

    @Required
    private String amcatId;
    private ArrayList<ModuleInfo> chosenModules;

    public TestDetailAmcat() {
    }

    /**
     * Reads the register / resume-test reply: amcatId and chosenModules (an array of moduleInfo
     * objects, absent or null when modules are still to be chosen). A missing amcatId throws.
     */
    public static TestDetailAmcat parse(CustomJsonObject testObject) throws CriticalValueInvalidException, JSONException {
        TestDetailAmcat testDetailAmcat = new TestDetailAmcat();
        testDetailAmcat.amcatId = testObject.getString(APIConstants.AMCAT_ID);
        JSONArray modules = testObject.optJSONArray(APIConstants.CHOSEN_MODULES);
        if (modules != null) {
            testDetailAmcat.chosenModules = new ArrayList<>();
            for (int i = 0; i < modules.length(); i++) {
                testDetailAmcat.chosenModules.add(ModuleInfo.parseModuleInfo(new CustomJsonObject(modules.getJSONObject(i))));
            }
        }
        BaseModel.checkRequired(testDetailAmcat);
        return testDetailAmcat;
    }

    public String getAmcatId() {
        return amcatId;
    }

    public ArrayList<ModuleInfo> getChosenModules() {
        return chosenModules;
    }

    public void setChosenModules(ArrayList<ModuleInfo> chosenModules) {
        this.chosenModules = chosenModules;
    }

    protected TestDetailAmcat(Parcel in) {
        amcatId = in.readString();
        chosenModules = in.createTypedArrayList(ModuleInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amcatId);
        dest.writeTypedList(chosenModules);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestDetailAmcat> CREATOR = new Creator<TestDetailAmcat>() {
        @Override
        public TestDetailAmcat createFromParcel(Parcel in) {
            return new TestDetailAmcat(in);
        }

        @Override
        public TestDetailAmcat[] newArray(int size) {
            return new TestDetailAmcat[size];
        }
    };
}

package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a test stands: the current module, its status and time left (seconds), the test status,
 * and the state of each question of the module. pid is the row id of the stored copy.
 */
public class ResumeStatus implements Parcelable {

    private int pid;
    private int moduleId;
    @Required
    private ModuleStatus moduleStatus;
    @Required
    private TestStatus testStatus;
    private int moduleTimeLeft;
    private ArrayList<QuestionState> questionStates;

    public ResumeStatus() {
    }

    /**
     * Reads the resumeStatus object of the resume-test reply: {"moduleId":12,"moduleStatus":2,
     * "testStatus":1,"moduleTimeLeft":1500,"questionStates":{"1":3,"2":1}}, where questionStates
     * maps question number to state (it may also come as that object's JSON text). Throws when the
     * module or test status is missing or unknown.
     */
    public static ResumeStatus parse(CustomJsonObject resumeObject) throws CriticalValueInvalidException, JSONException {
        ResumeStatus resumeStatus = new ResumeStatus();
        resumeStatus.moduleId = resumeObject.getInt(APIConstants.MODULE_ID);
        if (resumeObject.has(APIConstants.MODULE_STATUS)) {
            resumeStatus.moduleStatus = ModuleStatus.getInstance(resumeObject.getInt(APIConstants.MODULE_STATUS));
        }
        if (resumeObject.has(APIConstants.TEST_STATUS)) {
            try {
                resumeStatus.testStatus = TestStatus.getInstance(resumeObject.getInt(APIConstants.TEST_STATUS));
            } catch (IllegalArgumentException e) {
                AMLog.e(e);
            }
        }
        resumeStatus.moduleTimeLeft = resumeObject.getInt(APIConstants.MODULE_TIME_LEFT);
        Object states = resumeObject.opt(APIConstants.QUESTION_STATES);
        if (states instanceof String && !((String) states).isEmpty()) {
            states = new JSONObject((String) states);
        }
        if (states instanceof JSONObject) {
            resumeStatus.questionStates = new ArrayList<>();
            Iterator<String> numbers = ((JSONObject) states).keys();
            while (numbers.hasNext()) {
                String number = numbers.next();
                resumeStatus.questionStates.add(new QuestionState(((JSONObject) states).getInt(number), Integer.parseInt(number)));
            }
            Collections.sort(resumeStatus.questionStates, new Comparator<QuestionState>() {
                @Override
                public int compare(QuestionState first, QuestionState second) {
                    return Integer.compare(first.getQuestionNo(), second.getQuestionNo());
                }
            });
        }
        BaseModel.checkRequired(resumeStatus);
        return resumeStatus;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public ModuleStatus getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(ModuleStatus moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public TestStatus getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(TestStatus testStatus) {
        this.testStatus = testStatus;
    }

    public int getModuleTimeLeft() {
        return moduleTimeLeft;
    }

    public void setModuleTimeLeft(int moduleTimeLeft) {
        this.moduleTimeLeft = moduleTimeLeft;
    }

    public ArrayList<QuestionState> getQuestionStates() {
        return questionStates;
    }

    public void setQuestionStates(ArrayList<QuestionState> questionStates) {
        this.questionStates = questionStates;
    }

    protected ResumeStatus(Parcel in) {
        pid = in.readInt();
        moduleId = in.readInt();
        moduleStatus = in.readParcelable(ModuleStatus.class.getClassLoader());
        testStatus = (TestStatus) in.readSerializable();
        moduleTimeLeft = in.readInt();
        int count = in.readInt();
        if (count >= 0) {
            questionStates = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int state = in.readInt();
                questionStates.add(new QuestionState(state, in.readInt()));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(moduleId);
        dest.writeParcelable(moduleStatus, flags);
        dest.writeSerializable(testStatus);
        dest.writeInt(moduleTimeLeft);
        dest.writeInt(questionStates == null ? -1 : questionStates.size());
        if (questionStates != null) {
            for (QuestionState questionState : questionStates) {
                dest.writeInt(questionState.getState());
                dest.writeInt(questionState.getQuestionNo());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResumeStatus> CREATOR = new Creator<ResumeStatus>() {
        @Override
        public ResumeStatus createFromParcel(Parcel in) {
            return new ResumeStatus(in);
        }

        @Override
        public ResumeStatus[] newArray(int size) {
            return new ResumeStatus[size];
        }
    };
}

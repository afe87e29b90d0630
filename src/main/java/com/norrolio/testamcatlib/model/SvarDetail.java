package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * The candidate of a svar-id (audio test) login, or of an audio module inside a test: ids, names,
 * the module, the registration form and the texts of the headphone and microphone checks.
 */
public class SvarDetail implements Parcelable {

    private long pid;
    private String svarId;
    @Required
    private String amcatId;
    private int tpodId;
    private String firstName;
    private String middleName;
    private String lastName;
    private String emailId;
    private int moduleId;
    private ModuleInfo moduleInfo;
    private String registrationFormFieldsJson;
    private InstructionText headphoneInstructions;
    private InstructionText micInstructions;
    private InstructionText micInstructionsFailed;
    private InstructionText illustrations;
    private String headphoneClarityFileIdentifier;

    public SvarDetail() {
    }

    /**
     * Reads the svar-login reply's svarDetails object: svarId, amcatId, tpodId, names, emailId,
     * moduleInfo, registrationFormFields (kept as JSON text), headphoneInstructions,
     * micInstructions, micFailureText, illustrations and headphoneClarityFileIdentifier. A missing
     * amcatId throws.
     */
    public static SvarDetail parseSvarDetail(CustomJsonObject svarObject) throws CriticalValueInvalidException {
        if (svarObject == null) {
            throw new CriticalValueInvalidException("svarDetails missing in the svar login reply");
        }
        SvarDetail svarDetail = new SvarDetail();
        svarDetail.svarId = svarObject.getString(APIConstants.PARAM_SVAR_ID);
        svarDetail.amcatId = svarObject.getString(APIConstants.AMCAT_ID);
        svarDetail.tpodId = svarObject.optInt(APIConstants.T_POD_ID);
        svarDetail.firstName = svarObject.getString(APIConstants.FIRST_NAME);
        svarDetail.middleName = svarObject.getString(APIConstants.MIDDLE_NAME);
        svarDetail.lastName = svarObject.getString(APIConstants.LAST_NAME);
        svarDetail.emailId = svarObject.getString(APIConstants.EMAIL_ID);
        CustomJsonObject moduleObject = svarObject.getJSONObject(APIConstants.MODULE_INFO);
        if (moduleObject != null) {
            svarDetail.moduleInfo = ModuleInfo.parseModuleInfo(moduleObject);
            svarDetail.moduleId = svarDetail.moduleInfo.getModuleId();
        }
        svarDetail.registrationFormFieldsJson = svarObject.getString(APIConstants.REGISTRATION_FORM_FIELDS);
        svarDetail.headphoneInstructions = InstructionText.parse(svarObject.getJSONObject(APIConstants.HEADPHONE_INSTRUCTIONS));
        svarDetail.micInstructions = InstructionText.parse(svarObject.getJSONObject(APIConstants.MIC_INSTRUCTIONS));
        svarDetail.micInstructionsFailed = InstructionText.parse(svarObject.getJSONObject(APIConstants.MIC_INSTRUCTIONS_FAILED));
        svarDetail.illustrations = InstructionText.parse(svarObject.getJSONObject(APIConstants.ILLUSTRATIONS));
        svarDetail.headphoneClarityFileIdentifier = svarObject.getString(APIConstants.HEADPHONE_CLARITY_FILE_IDENTIFIER);
        BaseModel.checkRequired(svarDetail);
        return svarDetail;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getSvarId() {
        return svarId;
    }

    public String getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(String amcatId) {
        this.amcatId = amcatId;
    }

    public int getTpodId() {
        return tpodId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public String getRegistrationFormFieldsJson() {
        return registrationFormFieldsJson;
    }

    public InstructionText getHeadphoneInstructions() {
        return headphoneInstructions;
    }

    public InstructionText getMicInstructions() {
        return micInstructions;
    }

    public InstructionText getMicInstructionsFailed() {
        return micInstructionsFailed;
    }

    public InstructionText getIllustrations() {
        return illustrations;
    }

    public String getHeadphoneClarityFileIdentifier() {
        return headphoneClarityFileIdentifier;
    }

    protected SvarDetail(Parcel in) {
        pid = in.readLong();
        svarId = in.readString();
        amcatId = in.readString();
        tpodId = in.readInt();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        emailId = in.readString();
        moduleId = in.readInt();
        moduleInfo = in.readParcelable(ModuleInfo.class.getClassLoader());
        registrationFormFieldsJson = in.readString();
        headphoneInstructions = in.readParcelable(InstructionText.class.getClassLoader());
        micInstructions = in.readParcelable(InstructionText.class.getClassLoader());
        micInstructionsFailed = in.readParcelable(InstructionText.class.getClassLoader());
        illustrations = in.readParcelable(InstructionText.class.getClassLoader());
        headphoneClarityFileIdentifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pid);
        dest.writeString(svarId);
        dest.writeString(amcatId);
        dest.writeInt(tpodId);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(emailId);
        dest.writeInt(moduleId);
        dest.writeParcelable(moduleInfo, flags);
        dest.writeString(registrationFormFieldsJson);
        dest.writeParcelable(headphoneInstructions, flags);
        dest.writeParcelable(micInstructions, flags);
        dest.writeParcelable(micInstructionsFailed, flags);
        dest.writeParcelable(illustrations, flags);
        dest.writeString(headphoneClarityFileIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SvarDetail> CREATOR = new Creator<SvarDetail>() {
        @Override
        public SvarDetail createFromParcel(Parcel in) {
            return new SvarDetail(in);
        }

        @Override
        public SvarDetail[] newArray(int size) {
            return new SvarDetail[size];
        }
    };
}

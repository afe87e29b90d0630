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
 * One field of the registration form: its label and name, its type ("Text Box", "Drop Down",
 * "Multi-Select Drop Down", "Calendar", "File Upload" …), the page (group) and section (subgroup)
 * it sits in, its choices ("key|label,…"), its validation JSON and whether it is mandatory. Fields
 * order by group, then by weight.
 */
public class RegistrationForm implements Parcelable, Comparable<RegistrationForm> {

    private String label;
    @Required
    private String name;
    @Required
    private String type;
    private String typeSpecialCase;
    private String datatype;
    private String data;
    private String validation;
    private String infoText;
    private int formId;
    private int weight;
    private int groupId;
    private String groupName;
    private String groupLabel;
    private int subgroupId;
    private String subgroupLabel;
    private boolean isMandatory;

    public RegistrationForm() {
    }

    public RegistrationForm(String label, int weight, boolean isMandatory, String type, String name) {
        this.label = label;
        this.weight = weight;
        this.isMandatory = isMandatory;
        this.type = type;
        this.name = name;
    }

    /**
     * Reads formFields of the get-registration-form reply (or svarDetails.registrationFormFields):
     * [{label,name,type,groupId,groupName,groupLabel,subgroupId,subgroupLabel,isMandatory,weight,
     * datatype,data,validations,infoText,formId}]. A field without name or type throws.
     */
    public static ArrayList<RegistrationForm> parseRegistrationForm(JSONArray formFields) throws JSONException, CriticalValueInvalidException {
        ArrayList<RegistrationForm> list = new ArrayList<>();
        for (int i = 0; i < formFields.length(); i++) {
            CustomJsonObject fieldObject = new CustomJsonObject(formFields.getJSONObject(i));
            RegistrationForm form = new RegistrationForm();
            form.label = fieldObject.getString(APIConstants.FORM_LABEL);
            form.name = fieldObject.getString(APIConstants.FORM_FIELD_NAME);
            form.type = fieldObject.getString(APIConstants.FORM_TYPE);
            form.datatype = fieldObject.getString(APIConstants.FORM_DATA_TYPE);
            form.data = fieldObject.getString(APIConstants.FORM_DATA);
            form.validation = fieldObject.getString(APIConstants.FORM_VALIDATIONS);
            form.infoText = fieldObject.getString(APIConstants.INFO_TEXT);
            form.formId = fieldObject.optInt(APIConstants.FORM_ID);
            form.weight = fieldObject.optInt(APIConstants.FORM_WEIGHT);
            form.groupId = fieldObject.getInt(APIConstants.FORM_GROUP_ID);
            form.groupName = fieldObject.getString(APIConstants.FORM_GROUP_NAME);
            form.groupLabel = fieldObject.getString(APIConstants.FORM_GROUP_LABEL);
            form.subgroupId = fieldObject.optInt(APIConstants.FORM_SUB_GROUP_ID);
            form.subgroupLabel = fieldObject.getString(APIConstants.FORM_SUBGROUP_LABEL);
            form.isMandatory = fieldObject.optBoolean(APIConstants.IS_MANDATORY);
            BaseModel.checkRequired(form);
            list.add(form);
        }
        return list;
    }

    @Override
    public int compareTo(RegistrationForm other) {
        if (groupId != other.groupId) {
            return Integer.compare(groupId, other.groupId);
        }
        return Integer.compare(weight, other.weight);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeSpecialCase() {
        return typeSpecialCase;
    }

    public void setTypeSpecialCase(String typeSpecialCase) {
        this.typeSpecialCase = typeSpecialCase;
    }

    public String getDatatype() {
        return datatype;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getValidation() {
        return validation;
    }

    public String getInfoText() {
        return infoText;
    }

    public int getFormId() {
        return formId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public int getSubgroupId() {
        return subgroupId;
    }

    public String getSubgroupLabel() {
        return subgroupLabel;
    }

    public void setSubgroupLabel(String subgroupLabel) {
        this.subgroupLabel = subgroupLabel;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    protected RegistrationForm(Parcel in) {
        label = in.readString();
        name = in.readString();
        type = in.readString();
        typeSpecialCase = in.readString();
        datatype = in.readString();
        data = in.readString();
        validation = in.readString();
        infoText = in.readString();
        formId = in.readInt();
        weight = in.readInt();
        groupId = in.readInt();
        groupName = in.readString();
        groupLabel = in.readString();
        subgroupId = in.readInt();
        subgroupLabel = in.readString();
        isMandatory = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(typeSpecialCase);
        dest.writeString(datatype);
        dest.writeString(data);
        dest.writeString(validation);
        dest.writeString(infoText);
        dest.writeInt(formId);
        dest.writeInt(weight);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeString(groupLabel);
        dest.writeInt(subgroupId);
        dest.writeString(subgroupLabel);
        dest.writeByte((byte) (isMandatory ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegistrationForm> CREATOR = new Creator<RegistrationForm>() {
        @Override
        public RegistrationForm createFromParcel(Parcel in) {
            return new RegistrationForm(in);
        }

        @Override
        public RegistrationForm[] newArray(int size) {
            return new RegistrationForm[size];
        }
    };
}

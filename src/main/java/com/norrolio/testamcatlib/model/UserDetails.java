package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The logged-in candidate: ids, names, interface language, the test-provider (TPOD) data that
 * shapes registration, and the modules that offer a language choice per module or per question.
 */
public class UserDetails implements Parcelable {

    private String amcatId;
    private String userName;
    private String emailId;
    private String fullName;
    private String interfaceLanguage;
    private int countryId;
    private String companyId;
    private int companyUserId;
    private String tpodType;
    private int tpodId;
    private int moduleDeliveryCriteria;
    private boolean poolData;
    private boolean canStartNewTest;
    private HashMap<Integer, Boolean> multilingualModules;
    private HashMap<Integer, Boolean> questionLevelModules;

    public UserDetails() {
    }

    /**
     * Reads the login reply's userDetails object. multilingualModules and
     * questionLevelToggleModules are objects of module id to flag, e.g. {"12":true}.
     */
    public static UserDetails parseUserDetails(CustomJsonObject userObject) {
        UserDetails userDetails = new UserDetails();
        userDetails.amcatId = userObject.getString(APIConstants.AMCAT_ID);
        userDetails.userName = userObject.getString(APIConstants.USER_NAME);
        userDetails.emailId = userObject.getString(APIConstants.EMAIL_ID);
        userDetails.fullName = userObject.getString(APIConstants.FULL_NAME);
        userDetails.interfaceLanguage = userObject.getString(APIConstants.INTERFACE_LANGUAGE);
        userDetails.countryId = userObject.getInt(APIConstants.COUNTRY_ID);
        userDetails.companyId = userObject.getString(APIConstants.COMPANY_ID);
        userDetails.companyUserId = userObject.getInt(APIConstants.COMPANY_USER_ID);
        userDetails.tpodType = userObject.getString(APIConstants.T_POD_TYPE);
        userDetails.tpodId = userObject.getInt(APIConstants.T_POD_ID);
        userDetails.moduleDeliveryCriteria = userObject.getInt(APIConstants.MODULE_DELIVERY_CRITERIA);
        userDetails.poolData = userObject.getBoolean(APIConstants.POOL_DATA);
        userDetails.canStartNewTest = userObject.getBoolean(APIConstants.CAN_START_NEW_TEST);
        userDetails.multilingualModules = parseModuleFlags(userObject.optJSONObject(APIConstants.MULTILINGUAL_MODULES));
        userDetails.questionLevelModules = parseModuleFlags(userObject.optJSONObject(APIConstants.QUESTION_LEVEL_MODULES));
        return userDetails;
    }

    private static HashMap<Integer, Boolean> parseModuleFlags(JSONObject flagsObject) {
        HashMap<Integer, Boolean> flags = new HashMap<>();
        if (flagsObject != null) {
            Iterator<String> keys = flagsObject.keys();
            while (keys.hasNext()) {
                String moduleId = keys.next();
                flags.put(Integer.parseInt(moduleId), flagsObject.optBoolean(moduleId));
            }
        }
        return flags;
    }

    public String getAmcatId() {
        return amcatId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getInterfaceLanguage() {
        return interfaceLanguage;
    }

    public void setInterfaceLanguage(String interfaceLanguage) {
        this.interfaceLanguage = interfaceLanguage;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public int getCompanyUserId() {
        return companyUserId;
    }

    public String getTpodType() {
        return tpodType;
    }

    public int getTpodId() {
        return tpodId;
    }

    public int getModuleDeliveryCriteria() {
        return moduleDeliveryCriteria;
    }

    public boolean isPoolData() {
        return poolData;
    }

    public boolean isCanStartNewTest() {
        return canStartNewTest;
    }

    public HashMap<Integer, Boolean> getMultilingualModules() {
        return multilingualModules;
    }

    public HashMap<Integer, Boolean> getQuestionLevelModules() {
        return questionLevelModules;
    }

    protected UserDetails(Parcel in) {
        amcatId = in.readString();
        userName = in.readString();
        emailId = in.readString();
        fullName = in.readString();
        interfaceLanguage = in.readString();
        countryId = in.readInt();
        companyId = in.readString();
        companyUserId = in.readInt();
        tpodType = in.readString();
        tpodId = in.readInt();
        moduleDeliveryCriteria = in.readInt();
        poolData = in.readByte() != 0;
        canStartNewTest = in.readByte() != 0;
        multilingualModules = (HashMap<Integer, Boolean>) in.readSerializable();
        questionLevelModules = (HashMap<Integer, Boolean>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amcatId);
        dest.writeString(userName);
        dest.writeString(emailId);
        dest.writeString(fullName);
        dest.writeString(interfaceLanguage);
        dest.writeInt(countryId);
        dest.writeString(companyId);
        dest.writeInt(companyUserId);
        dest.writeString(tpodType);
        dest.writeInt(tpodId);
        dest.writeInt(moduleDeliveryCriteria);
        dest.writeByte((byte) (poolData ? 1 : 0));
        dest.writeByte((byte) (canStartNewTest ? 1 : 0));
        dest.writeSerializable(multilingualModules);
        dest.writeSerializable(questionLevelModules);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };
}

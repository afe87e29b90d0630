/*
 * Holds login and registration data taken from a JSON payload, and passes it between Android
 * components as a Parcelable. parse fills an instance from the "login" and "register" objects and
 * the top-level "region". writeToParcel and the Parcel constructor must keep the same field order,
 * which differs from the declaration order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONObject;

public class AutoLoginData implements Parcelable{

    private String username;
    private String password;
    private String language;
    private String returnUrl;
    private String authKey;
    private int partnerId;
    private boolean isAutoLogin;
    private String region;
    private String formData;
    private String securityForm;

    private String uniqueID;
    public AutoLoginData(){}

    /**
     * Builds an instance step by step inside one try block. A NullPointerException there is
     * printed, logged and reported, and the partly filled object is still returned. Fields after
     * the failing step keep their defaults: null, 0 or false. The "login" and "region" lookups run
     * before the try, so they are outside that catch.
     */
    public static AutoLoginData parse(CustomJsonObject jsonObject)
    {
        AutoLoginData autoLogin = new AutoLoginData();

        CustomJsonObject loginJsonObject = jsonObject.getJSONObject("login");
        String region = jsonObject.getString("region");
        JSONObject secJSONObject = null;
        try
        {

            // When username comes back non-null, the username, password and authkey trio is
            // stored; otherwise only uniqueID is stored. So an instance carries one of the two
            // identities, never both from this parser.
            if(loginJsonObject.getString("username") != null)
            {
                autoLogin.setUsername(loginJsonObject.getString("username"));
                autoLogin.setPassword(loginJsonObject.getString("password"));
                autoLogin.setAuthKey(loginJsonObject.getString("authkey"));
            }
            else {
                autoLogin.setUniqueID(loginJsonObject.getString("uniqueID"));
            }

            autoLogin.setLanguage(loginJsonObject.getString("language"));
            autoLogin.setReturnUrl(loginJsonObject.getString("returnUrl"));
            autoLogin.setPartnerId(loginJsonObject.getInt("partnerId"));
            // Only the integer 1 maps to true; every other value, such as 0 or 2, gives false.
            autoLogin.setAutoLogin(loginJsonObject.getInt("isAutologin") == 1 ? true : false);
            autoLogin.setRegion(region);

            CustomJsonObject registerJsonObject = jsonObject.getJSONObject("register");
            // The formdata object is kept as its JSON text, not as a parsed object.
            autoLogin.setFormData(registerJsonObject.getJSONObject("formdata").toString());
            // optJSONObject makes securityQuestion optional, so a register object without it
            // leaves secJSONObject null.
            secJSONObject = registerJsonObject.optJSONObject("securityQuestion");
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            AMLog.e(e);
            CommonUtils.crashlyticsRecordLog("AutoLoginData : Getting null auto login data : " + e.toString());
            CommonUtils.crashlyticsRecordException(e);
        }

        // Applied after the try, so securityForm stays null if the security question is missing or
        // an exception stopped parsing before it was read.
        if(secJSONObject != null)
            autoLogin.setSecurityForm(secJSONObject.toString());

        return autoLogin;
    }


    public String getSecurityForm() {
        return securityForm;
    }

    public void setSecurityForm(String securityForm) {
        this.securityForm = securityForm;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public static final Creator<AutoLoginData> CREATOR = new Creator<AutoLoginData>()
    {
        @Override
        public AutoLoginData createFromParcel(Parcel in) {
            return new AutoLoginData(in);
        }

        @Override
        public AutoLoginData[] newArray(int size) {
            return new AutoLoginData[size];
        }
    };

    /**
     * Must mirror writeToParcel exactly: partnerId, then formData and securityForm, then
     * isAutoLogin as a byte, then region and uniqueID.
     */
    protected AutoLoginData(Parcel in) {
        username = in.readString();
        password = in.readString();
        language = in.readString();
        returnUrl = in.readString();
        authKey = in.readString();
        partnerId = in.readInt();
        formData = in.readString();
        securityForm = in.readString();
        isAutoLogin = (in.readByte() != 0);
        region = in.readString();
        uniqueID = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(language);
        dest.writeString(returnUrl);
        dest.writeString(authKey);
        dest.writeInt(partnerId);
        dest.writeString(formData);
        dest.writeString(securityForm);
        dest.writeByte((byte) (isAutoLogin ? 1 : 0));
        dest.writeString(region);
        dest.writeString(uniqueID);
    }
}

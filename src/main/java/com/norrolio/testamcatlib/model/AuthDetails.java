package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * The token and secret that sign every API call after login, with the token's expiry
 * ("yyyy-MM-dd HH:mm:ss") and the user type (e.g. "Candidate TPOD").
 */
public class AuthDetails implements Parcelable {

    @Required
    private String apiToken;
    @Required
    private String apiSecretKey;
    private String expiresOn;
    private String userType;

    public AuthDetails() {
    }

    /**
     * Reads the login reply's authDetails object (apiToken, apiSecret, expiresOn, userType). A
     * missing token or secret throws.
     */
    public static AuthDetails parseAuthDetails(CustomJsonObject authDetailObj) throws CriticalValueInvalidException {
        if (authDetailObj == null) {
            throw new CriticalValueInvalidException("authDetails missing in the login reply");
        }
        AuthDetails authDetails = new AuthDetails();
        authDetails.apiToken = authDetailObj.getString(APIConstants.API_TOKEN);
        authDetails.apiSecretKey = authDetailObj.getString(APIConstants.API_SECRET);
        authDetails.expiresOn = authDetailObj.getString(APIConstants.EXPIRES_ON);
        authDetails.userType = authDetailObj.getString(APIConstants.USER_TYPE);
        BaseModel.checkRequired(authDetails);
        return authDetails;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getApiSecretKey() {
        return apiSecretKey;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public String getUserType() {
        return userType;
    }

    protected AuthDetails(Parcel in) {
        apiToken = in.readString();
        apiSecretKey = in.readString();
        expiresOn = in.readString();
        userType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiToken);
        dest.writeString(apiSecretKey);
        dest.writeString(expiresOn);
        dest.writeString(userType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthDetails> CREATOR = new Creator<AuthDetails>() {
        @Override
        public AuthDetails createFromParcel(Parcel in) {
            return new AuthDetails(in);
        }

        @Override
        public AuthDetails[] newArray(int size) {
            return new AuthDetails[size];
        }
    };
}

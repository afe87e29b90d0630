package com.norrolio.testamcatlib.model;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.network.APIConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The auto-login data the login request sends back to the server as "autologinDetails".
 */
public class AutoLoginDetails {

    private final AutoLoginData autoLoginData;

    public AutoLoginDetails(AutoLoginData autoLoginData) {
        this.autoLoginData = autoLoginData;
    }

    /**
     * The login fields of the deep link as one JSON object, e.g.
     * {"username":"u","password":"p","authkey":"k","language":"en","returnUrl":"…","partnerId":3,
     * "isAutologin":1,"region":"eu"}. Null values are left out.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(APIConstants.AUTO_LOGIN_USERNAME, autoLoginData.getUsername());
            jsonObject.put(APIConstants.AUTO_LOGIN_PASSWORD, autoLoginData.getPassword());
            jsonObject.put(APIConstants.AUTO_LOGIN_AUTH_KEY, autoLoginData.getAuthKey());
            jsonObject.put(APIConstants.AUTO_LOGIN_UNIQUE_ID, autoLoginData.getUniqueID());
            jsonObject.put(APIConstants.AUTO_LOGIN_LANGUAGE, autoLoginData.getLanguage());
            jsonObject.put(APIConstants.AUTO_LOGIN_RETURN_URL, autoLoginData.getReturnUrl());
            jsonObject.put(APIConstants.AUTO_LOGIN_PARTNER_ID, autoLoginData.getPartnerId());
            jsonObject.put(APIConstants.IS_AUTO_LOGIN, autoLoginData.isAutoLogin() ? 1 : 0);
            jsonObject.put(APIConstants.AUTO_LOGIN_FIELD_REGION, autoLoginData.getRegion());
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return jsonObject.toString();
    }
}

package com.norrolio.testamcatlib.callbacks;

import android.view.View;

import com.norrolio.testamcatlib.model.RegistrationForm;

import org.json.JSONException;

/**
 * Requests of a registration form field to its screen.
 */
public interface ShowDataIntoList {

    void showList(String name, String key);

    void onMultiSelect(View view, RegistrationForm registrationForm);

    void checkPermissionAndUploadResume(RegistrationForm registrationForm) throws JSONException;
}

package com.norrolio.testamcatlib.enums;

/**
 * How the current sign-in was started.
 */
public enum LoginType {
    AMCAT_AUTO_LOGIN,
    AMCAT_TEST_LOGIN,
    SHL_AUTO_LOGIN,
    SVAR_TEST_LOGIN
}

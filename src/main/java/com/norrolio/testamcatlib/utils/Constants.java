package com.norrolio.testamcatlib.utils;

/**
 * Constants shared by the screens.
 */
public class Constants {

    /**
     * Intent extra that carries the parsed AutoLoginData from the splash to the login screen.
     */
    public static final String EXTRA_AUTOLOGIN_DATA = "EXTRA_AUTOLOGIN_DATA";

    /**
     * How often a failed server call is retried before the error is shown.
     */
    public static final int MAX_API_RETRY_COUNT = 3;

    /**
     * Interface languages the app offers: "en" is served by the global backend and "zh" by the
     * China backend.
     */
    public static final String[] SUPPORTED_INTERFACE_LANGUAGE_LOCALE = {"en", "zh"};

    /**
     * Value of the "default" intent extra of the module listing: whether a module language change
     * was triggered by the app (YES), refused (NO) or not made at all (DEFAULT).
     */
    public enum Trigger {
        DEFAULT(-1), NO(0), YES(1);

        private final int value;

        Trigger(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

package com.welremex.talentcentral;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welremex.talentcentral";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enX";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "2.3";
  public static final boolean IS_RELEASE = true;
  public static final String FLAVOR_CHINA = "x";
  public static final String FLAVOR_INDIA = "en";
}

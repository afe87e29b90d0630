package com.norrolio.testamcatlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.norrolio.testamcatlib";
  public static final String BUILD_TYPE = "release";
  public static final String AMCAT_TEST_SERVER_URL = "https://testapi.example";
  public static final String AMCAT_TEST_SERVER_URL_CHINA = "https://testapi-cn.example";
  public static final String AMCAT_TEST_S3_URL_INDIA = "https://s3.amazonaws.com/sample-images/backend_api_url.json";
  public static final String AMCAT_TEST_S3_URL_CHINA = "https://s3.cn-north-1.amazonaws.com.cn/sample-images-cn/backend_api_url.json";
  public static final boolean IS_RELEASE = Boolean.parseBoolean("true");
  public static final long VERSION_CODE = 28L;
  public static final String VERSION_NAME = "2.3";
}

package com.tortarel.juhuotong;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.tortarel.juhuotong";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tx";
  public static final int VERSION_CODE = 13011;
  public static final String VERSION_NAME = "3.1.1";
  public static final Boolean LOAD_FROM_ASSETS = false;
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
  public static final String BUILD_TIME = "2022-09-28 19:08";
}

package com.xiaomi.smarthome.tv;

public final class BuildConfig {
  public static final boolean APP_DEBUG = false;
  /** App build mode, Debug or Release */
  public static final boolean APP_RELEASE = true;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xiaomi.smarthome.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FENGMI";
  public static final int VERSION_CODE = 269;
  public static final String VERSION_NAME = "2.5.9";
  public static final String AD_URL = "https://ads.tv.example";
  public static final String CHANNEL = "SmartHomeTV_FENGMI";
  public static final String SERVER_ENV = "release";
  public static final String SERVER_TAG = "CN";
  public static final Boolean THIRD_LOGIN = false;
}

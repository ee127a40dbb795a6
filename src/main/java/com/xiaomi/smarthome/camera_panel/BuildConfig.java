package com.xiaomi.smarthome.camera_panel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.smarthome.camera_panel";
  public static final String BUILD_TYPE = "sdk";
}

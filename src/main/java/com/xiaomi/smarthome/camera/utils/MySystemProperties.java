package com.xiaomi.smarthome.camera.utils;

import java.lang.reflect.Method;

/**
 * Reads a TV system property (android.os.SystemProperties is hidden); "" when it can't be read.
 */
public class MySystemProperties {
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}

package com.xiaomi.passport.utils;

import android.util.Log;

/**
 * Usage events of the passport screens. The flag tells a registration started from this phone's SIM
 * (uplink) or a flow started with the skip-login option. They are only logged.
 */
public class PassportStatHelper {
    private static final String TAG = "PassportStat";

    public static void statCountEvent(String event) {
        statCountEvent(event, false);
    }

    public static void statCountEvent(String event, boolean flag) {
        Log.d(TAG, event + (flag ? " (flagged)" : ""));
    }

    public static void statEvent(String event, boolean flag) {
        statCountEvent(event, flag);
    }

    public static void recordEvent(String event) {
        statCountEvent(event, false);
    }

    public static void recordEvent(String event, boolean flag) {
        statCountEvent(event, flag);
    }

    public static void recordClickEvent(String event, boolean flag) {
        statCountEvent(event, flag);
    }

    public static void recordFlaggedEvent(String event, boolean flag) {
        statCountEvent(event, flag);
    }

    public static void statRegisterEvent(String event, boolean flag) {
        statCountEvent(event, flag);
    }

    public static void statRegisterError(String error) {
        Log.d(TAG, "register error " + error);
    }

    public static void recordError(String error) {
        statRegisterError(error);
    }
}

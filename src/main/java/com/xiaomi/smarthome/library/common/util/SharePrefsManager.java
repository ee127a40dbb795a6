/*
 * Reads and writes single string, int and long values; the Context overloads open the named file
 * in private mode on each call. Setters differ in how they save: the int, long and plain string
 * Context setters commit and block until the value is written, while the Async setter and the
 * SharedPreferences overload apply in the background.
 */
package com.xiaomi.smarthome.library.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files: one value per (file, key).
 */
public class SharePrefsManager {

    private static SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getSettingString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static String getSettingString(SharedPreferences prefs, String key, String def) {
        return prefs.getString(key, def);
    }

    public static void setSettingString(SharedPreferences prefs, String key, String value) {
        // apply returns at once and writes later, so a crash right afterwards may lose the value.
        prefs.edit().putString(key, value).apply();
    }

    public static void setSettingString(Context context, String file, String key, String value) {
        // commit writes to disk before returning; its boolean result is discarded.
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static void setSettingStringAsync(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static int getSettingInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void setSettingInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }

    public static long getSettingLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void setSettingLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).commit();
    }
}

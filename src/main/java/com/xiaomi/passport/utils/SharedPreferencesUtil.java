/*
 * Wraps one app-private SharedPreferences file, opened once in the constructor, with typed getters
 * and setters. Each setter opens its own editor and commits with apply(), so the value is readable
 * at once and reaches disk in the background.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One named preferences file of the passport code. */
public class SharedPreferencesUtil {
    private final SharedPreferences prefs;

    public SharedPreferencesUtil(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key yields null; there is no caller-supplied default here.
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}

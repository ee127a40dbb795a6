/*
 * Keeps one SharedPreferences object per file name in a lazily created static cache, so each name
 * is opened from the application context only once. String settings are read and written through
 * the cached objects.
 */
package com.xiaomi.smarthome.camera.panel.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.sylanor.AVConfig;

import java.util.HashMap;

public class SharePrefsManager {
    /**
     * Keyed by preferences file name. It is created on the first getSharedPrefs call that has a
     * non-empty name.
     */
    private static HashMap<String, SharedPreferences> mPreferenceMap;

    public static String getSettingString(String name, String key, String defaultValue) {
        SharedPreferences sharedPrefs = getSharedPrefs(name);
        // An empty name yields no preferences, and an empty key is never looked up. Both cases
        // return defaultValue.
        if (sharedPrefs == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        } else {
            return sharedPrefs.getString(key, defaultValue);
        }
    }

    public static SharedPreferences getSharedPrefs(String name) {
        SharedPreferences preferences = null;
        if (!TextUtils.isEmpty(name)) {
            if (mPreferenceMap == null) {
                mPreferenceMap = new HashMap<>();
            }
            if (!mPreferenceMap.containsKey(name)) {
                // Mode 0 is Context.MODE_PRIVATE.
                preferences = AVConfig.getContext().getSharedPreferences(name, 0);
                mPreferenceMap.put(name, preferences);
            } else {
                preferences = mPreferenceMap.get(name);
            }
        }
        return preferences;
    }

    public static void setSettingString(String name, String key, String value) {
        SharedPreferences sharedPrefs = getSharedPrefs(name);
        if (sharedPrefs != null) {
            // commit writes synchronously. With an empty name nothing is stored.
            sharedPrefs.edit().putString(key, value).commit();
        }
    }
}

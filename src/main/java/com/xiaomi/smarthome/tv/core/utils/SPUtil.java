/*
 * Reads and writes string and int settings in one private preferences file under the app context
 * from CoreApi. get and getInstance return the same lazily created instance.
 */
package com.xiaomi.smarthome.tv.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.smarthome.tv.core.CoreApi;

/**
 * The TV app's small settings (walking-pad did, camera quality), one preferences file.
 */
public class SPUtil {
    private static final String FILE = "tv_core_settings";
    private static SPUtil sInstance;

    public static synchronized SPUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SPUtil();
        }
        return sInstance;
    }

    public static SPUtil get() {
        return getInstance();
    }

    /**
     * The file is looked up on every call, so the app context must be available whenever a setting
     * is read or written.
     */
    private SharedPreferences prefs() {
        return CoreApi.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null for a key that was never stored.
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}

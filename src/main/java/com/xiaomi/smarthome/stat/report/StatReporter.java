/*
 * Each post builds one JSON record (category, mapped key, value, params, extra, time), logs it,
 * appends its text to the shared ReportStorage and asks StatLogUploader for a delayed upload. The
 * storage is a single static instance, created lazily under files/stat the first time an app
 * context is available. Until then, records are logged but not stored.
 */
package com.xiaomi.smarthome.stat.report;

import android.content.Context;
import android.util.Log;

import com.xiaomi.smarthome.core.SmartHomeClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Records the events of one category as JSON lines in the local report storage (files/stat),
 * from where they are uploaded.
 */
public class StatReporter {
    private static final String TAG = "StatReporter";
    /**
     * Shared by all reporters and by StatLogUploader; null until an app context is available.
     */
    private static ReportStorage sStorage;
    private final String mCategory;

    public StatReporter(String category) {
        mCategory = category;
    }

    /**
     * Synchronized so that concurrent first calls create only one storage.
     */
    static synchronized ReportStorage storage() {
        Context context = SmartHomeClient.getAppContext();
        if (sStorage == null && context != null) {
            File dir = new File(context.getFilesDir(), "stat");
            dir.mkdirs();
            sStorage = new ReportStorage(dir.getAbsolutePath());
        }
        return sStorage;
    }

    /** kv holds key, value, key, value ... */
    public void post(String key, Object... kv) {
        JSONObject params = new JSONObject();
        try {
            // Pairs are read two at a time, and a trailing key without a value is dropped; for
            // example, ("page", "Main", "x") gives {"page":"Main"}.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                params.put(String.valueOf(kv[i]), kv[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        postToDeveloper(key, null, params, null);
    }

    public void postToDeveloper(String key, String value, JSONObject params, String extra) {
        JSONObject stat = new JSONObject();
        try {
            stat.put("category", mCategory);
            // The key is stored as StatConfig maps it for this category, not as given.
            stat.put("key", StatConfig.getInstance().getMappedKeyId(mCategory, key));
            stat.put("value", value);
            stat.put("params", params);
            stat.put("extra", extra);
            stat.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        Log.d(TAG, stat.toString());
        ReportStorage storage = storage();
        if (storage != null) {
            storage.pushToCache(stat.toString());
            StatLogUploader.getInstance().uploadLater();
        }
    }
}

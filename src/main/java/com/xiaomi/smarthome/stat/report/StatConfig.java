/*
 * Loads stat_config.json from the app's assets and maps report key ids by type through its
 * "key_map" object. The singleton tries to load at construction and again on every lookup until a
 * load succeeds, because loading needs the app context from StatCoreApi. getMappedKeyId falls back
 * to the given keyId whenever the config, the type entry or the mapping is missing or empty.
 */
package com.xiaomi.smarthome.stat.report;

import android.content.Context;

import com.xiaomi.smarthome.core.server.internal.plugin.util.FileUtils;
import com.xiaomi.smarthome.stat.core.StatCoreApi;
import com.xiaomi.smarthome.stat.util.Streams;

import java.io.InputStream;

import org.json.JSONObject;

public class StatConfig {

    private JSONObject config = null;

    private JSONObject getConfig() {
        if (config != null) {
            return config;
        }

        Context c = StatCoreApi.getInstance().getAppContext();
        if (c == null) {
            return null;
        }

        InputStream in = null;
        try {
            in = c.getResources().getAssets().open("stat_config.json");
            byte[] b = Streams.readAll(in);
            String confstr = new String(b);
            // If reading or parsing fails, config stays null and the next call tries again.
            config = new JSONObject(confstr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(in);
        }

        return config;
    }

    /**
     * Built when the class loads; if the app context is not yet set, the constructor loads nothing
     * and lookups retry later.
     */
    private static StatConfig instance = new StatConfig();

    private StatConfig() {
        getConfig();
    }

    public static StatConfig getInstance() {
        return instance;
    }

    public String getMappedKeyId(String type, String keyId) {
        JSONObject c = getConfig();
        if (c == null) {
            return keyId;
        }

        try {
            // getJSONObject and getString throw when a key is absent, so missing entries end in
            // the catch and return keyId.
            JSONObject km = c.getJSONObject("key_map");
            if (km == null) {
                return keyId;
            }

            JSONObject tp = km.getJSONObject(type);
            if (tp == null) {
                return keyId;
            }

            String val = tp.getString(keyId);
            if (val == null || val.length() < 1) {
                return keyId;
            }
            return val;
        } catch (Exception e) {
            return keyId;
        }
    }
}

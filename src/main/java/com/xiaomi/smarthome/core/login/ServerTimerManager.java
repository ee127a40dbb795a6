package com.xiaomi.smarthome.core.login;

import android.util.Log;
import android.util.Pair;

import com.xiaomi.smarthome.core.network.api.HostUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offset between the cloud's clock and this device's, which signed requests must add.
 */
public class ServerTimerManager {
    private static final String TAG = "ServerTimerManager";

    /**
     * Blocks for one request to the API host. Returns (server time - local time in ms, true), or
     * (0, false) when the host gives no Date.
     */
    public static Pair<Long, Boolean> getServerTimeSync() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HostUtil.buildHost()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            long serverTime = connection.getHeaderFieldDate("Date", 0);
            if (serverTime > 0) {
                return new Pair<>(serverTime - System.currentTimeMillis(), true);
            }
        } catch (Exception e) {
            Log.e(TAG, "getServerTimeSync", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new Pair<>(0L, false);
    }
}

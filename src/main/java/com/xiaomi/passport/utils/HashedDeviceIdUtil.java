/*
 * Computes a SHA-1 hex id from the Android ID, following the process-wide policy held by
 * GlobalConfig. Under RUNTIME_DEVICE_ID_ONLY, the default, each call reads and hashes the Android
 * ID and nothing is cached. Under CACHED_THEN_RUNTIME_THEN_PSEUDO, a hash already stored in
 * preferences wins. Otherwise the Android ID, or a random pseudo id when that is missing, is
 * hashed and stored, so a made-up id stays the same on later calls.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.accountsdk.account.XMPassportSettings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The device id sent to the sign-in service, hashed. The process-wide policy says whether a cached id
 * and a made-up one may stand in for the runtime id.
 */
public class HashedDeviceIdUtil {
    public enum DeviceIdPolicy {
        RUNTIME_DEVICE_ID_ONLY,
        CACHED_THEN_RUNTIME_THEN_PSEUDO
    }

    public static class GlobalConfig {
        private static final GlobalConfig INSTANCE = new GlobalConfig();
        /**
         * Volatile, so a policy set on one thread is seen by the next read on another.
         */
        private volatile DeviceIdPolicy policy = DeviceIdPolicy.RUNTIME_DEVICE_ID_ONLY;

        public static GlobalConfig getInstance() {
            return INSTANCE;
        }

        public void setPolicy(DeviceIdPolicy policy) {
            this.policy = policy;
        }

        public DeviceIdPolicy getPolicy() {
            return policy;
        }
    }

    /** Null when the runtime id is missing and the policy allows nothing else. */
    public String getHashedDeviceId() {
        Context context = XMPassportSettings.getApplicationContext();
        boolean fallback = GlobalConfig.getInstance().getPolicy() == DeviceIdPolicy.CACHED_THEN_RUNTIME_THEN_PSEUDO;
        // Without an application context there is no cache and no Android ID. The result is then
        // null, or a fresh pseudo hash under the fallback policy.
        SharedPreferencesUtil cache = context == null ? null : new SharedPreferencesUtil(context, "passport_device_id");
        if (fallback && cache != null && cache.getString("hashed_device_id") != null) {
            return cache.getString("hashed_device_id");
        }
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null && fallback) {
            // The id is "pseudo-" followed by a random UUID; it differs on every call unless the
            // cache keeps the first one.
            id = "pseudo-" + UUID.randomUUID();
        }
        if (id == null) {
            return null;
        }
        String hashed = sha1(id);
        if (fallback && cache != null) {
            cache.putString("hashed_device_id", hashed);
        }
        return hashed;
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                // Each byte becomes two lowercase hex digits, negative bytes included (-1 gives
                // "ff"), so the 20-byte digest yields 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide SHA-1 and UTF-8, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}

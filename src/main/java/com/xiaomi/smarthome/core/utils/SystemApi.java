/*
 * Collects app version, OS and device facts from PackageManager, Build and Settings, and derives a
 * hashed device id from the Android id. A failed lookup falls back to an empty string instead of
 * throwing. Kept as one eagerly created singleton that holds no state of its own.
 */
package com.xiaomi.smarthome.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Device and app facts for the User-Agent and logs.
 */
public class SystemApi {
    private static final SystemApi sInstance = new SystemApi();

    public static SystemApi getInstance() {
        return sInstance;
    }

    /**
     * Swallows lookup failures such as an unknown package, so both version getters fall back to an
     * empty string on null.
     */
    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is an int, so 1024 becomes "1024".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public String getOsName() {
        return "Android";
    }

    public String getOsVersion() {
        // String.valueOf turns a null Build field into the text "null" rather than returning null.
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public String getDeviceBrand() {
        return String.valueOf(Build.BRAND);
    }

    public String getDeviceModel() {
        return String.valueOf(Build.MODEL);
    }

    public String getOsIncremental() {
        return String.valueOf(Build.VERSION.INCREMENTAL);
    }

    /**
     * A TV has no IMEI; the Android id stands for it.
     */
    public String getImei(Context context) {
        // A null lookup is mapped to an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A digest of the Android id: SHA-256 for Europe, MD5 elsewhere.
     */
    public String getDeviceId(Context context, boolean isEurope) {
        try {
            // The algorithm sets the id's length: 64 hex characters for SHA-256, 32 for MD5.
            byte[] d = MessageDigest.getInstance(isEurope ? "SHA-256" : "MD5").digest(getImei(context).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Each byte becomes two lower-case hex digits; masking with 0xff turns a byte of
                // -1 into ff instead of sign-extending it.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

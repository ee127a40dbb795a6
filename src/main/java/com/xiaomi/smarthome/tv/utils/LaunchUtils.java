/*
 * Opens the system Wi-Fi settings screen from an activity. When no installed app handles the
 * settings intent, the error is logged and not thrown to the caller.
 */
package com.xiaomi.smarthome.tv.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Starts the TV system's own screens.
 */
public class LaunchUtils {
    private static final String TAG = "LaunchUtils";

    public static void launchSettingsWifiActivity(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no Wi-Fi settings screen", e);
        }
    }
}

package com.xiaomi.smarthome.tv.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class LaunchUtils {
    /** Opens the system's Wi-Fi settings; a TV without them logs and stays. */
    public static void launchSettingsWifiActivity(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Log.e("LaunchUtils", "no Wi-Fi settings", e);
        }
    }
}

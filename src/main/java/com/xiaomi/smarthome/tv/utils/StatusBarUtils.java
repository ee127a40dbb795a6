package com.xiaomi.smarthome.tv.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Shows the system status bar over a screen or hides it.
 */
public class StatusBarUtils {
    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void dismissStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

package com.xiaomi.smarthome.core.utils;

import android.app.Activity;

public class ActivityUtils {
    /** True when there is no activity, or it is finishing or already destroyed. */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

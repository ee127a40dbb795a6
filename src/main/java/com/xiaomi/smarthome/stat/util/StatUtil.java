package com.xiaomi.smarthome.stat.util;

import android.content.Context;

import com.xiaomi.smarthome.core.utils.SystemApi;

/**
 * Identity helpers for the statistics.
 */
public class StatUtil {
    /** The id this TV reports its statistics under. */
    public static String getDeviceId(Context context) {
        return SystemApi.getInstance().getDeviceId(context, false);
    }
}

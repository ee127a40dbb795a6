package com.xiaomi.smarthome.library.common.util;

import android.content.Context;

/**
 * Density conversions.
 */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}

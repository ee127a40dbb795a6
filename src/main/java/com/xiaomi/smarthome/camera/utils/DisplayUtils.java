/*
 * Converts dp to pixels and reads screen sizes from display metrics, taken either from a Context's
 * resources or from the system resources.
 */
package com.xiaomi.smarthome.camera.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px and the screen size.
 */
public class DisplayUtils {
    /**
     * Adds 0.5 before the cast so the value rounds to nearest: 10 dp at density 2.75 is 27.5, plus
     * 0.5 gives 28.
     */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

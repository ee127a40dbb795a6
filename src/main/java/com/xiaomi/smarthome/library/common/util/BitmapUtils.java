/*
 * Nests a string helper that picks the plural form of a string resource for a quantity and formats
 * it.
 */
package com.xiaomi.smarthome.library.common.util;

import android.content.Context;

public class BitmapUtils {
    public static class StringUtil {
        public static String getQuantityString(Context context, int resId, int quantity, Object... formatArgs) {
            return context.getResources().getQuantityString(resId, quantity, formatArgs);
        }
    }
}

// Stand-in for the mi_connect SDK's logger: writes to android.util.Log.
package com.xiaomi.mi_connect_sdk.util;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}

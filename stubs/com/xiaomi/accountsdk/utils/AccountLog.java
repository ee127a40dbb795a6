// Stand-in for the account SDK's logger: writes to android.util.Log.
package com.xiaomi.accountsdk.utils;

import android.util.Log;

public class AccountLog {
    public static void d(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void f(String tag, String message) {
        Log.i(tag, message);
    }

    public static void g(String tag, String message) {
        Log.w(tag, message);
    }
}

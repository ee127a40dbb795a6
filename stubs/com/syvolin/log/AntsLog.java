// Stand-in for the Syvolin SDK's logger: writes to android.util.Log.
package com.syvolin.log;

import android.util.Log;

public class AntsLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

}

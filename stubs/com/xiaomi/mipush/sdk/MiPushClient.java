// Stand-in for the MiPush SDK client (not on Maven Central): registration keeps a local reg id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_standin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this app for pushes; a registered app keeps its reg id. */
    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            prefs(context).edit().putString("reg_id", UUID.randomUUID().toString()).apply();
        }
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("reg_id").apply();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }
}

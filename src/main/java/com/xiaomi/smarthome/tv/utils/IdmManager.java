package com.xiaomi.smarthome.tv.utils;

import android.content.Context;
import android.util.Log;

/**
 * The TV's IDM (device-to-device) server, started once when a camera of the account supports it.
 * Its service (NotificationLocalService) needs the IDM SDK, which is not in the build yet, so a
 * start only records the context the server is to run in.
 */
public class IdmManager {
    private static final IdmManager sInstance = new IdmManager();
    private Context mContext;

    public static IdmManager getInstance() {
        return sInstance;
    }

    public synchronized void initIDMServer(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
            Log.i("IdmManager", "IDM server requested");
        }
    }
}

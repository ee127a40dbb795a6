/*
 * Keeps one process-wide instance that, on the first initIDMServer call, registers a notification
 * service with a new IDM server. A non-null mContext marks the server as started, so any later
 * call does nothing.
 */
package com.xiaomi.smarthome.tv.utils;

import android.content.Context;
import android.util.Log;

import com.xiaomi.idm.api.IDMServer;
import com.xiaomi.smarthome.tv.NotificationLocalServiceImpl;

/**
 * The TV's IDM (device-to-device) server, started once when a camera of the account supports it.
 */
public class IdmManager {
    private static final IdmManager sInstance = new IdmManager();
    private Context mContext;

    public static IdmManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that two first calls cannot both see a null context and register the service
     * twice.
     */
    public synchronized void initIDMServer(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
            new IDMServer().registerService(new NotificationLocalServiceImpl(mContext, mContext.getPackageName()));
            Log.i("IdmManager", "IDM server started");
        }
    }
}

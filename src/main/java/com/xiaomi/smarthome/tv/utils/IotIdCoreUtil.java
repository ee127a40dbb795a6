package com.xiaomi.smarthome.tv.utils;

import android.content.Context;

/**
 * The TV's own MIoT identity (its did, partner and platform id). A TV that has not been
 * registered as an IoT device has none, and every id is empty.
 */
public class IotIdCoreUtil {
    private static final IotIdCoreUtil sInstance = new IotIdCoreUtil();
    private Context mContext;

    public static IotIdCoreUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void destory() {
        mContext = null;
    }

    public String getMiotDid() {
        return "";
    }

    public String getPartnerId() {
        return "";
    }

    public String getPlatformId() {
        return "";
    }
}

/*
 * Singleton that gives the statistics code the application Context, read from SmartHomeClient on
 * each call rather than cached.
 */
package com.xiaomi.smarthome.stat.core;

import android.content.Context;

import com.xiaomi.smarthome.core.SmartHomeClient;

/**
 * The statistics' view of the core client.
 */
public class StatCoreApi {
    private static final StatCoreApi sInstance = new StatCoreApi();

    public static StatCoreApi getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return SmartHomeClient.getAppContext();
    }
}

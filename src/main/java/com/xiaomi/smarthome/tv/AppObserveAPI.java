/*
 * A process-wide, one-way ready flag: nofityReady sets it and nothing resets it. It is volatile,
 * so a set on one thread is seen by isReady on other threads.
 */
package com.xiaomi.smarthome.tv;

/**
 * Whether the application has finished its start (App.initMainProcess).
 */
public class AppObserveAPI {
    private static final AppObserveAPI sInstance = new AppObserveAPI();
    private volatile boolean mReady;

    public static AppObserveAPI getInstance() {
        return sInstance;
    }

    public boolean isReady() {
        return mReady;
    }

    public void nofityReady() {
        mReady = true;
    }
}

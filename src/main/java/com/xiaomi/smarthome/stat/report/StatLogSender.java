package com.xiaomi.smarthome.stat.report;

import android.app.Activity;

/**
 * Switch events (app to front or back), recorded with the screen they happened on.
 */
public class StatLogSender {
    private static final StatLogSender sInstance = new StatLogSender();
    private final StatReporter mReporter = new StatReporter("switch");

    public static StatLogSender getInstance() {
        return sInstance;
    }

    public void sendSwitchStat(String key, Activity activity) {
        mReporter.post(key, "page", activity == null ? null : activity.getClass().getName());
    }

    /** Sends the stored reports now. */
    public static void startSendStatLogs() {
        StatLogUploader.getInstance().upload();
    }
}

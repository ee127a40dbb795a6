package com.xiaomi.smarthome.tv.core.helper;

import com.xiaomi.smarthome.stat.report.StatReporter;

/**
 * The TV app's own statistics events; on only after init (mainland builds).
 */
public class StatHelper {
    private static StatReporter sReporter;

    public static synchronized void init() {
        if (sReporter == null) {
            sReporter = new StatReporter("tv");
        }
    }

    private static void post(String key, Object... kv) {
        StatReporter reporter = sReporter;
        if (reporter != null) {
            reporter.post(key, kv);
        }
    }

    public static void recordEnterApp() {
        post("enter_app");
    }

    public static void recordWalkingpadOPStatus(String did, String model, boolean open) {
        post("walkingpad_op_status", "did", did, "model", model, "open", open);
    }

    public static void recordPageStart(android.content.Context context, String page) {
        post("page_start", "page", page);
    }

    public static void recordPageEnd(android.content.Context context, String page) {
        post("page_end", "page", page);
    }

    public static void recordRefreshByMenu() {
        post("refresh_by_menu");
    }
}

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
}

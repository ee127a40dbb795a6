/*
 * Measures elapsed wall-clock milliseconds between a start call and an end call keyed by title;
 * subTitle only appears in the log text. A repeated start for a title overwrites its time, and
 * each end removes the entry, so a second end logs nothing.
 */
package app.sylanor;

import java.util.HashMap;
import java.util.Map;

public class CostTimer {

    private static final CostTimer instance = new CostTimer();

    private final Map<String, Long> startTimes = new HashMap<>();

    public static CostTimer getInstance() {
        return instance;
    }

    public void endDebugTiming(String tag, String title, String subTitle) {
        if (!AVConfig.debug) {
            return;
        }
        if (startTimes.containsKey(title)) {
            long cost = System.currentTimeMillis() - startTimes.remove(title);
            AVLog.debug(tag, title + ":" + subTitle + ":cost:" + cost);
        }
    }

    public void startTiming(String tag, String title, String subTitle) {
        if (AVConfig.debug) {
            AVLog.debug(tag, title + ":" + subTitle);
            startTimes.put(title, System.currentTimeMillis());
        }
    }

    /**
     * Logs through logAll even with debug off, but only finds entries that startTiming recorded in
     * debug mode.
     */
    public void endTiming(String tag, String title, String subTitle) {
        if (startTimes.containsKey(title)) {
            long cost = System.currentTimeMillis() - startTimes.remove(title);
            AVLog.logAll(tag, title + ":" + subTitle + ":cost:" + cost);
        }
    }
}

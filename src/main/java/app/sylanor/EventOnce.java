/*
 * While AVConfig.debug is on, logs each tag-and-message pair at debug level the first time and
 * through logTest on repeats. The seen set lasts as long as the shared instance.
 */
package app.sylanor;

import java.util.HashSet;
import java.util.Set;

public class EventOnce {

    private static EventOnce instance = new EventOnce();

    private Set<String> cache = new HashSet<>();

    public EventOnce() {

    }

    public static EventOnce getInstance() {
        return instance;
    }

    public void trackByObject(Object obj, String message) {
        // The key is the simple class name plus hashCode, so distinct objects with equal hash
        // codes share one key.
        String tag = obj.getClass().getSimpleName() + obj.hashCode();
        trackOnce(tag, message);
    }

    public void trackOnce(String tag, String message) {
        if (!AVConfig.debug) {
            return;
        }
        if (cache.contains(tag + message)) {
            AVLog.logTest(tag, message);
            return;
        }
        cache.add(tag + message);
        AVLog.debug(tag, message);
    }
}

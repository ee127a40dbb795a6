/*
 * Forwards an event, with or without parameters, to the given AnalyticsTracker and drops it when
 * the tracker is null, so callers need no null check.
 */
package com.xiaomi.passport.utils;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;

import java.util.Map;

/** Hands passport events to the analytics tracker, when there is one. */
public class AnalyticsHelper {
    public static void trackEvent(AnalyticsTracker tracker, String event) {
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }

    public static void trackEvent(AnalyticsTracker tracker, String event, Map<String, String> params) {
        if (tracker != null) {
            tracker.trackEventWithParams(event, params);
        }
    }

    /**
     * The same as the overload above, but for parameter values of any type.
     */
    public static void trackEventWithParams(AnalyticsTracker tracker, String event, Map<String, Object> params) {
        if (tracker != null) {
            tracker.trackEventWithParams(event, params);
        }
    }
}

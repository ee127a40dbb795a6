/*
 * Analytics tracker whose methods all do nothing, so every tracked event is discarded; getInstance
 * returns a new instance on each call rather than a shared one.
 */
package com.xiaomi.miui.analyticstracker;

import android.content.Context;

import java.util.Map;

public class AnalyticsTracker {

    protected AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return new AnalyticsTracker();
    }

    public synchronized void initialize(Context context) {
    }

    public synchronized void flush() {
    }

    public void trackEvent(String event) {
    }

    public void trackEventWithValue(String event, Object item) {
    }

    public void trackEventWithParams(String event, Map params) {
    }
}

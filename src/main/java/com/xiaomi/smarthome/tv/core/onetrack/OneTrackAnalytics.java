package com.xiaomi.smarthome.tv.core.onetrack;

import android.content.Context;

import com.xiaomi.onetrack.OneTrack;

/**
 * The app's OneTrack analytics instance, created once by App on the mainland server.
 */
public class OneTrackAnalytics {
    private static final OneTrackAnalytics sInstance = new OneTrackAnalytics();
    private OneTrack mOneTrack;

    public static OneTrackAnalytics getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, String appId, String channel, boolean debug) {
        if (mOneTrack == null) {
            mOneTrack = OneTrack.createInstance(context.getApplicationContext(), appId, channel, debug);
        }
    }
}

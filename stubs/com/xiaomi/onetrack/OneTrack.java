// Stand-in for the OneTrack analytics SDK (not on Maven Central): an instance that logs its setup.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

public class OneTrack {
    private final String mAppId;
    private final String mChannel;

    private OneTrack(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public static OneTrack createInstance(Context context, String appId, String channel, boolean debug) {
        Log.d("OneTrack", "instance " + appId + " channel " + channel + (debug ? " (debug)" : ""));
        return new OneTrack(appId, channel);
    }
}

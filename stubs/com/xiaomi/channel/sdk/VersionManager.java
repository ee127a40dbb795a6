// Stand-in for the chat app's SDK's version check: no chat app is installed here.
package com.xiaomi.channel.sdk;

import android.content.Context;

public class VersionManager {
    /** The version of the installed chat app; 0 when there is none. */
    public static int checkMiliaoVersion(Context context) {
        return 0;
    }
}

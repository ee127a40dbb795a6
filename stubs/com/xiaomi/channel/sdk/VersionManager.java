// Stand-in for the Miliao (chat app) SDK's version check: no Miliao app is installed here.
package com.xiaomi.channel.sdk;

import android.content.Context;

public class VersionManager {
    /** The version of the installed Miliao app; 0 when there is none. */
    public static int checkMiliaoVersion(Context context) {
        return 0;
    }
}

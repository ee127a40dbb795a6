package com.xiaomi.smarthome.tv.utils;

import android.content.Context;

import com.xiaomi.smarthome.core.utils.SystemApi;
import com.xiaomi.smarthome.tv.BuildConfig;
import com.xiaomi.smarthome.tv.core.CoreApi;

/**
 * Build facts of this app (BuildConfig) for code that must not read BuildConfig itself.
 */
public class BuildConfigUtils {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** "name (code)", as shown on the no-network page. */
    public static String getFullLiteralVersionInfo(Context context) {
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    public static String getDeviceId() {
        return SystemApi.getInstance().getDeviceId(CoreApi.getAppContext(), false);
    }

    /** The build config handed to CoreApi. */
    public static class BC {
        public static BC newInstance() {
            return new BC();
        }

        public String getChannel() {
            return BuildConfig.CHANNEL;
        }

        public boolean isDebug() {
            return BuildConfig.DEBUG;
        }
    }
}

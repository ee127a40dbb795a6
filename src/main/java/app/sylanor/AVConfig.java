package app.sylanor;

import android.content.Context;

/**
 * Settings of the camera core, set by the app before it plays anything (MultCameraManager).
 */
public class AVConfig {
    public static Context context;
    public static boolean enabled;
    public static boolean debug;
    public static boolean testLogEnabled;
    public static boolean cloudEnabled;
    public static boolean lowLatency;
    public static boolean softDecode;
    /** Where the native frame buffer keeps its files. */
    public static String mjBufferPath;

    public static Context getContext() {
        return context;
    }
}

/*
 * Holds process-wide statics: the application context given to init, a build config set
 * separately, and two handlers created on first use. One handler runs on the main looper and the
 * other on a single background thread.
 */
package com.xiaomi.smarthome.tv.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.xiaomi.smarthome.tv.utils.BuildConfigUtils;

/**
 * The app context, build config and shared handlers for the TV code, set up by App.onCreate.
 */
public class CoreApi {
    private static Context sContext;
    private static BuildConfigUtils.BC sBuildConfig;
    private static Handler sGlobalHandler;
    private static Handler sGlobalWorkerHandler;

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Returns the same context as getAppContext.
     */
    public static Context getContext() {
        return sContext;
    }

    public static Resources getResources() {
        // init must run first, because sContext is null until then.
        return sContext.getResources();
    }

    public static void setBuildConfig(BuildConfigUtils.BC buildConfig) {
        sBuildConfig = buildConfig;
    }

    public static BuildConfigUtils.BC getBuildConfig() {
        return sBuildConfig;
    }

    /**
     * Synchronized so that concurrent first calls create only one handler.
     */
    public static synchronized Handler getGlobalHandler() {
        if (sGlobalHandler == null) {
            sGlobalHandler = new Handler(Looper.getMainLooper());
        }
        return sGlobalHandler;
    }

    public static synchronized Handler getGlobalWorkerHandler() {
        if (sGlobalWorkerHandler == null) {
            // The thread is started once and nothing here quits it, so work posted to this handler
            // runs in order on that thread.
            HandlerThread thread = new HandlerThread("CoreWorker");
            thread.start();
            sGlobalWorkerHandler = new Handler(thread.getLooper());
        }
        return sGlobalWorkerHandler;
    }
}

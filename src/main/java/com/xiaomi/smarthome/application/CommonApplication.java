/*
 * Holds process-wide singletons created on first use: a Handler on the main looper, a worker
 * Handler on its own started thread, and a state notifier. It also forwards the application
 * Context lookup to SmartHomeClient.
 */
package com.xiaomi.smarthome.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.smarthome.AppStateNotifier;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.library.common.util.MessageHandlerThread;

public class CommonApplication {
    private static Handler sGlobalHandler;
    private static Handler sGlobalWorkerHandler;
    private static MessageHandlerThread sGlobalWorkerThread;
    private static AppStateNotifier sNotifier;

    public static Context getAppContext() {
        return SmartHomeClient.getAppContext();
    }

    /**
     * Both the synchronized method and the inner block lock CommonApplication.class, so concurrent
     * first calls create only one handler.
     */
    public static synchronized Handler getGlobalHandler() {
        Handler handler;
        synchronized (CommonApplication.class) {
            if (sGlobalHandler == null) {
                sGlobalHandler = new Handler(Looper.getMainLooper());
            }
            handler = sGlobalHandler;
        }
        return handler;
    }

    public static synchronized Handler getGlobalWorkerHandler() {
        Handler handler;
        synchronized (CommonApplication.class) {
            // The worker thread and its handler are created together once; later calls return the
            // cached handler.
            if (sGlobalWorkerThread == null) {
                sGlobalWorkerThread = new MessageHandlerThread("GlobalWorker");
                // The thread is started before its looper is read, because the handler is built on
                // that looper.
                sGlobalWorkerThread.start();
                sGlobalWorkerHandler = new Handler(sGlobalWorkerThread.getLooper());
            }
            handler = sGlobalWorkerHandler;
        }
        return handler;
    }

    public static AppStateNotifier getStateNotifier() {
        if (sNotifier == null) {
            sNotifier = new AppStateNotifier();
        }
        return sNotifier;
    }
}

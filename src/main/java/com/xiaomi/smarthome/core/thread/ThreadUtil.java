/*
 * Lazily creates and hands out process-wide thread resources: one background looper thread, a
 * cached IO pool, a one-thread scheduler, and a main-looper handler. Each getter is synchronized
 * on the class, so concurrent first calls still create only one instance.
 */
package com.xiaomi.smarthome.core.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The core's shared threads: one worker looper, an IO pool, a scheduler and the main handler.
 */
public class ThreadUtil {
    private static Handler sWorkHandler;
    private static Handler sMainHandler;
    private static ExecutorService sIoPool;
    private static ScheduledExecutorService sScheduled;

    public static synchronized Handler getWorkHandler() {
        if (sWorkHandler == null) {
            // The thread is started before getLooper, which waits for the looper to be ready. Work
            // posted to this handler runs one message at a time, in order.
            HandlerThread thread = new HandlerThread("core-work");
            thread.start();
            sWorkHandler = new Handler(thread.getLooper());
        }
        return sWorkHandler;
    }

    public static synchronized ExecutorService getIoThreadPool() {
        if (sIoPool == null) {
            // Cached pool: threads are created on demand and reused when idle, with no upper
            // bound.
            sIoPool = Executors.newCachedThreadPool();
        }
        return sIoPool;
    }

    public static synchronized ScheduledExecutorService getScheduledExecutorService() {
        if (sScheduled == null) {
            // One core thread, so scheduled tasks run one after another and a long task delays the
            // next one.
            sScheduled = Executors.newScheduledThreadPool(1);
        }
        return sScheduled;
    }

    /**
     * Private, so callers reach the main handler only through the post and remove helpers.
     */
    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static void postDelayedInMainThread(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Removes pending posts of this exact Runnable instance, so callers need the same object they
     * posted.
     */
    public static void removeCallbackInMainThread(Runnable runnable) {
        mainHandler().removeCallbacks(runnable);
    }
}

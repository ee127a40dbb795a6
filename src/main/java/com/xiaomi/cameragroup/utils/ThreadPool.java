package com.xiaomi.cameragroup.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera player's background work (PIN retry bookkeeping), one task after another.
 */
public class ThreadPool {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "camera-worker");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}

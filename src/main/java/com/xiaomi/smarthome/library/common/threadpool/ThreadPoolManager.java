package com.xiaomi.smarthome.library.common.threadpool;

import com.xiaomi.smarthome.core.thread.ThreadUtil;

/**
 * Runs blocking work (disk, providers, network) off the main thread, on the shared IO pool.
 */
public class ThreadPoolManager {

    public static void executeIoTask(Runnable task) {
        ThreadUtil.getIoThreadPool().execute(task);
    }
}

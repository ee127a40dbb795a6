package com.xiaomi.smarthome.core.thread;

import android.os.AsyncTask;

public class AsyncTaskUtils {
    /**
     * Runs the task on the thread-pool executor, so tasks do not queue behind each other.
     */
    @SafeVarargs
    public static <P> void exe(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

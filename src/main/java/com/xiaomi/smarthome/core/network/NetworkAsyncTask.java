/*
 * Base for a request whose body runs later on the shared IO pool and that can be stopped through
 * the IServerHandle it implements.
 */
package com.xiaomi.smarthome.core.network;

import com.xiaomi.smarthome.core.server.IServerHandle;
import com.xiaomi.smarthome.core.thread.ThreadUtil;

/**
 * A request started on the IO pool; cancel() reaches the request through onCancel().
 */
public abstract class NetworkAsyncTask implements IServerHandle {
    /**
     * Volatile because cancel() may run on a different thread from the pool worker that reads the
     * flag.
     */
    private volatile boolean mCancelled;

    public abstract void run();

    public abstract void onCancel();

    public void execute() {
        ThreadUtil.getIoThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A task cancelled before a worker picks it up is skipped; once run() has started,
                // cancellation reaches it only through onCancel().
                if (!mCancelled) {
                    NetworkAsyncTask.this.run();
                }
            }
        });
    }

    @Override
    public void cancel() {
        // The flag is set before onCancel(), so a worker that checks it afterwards does not start
        // the work.
        mCancelled = true;
        onCancel();
    }
}

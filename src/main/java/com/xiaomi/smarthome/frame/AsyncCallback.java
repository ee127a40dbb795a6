/*
 * Base for result callbacks: subclasses implement success and failure, and optionally cache. The
 * send methods post each of these to the main looper through one shared Handler.
 */
package com.xiaomi.smarthome.frame;

import android.os.Handler;
import android.os.Looper;

/**
 * Result callback. The send* methods deliver on the main looper; onSuccess and onFailure may also
 * be called directly on the caller's thread.
 */
public abstract class AsyncCallback<R, E> {
    private static Handler sMainHandler;

    public abstract void onSuccess(R result);

    public abstract void onFailure(E error);

    /**
     * Does nothing unless overridden, so a cache delivery is ignored by default.
     */
    public void onCache(R result) {
    }

    /**
     * Created on first use under the class lock, then reused by every callback.
     */
    protected static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public void sendSuccessMessage(final R result) {
        // Always posted, even when called from the main thread, so onSuccess runs on a later loop
        // turn.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    public void sendFailureMessage(final E error) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                onFailure(error);
            }
        });
    }

    public void sendCacheMessage(final R result) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                onCache(result);
            }
        });
    }
}

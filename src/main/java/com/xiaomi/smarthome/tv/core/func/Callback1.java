package com.xiaomi.smarthome.tv.core.func;

/**
 * One result or one failure. Callers name the failure onError, onFailed or onFailure; a callback
 * overrides one of them, and each name reaches the one it overrides.
 */
public abstract class Callback1<T> {
    private boolean mFailing;

    public abstract void onSuccess(T result);

    public void call(T result) {
        onSuccess(result);
    }

    public void onError(int code, String msg) {
        fail(code, msg);
    }

    public void onFailed(int code, String msg) {
        fail(code, msg);
    }

    public void onFailure(int code, String msg) {
        fail(code, msg);
    }

    private void fail(int code, String msg) {
        if (mFailing) {
            return;
        }
        mFailing = true;
        try {
            onError(code, msg);
            onFailed(code, msg);
            onFailure(code, msg);
        } finally {
            mFailing = false;
        }
    }
}

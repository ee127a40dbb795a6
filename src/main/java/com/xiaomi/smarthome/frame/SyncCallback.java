package com.xiaomi.smarthome.frame;

/**
 * A callback whose caller waits on getSyncLock(): in sync-lock mode the send* methods store the
 * outcome and wake the caller instead of posting to the main looper.
 */
public abstract class SyncCallback<R, E> extends AsyncCallback<R, E> {
    private final Object mLock = new Object();
    private boolean mSyncLockMode;
    private boolean mSuccess;
    private R mResult;
    private E mError;

    public void setUseSyncLockMode() {
        mSyncLockMode = true;
    }

    public Object getSyncLock() {
        return mLock;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public R getResult() {
        return mResult;
    }

    public E getError() {
        return mError;
    }

    @Override
    public void sendSuccessMessage(R result) {
        if (!mSyncLockMode) {
            super.sendSuccessMessage(result);
            return;
        }
        synchronized (mLock) {
            mSuccess = true;
            mResult = result;
            mLock.notifyAll();
        }
    }

    @Override
    public void sendFailureMessage(E error) {
        if (!mSyncLockMode) {
            super.sendFailureMessage(error);
            return;
        }
        synchronized (mLock) {
            mSuccess = false;
            mError = error;
            mLock.notifyAll();
        }
    }
}

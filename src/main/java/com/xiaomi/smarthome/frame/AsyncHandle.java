package com.xiaomi.smarthome.frame;

import com.xiaomi.smarthome.core.server.IServerHandle;

/**
 * The caller's handle on a request in flight; a null server handle makes cancel a no-op.
 */
public class AsyncHandle {
    private final IServerHandle mHandle;

    public AsyncHandle(IServerHandle handle) {
        mHandle = handle;
    }

    public void cancel() {
        if (mHandle != null) {
            mHandle.cancel();
        }
    }
}

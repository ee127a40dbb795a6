/*
 * Holds a weak reference to an in-flight request object and cancels it on demand, calling
 * whichever cancel method matches its runtime type: the nested Handle interface, NetHandle or an
 * OkHttp Call.
 */
package com.xiaomi.smarthome.stat.core;

import com.xiaomi.smarthome.core.server.internal.NetHandle;

import java.lang.ref.WeakReference;

import okhttp3.Call;

public class CoreAsyncHandle<H> {

    public interface Handle {
        void cancel();
    }
    private final WeakReference<H> mHandle;
    public CoreAsyncHandle(H handle) {
        // The weak reference lets the request be garbage collected, and once it has been, cancel
        // does nothing.
        mHandle = new WeakReference(handle);
    }
    public final void cancel() {
        if (mHandle == null) {
            return;
        }
        H h = this.mHandle.get();
        if (h != null) {
            if (h instanceof CoreAsyncHandle.Handle) {
                ((CoreAsyncHandle.Handle) h).cancel();
                return;
            } else if (h instanceof NetHandle) {
                ((NetHandle) h).cancel();
                return;
            } else if (h instanceof Call) {
                ((Call) h).cancel();
                return;
            } else {
                // A referent of any other type is ignored without error.
                return;
            }
        }
    }
}

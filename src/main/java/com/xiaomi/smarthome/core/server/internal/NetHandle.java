package com.xiaomi.smarthome.core.server.internal;

import okhttp3.Call;

/**
 * Cancels the HTTP call it wraps; a null call makes cancel a no-op.
 */
public class NetHandle {
    private final Call mCall;

    public NetHandle(Call call) {
        mCall = call;
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }
}

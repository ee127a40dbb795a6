// Stand-in for the Syvolin camera SDK's P2PMessage: one ioctrl request and the callback for its reply.
package com.syvolin.camera.sdk;

public class P2PMessage {
    public final int reqId;
    public final int resId;
    public final byte[] data;
    public final IMessageResponse resp;

    public P2PMessage(int reqId, int resId, byte[] data, IMessageResponse resp) {
        this.reqId = reqId;
        this.resId = resId;
        this.data = data;
        this.resp = resp;
    }

    public interface IMessageResponse {
        void onResponse(byte[] data);

        void onError(int error);
    }
}

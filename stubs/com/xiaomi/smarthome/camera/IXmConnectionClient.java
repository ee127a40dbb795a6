// Stand-in for the camera plugin SDK's P2P connection client interface.
package com.xiaomi.smarthome.camera;

public interface IXmConnectionClient {
    interface OnPreConnectCallBack {
        void onPreConnect();
    }

    void sendRdtCmd(byte[] data, boolean b, XmActionCallback callback);

    void sendP2pCmd(int type, String json, XmActionCallback callback);

    void sendP2pCmd(int type, byte[] data, XmActionCallback callback);

    void setCallStatus(boolean calling);

    void sendAudioData(byte[] data, int len);

    void wakeUpDevice(XmActionCallback callback);

    void setOnPreConnectCallBack(OnPreConnectCallBack callBack);

    void updateInfo(XmP2PInfo info);

    void useHualaiEncrypted(boolean use);

    int tutkSessionWrite(byte[] data);

    byte[] tutkSessionRead();

    void setCurrentDeviceUseFixedRdtChannel(boolean fixed);

    void setAutoVideo(boolean auto);

    void releaseListener(ICameraPlayerListener listener);

    void startConnect(boolean b, XmActionCallback callback, MissConfig config);

    void setStreamClient(ICameraPlayerListener listener);

    void releaseClient(boolean force);

    boolean resumeClient();

    boolean isConnected();

    boolean isPaused();
}

// Stand-in for the camera plugin SDK's stream listener of a P2P connection.
package com.xiaomi.smarthome.camera;

public interface ICameraPlayerListener {
    void onPause();

    void onResume();

    void onConnected();

    void onDisConnected();

    void onDisconnectedWithCode(int code);

    void onError(int code, String msg);

    void onProgress(int progress);

    void onVideoData(byte[] data, byte[] header);

    void onAudioData(byte[] data, byte[] header);

    void onCtrlData(int type, byte[] data);

    void onRdtDataReceived(byte[] data);

    void onRetry(int code, String msg, int times);
}

/*
 * Events that a player reports while streaming: the first frame, errors with a message, the video
 * size, progress and raw control data.
 */
package com.xiaomi.smarthome.camera.panel.core;

public interface IPanelPlayCallback {
    void onFirstFrame();

    void onErrorInfo(int error, String error_msg);

    void setVideoSize(int width, int height);

    void onProgress(int progress);

    void onCtrlData(String data, int size, byte[] flag);
}

/*
 * Contract for a camera playback view: bind a device, switch it active, pick a quality, start
 * playback, expose its player controller and report the first decoded frame to a listener.
 */
package com.xiaomi.cameragroup.player;

import com.xiaomi.smarthome.camera.panel.core.ICameraViewController;

public interface CameraView {

    void setViewListener(CameraViewListener listener);

    void setQuality(TVCameraDevice.VideoQuality videoQuality);

    ICameraViewController getPlayer();

    boolean isActive();

    void setActive(boolean active);

    /**
     * CameraPlayFragment passes "detail" here.
     */
    void startPlay(String from);

    void setCameraDevice(TVCameraDevice camera);

    interface CameraViewListener {
        /**
         * 一帧数据解码后的回调
         */
        void onFirstFrame();
    }
}

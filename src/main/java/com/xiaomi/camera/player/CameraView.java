/*
 * The view side of CameraPlayer. The player pushes decoded frames and state screens (loading,
 * connecting, error, video) and checks isViewVisible before each refresh.
 */
package com.xiaomi.camera.player;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tutk.IOTC.AVFrame;

public interface CameraView {

    /**
     * 视图是否可见(是否在activity显示)
     */
    boolean isViewVisible();

    Context getContext();

    void renderFrame(AVFrame frame);

    void showLoading();

    void showConnecting();

    void showError(int messageCode, String message);

    void showVideo();

    void showDeviceInfo(Drawable deviceIcon, String deviceName);

    void bindPlayer(CameraPlayer player);

}

package com.xiaomi.smarthome.camera.remote;

import com.xiaomi.smarthome.camera.panel.remote.ICameraInfoCallback;

/**
 * What the TV's smart panel may ask of the camera part of the app.
 */
public interface ITvCameraApi {
    void getAllCamera(ICameraInfoCallback callback);

    void setFloatWindowState(boolean isShow, boolean isUseAnim);

    void startFloatWindow(String did);

    void closeFloatWindow();

    boolean isExistCameraFloatWindow();

    void getCurrentFloatCamera(ICameraInfoCallback callback);
}

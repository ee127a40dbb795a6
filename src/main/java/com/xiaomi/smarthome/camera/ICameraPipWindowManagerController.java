/*
 * Declares control of a camera picture-in-picture window: starting playback for a device, closing
 * it, pausing, resuming, setting visibility and movement, and updating stub state.
 */
package com.xiaomi.smarthome.camera;

import android.content.Context;

import com.xiaomi.smarthome.device.api.DeviceStat;

public interface ICameraPipWindowManagerController {
    boolean closeCameraPip(Context context, boolean isSystemLogin, boolean isMiTVCloudStatusOpen, String source);

    boolean closeCameraPip(String source);

    String getCurrentCameraDid();

    boolean isCameraPipSwitchOpen();

    void pauseCameraWindow();

    void resumeCameraWindow();

    void setFloatWindowState(boolean visible, boolean move);

    void showClosedPicInPicGuide();

    boolean startPlayCamera(DeviceStat deviceStat, String source);

    void updatePlayStubState(boolean isStub);
}

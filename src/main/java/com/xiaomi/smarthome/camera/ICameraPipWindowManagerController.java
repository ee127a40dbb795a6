package com.xiaomi.smarthome.camera;

import android.content.Context;

import com.xiaomi.smarthome.device.api.DeviceStat;

/**
 * Controls the camera picture-in-picture window: starting playback for a device, pausing, resuming
 * and closing it.
 */
public interface ICameraPipWindowManagerController {
    boolean closeCameraPip(Context context, boolean z, boolean z2, String str);

    boolean closeCameraPip(String str);

    String getCurrentCameraDid();

    boolean isCameraPipSwitchOpen();

    void pauseCameraWindow();

    void resumeCameraWindow();

    void setFloatWindowState(boolean z, boolean z2);

    void showClosedPicInPicGuide();

    boolean startPlayCamera(DeviceStat deviceStat, String str);

    void updatePlayStubState(boolean z);
}

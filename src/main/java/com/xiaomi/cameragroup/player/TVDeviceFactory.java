/*
 * Connects the panel device manager to TVCameraDevice.createCameraDevice: getDevice passes the
 * manager a new factory and casts the returned device to TVCameraDevice, so create decides the
 * concrete class.
 */
package com.xiaomi.cameragroup.player;

import com.xiaomi.smarthome.camera.panel.core.CtrlCameraDevice;
import com.xiaomi.smarthome.camera.panel.manager.PanelDeviceFactory;
import com.xiaomi.smarthome.camera.panel.manager.PanelDeviceManager;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class TVDeviceFactory extends PanelDeviceFactory {
    public static TVCameraDevice getDevice(DeviceStat device) {
        return (TVCameraDevice)PanelDeviceManager.INSTANCE.getCameraDevices(device, new TVDeviceFactory());
    }

    @Override
    public CtrlCameraDevice create(DeviceStat deviceStat) {
        return TVCameraDevice.createCameraDevice(deviceStat);
    }
}

/*
 * Subclass that adds nothing, so it behaves exactly like its parent device.
 */
package com.xiaomi.cameragroup.xiaofang;

import com.xiaomi.smarthome.device.api.DeviceStat;

public class XiaofangCameraDF3Device extends XiaofangCameraDevice {

    public XiaofangCameraDF3Device(DeviceStat deviceStat) {
        super(deviceStat);
    }

}

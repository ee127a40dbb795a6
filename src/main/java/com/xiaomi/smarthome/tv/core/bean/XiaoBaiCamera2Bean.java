/*
 * Wraps one XiaoBai camera 2 device for the home screen with a display name, an online or offline
 * status string and a fixed icon. When device is null, as for a bean built with the no-argument
 * constructor, getDisplayName returns the xiaobai_camera_name_2 resource and getStatusText reports
 * offline.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

public class XiaoBaiCamera2Bean {

    public AbstractDevice device;

    public String deviceId;
    public String name;

    public static XiaoBaiCamera2Bean fromDevice(AbstractDevice device) {
        XiaoBaiCamera2Bean bean = null;

        if (device != null) {
            bean = new XiaoBaiCamera2Bean();
            bean.device = device;
            bean.deviceId = device.getDeviceId();
            bean.name = device.getName();
        }

        return bean;
    }

    /**
     * Reads the name from the device on each call rather than from the copied name field.
     */
    public String getDisplayName() {
        return device != null ? device.getName() : CoreApi.getContext().getString(R.string.xiaobai_camera_name_2);
    }

    public AbstractDevice getDevice() {
        return device;
    }

    public String getStatusText() {
        // Offline is also reported when the device exists but is not online.
        if (device != null && device.isOnline()) {
            return CoreApi.getContext().getString(R.string.syvolin_camera_online);
        } else {
            return CoreApi.getContext().getString(R.string.syvolin_camera_offline);
        }
    }

    public int getIconRes() {
        return R.mipmap.home_icon_bai_camera_2;
    }

}

/*
 * Wraps one Mijia camera device for the home screen with a display name, an online or offline
 * status string and an icon. A placeholder built with the no-argument constructor has a null
 * device, and in that case the name and status getters fall back to fixed resource strings.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

public class MijiaCameraBean {

    public AbstractDevice device;

    public String deviceId;
    public String name;

    public static MijiaCameraBean fromDevice(AbstractDevice device) {
        MijiaCameraBean bean = null;

        if (device != null) {
            bean = new MijiaCameraBean();
            bean.device = device;
            bean.deviceId = device.getDeviceId();
            bean.name = device.getName();
        }

        return bean;
    }

    /**
     * Reads the name from the device on each call, not from the name field copied at creation.
     */
    public String getDisplayName() {
        return device != null ? device.getName() : CoreApi.getContext().getString(R.string.mijia_camera_name);
    }

    public AbstractDevice getDevice() {
        return device;
    }

    public String getStatusText() {
        // Offline is reported both when there is no device and when the device is not online.
        if (device != null && device.isOnline()) {
            return CoreApi.getContext().getString(R.string.syvolin_camera_online);
        } else {
            return CoreApi.getContext().getString(R.string.syvolin_camera_offline);
        }
    }

    public int getIconRes() {
        return R.mipmap.home_icon_mijia_camera;
    }
}

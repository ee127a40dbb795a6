/*
 * Wraps an AbstractDevice as a camera entry for the home screen. fromDevice copies the device's id
 * and name into public fields. getDisplayName and getStatusText read the wrapped device on each
 * call, and with no device they fall back to fixed string resources. The status shows the offline
 * label whenever the device is missing or not online. The icon is a fixed mipmap id.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

public class XiaofangCameraBean {
    public String deviceId;
    public String name;
    public AbstractDevice device;

    /**
     * Gives null for null input, so a bean built here always has a non-null device.
     */
    public static XiaofangCameraBean fromDevice(AbstractDevice device) {
        if (device == null)
            return null;
        XiaofangCameraBean bean = new XiaofangCameraBean();
        bean.device = device;
        bean.deviceId = device.getDeviceId();
        bean.name = device.getName();
        return bean;
    }

    public String getDisplayName() {
        return device != null ? device.getName() : CoreApi.getAppContext().getString(R.string.xiaobai_camera_name);
    }

    public AbstractDevice getDevice() {
        return device;
    }

    public String getStatusText() {
        return device != null && device.isOnline() ? CoreApi.getAppContext().getString(R.string.syvolin_camera_online) : CoreApi.getAppContext().getString(R.string.syvolin_camera_offline);
    }

    public int getIconRes() {
        return R.mipmap.home_icon_xiaofang_camera;
    }

}

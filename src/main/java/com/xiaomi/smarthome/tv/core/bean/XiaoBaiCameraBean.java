/*
 * Wraps an AbstractDevice as a camera entry for the home screen. fromDevice copies the device's id
 * and name into public fields. The getters give the display name, an online or offline label taken
 * from string resources, and a fixed icon. The display name and status read the wrapped device
 * each time they are called, not the copied fields.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

public class XiaoBaiCameraBean {
    public String deviceId;
    public String name;
    public AbstractDevice device;

    /**
     * Returns null for a null device, so every caller has to check the result before using it.
     */
    public static XiaoBaiCameraBean fromDevice(AbstractDevice device) {
        if (device == null)
            return null;
        XiaoBaiCameraBean bean = new XiaoBaiCameraBean();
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
        return R.mipmap.home_icon_bai_camora;
    }

}

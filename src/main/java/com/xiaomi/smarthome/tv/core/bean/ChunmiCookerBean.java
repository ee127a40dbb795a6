/*
 * Wraps one cooker device for display by copying its id, name and model out of an AbstractDevice
 * and pairing them with a fixed cooker icon. A bean built with the no-argument constructor, as the
 * device list does for its placeholder, keeps every field null.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.R;

public class ChunmiCookerBean {

    public AbstractDevice device;
    public String deviceId;
    public String name;
    public String model;
    public String extraInfo;

    /**
     * Returns null for a null device, and the device list skips null results.
     */
    public static ChunmiCookerBean fromDevice(AbstractDevice device) {
        ChunmiCookerBean bean = null;

        if (device != null) {
            bean = new ChunmiCookerBean();

            bean.device = device;
            bean.deviceId = device.getDeviceId();
            bean.name = device.getName();
            bean.model = device.getDeviceModel();

            bean.extraInfo = null;
        }

        return bean;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return R.mipmap.home_icon_cooker;
    }

    public String getModel() {
        return model;
    }
}

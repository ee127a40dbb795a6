/*
 * Wraps one smart plug and reads its power state once, from the device's service properties, when
 * the bean is built. getPowerText uses the stored flag, not the live device, so the text shows the
 * state at creation.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;

public class PlugBean {

    public AbstractDevice device;

    public String deviceId;
    public String name;
    public String model;
    public boolean powerOn;

    public static PlugBean fromDevice(AbstractDevice device) {
        PlugBean bean = null;

        if (device != null) {
            bean = new PlugBean();
            bean.device = device;
            bean.deviceId = device.getDeviceId();
            bean.name = device.getName();
            bean.model = device.getDeviceModel();

            // Scans every property of every service. If several are named PowerStatus the last one
            // read wins, and if none is, powerOn stays false. The cast unboxes the value, so a
            // non-Boolean value throws ClassCastException and a null value throws
            // NullPointerException.
            for (Service service : device.getDevice().getServices()) {
                for (Property property : service.getProperties()) {
                    if (TextUtils.equals(property.getFriendlyName(), "PowerStatus")) {
                        bean.powerOn = (boolean) property.getValue();
                    }
                }
            }

        }

        return bean;
    }

    public String getName() {
        return name;
    }

    public String getPowerText() {
        return powerOn ? CoreApi.getContext().getString(R.string.device_power_on) :
                CoreApi.getContext().getString(R.string.device_power_off);
    }

    public int getIconRes() {
        // The match ignores case, and every other model, including the null model of a
        // placeholder, gets the first socket icon.
        if (DeviceConfig.PLUG_2.getModel().equalsIgnoreCase(model)) {
            return R.mipmap.home_icon_socket2;
        } else {
            return R.mipmap.home_icon_socket1;
        }

    }

    public String getModel() {
        return model;
    }
}

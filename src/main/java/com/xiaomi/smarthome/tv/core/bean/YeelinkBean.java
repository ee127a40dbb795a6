/*
 * Turns a light device into a home-screen entry. It keeps the id, name and model, plus a one-time
 * snapshot of the "Power" and "color" properties read from every service. getPowerText turns the
 * stored power string into an on or off label. getIconRes chooses a mipmap by comparing the model
 * with the two light models in DeviceConfig.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;

public class YeelinkBean {
    public String deviceId;
    public String name;
    public String placeholder;
    public String power;
    public String color;
    public String model;
    public AbstractDevice device;

    public static YeelinkBean fromDevice(AbstractDevice device) {
        if (device == null)
            return null;
        YeelinkBean bean = new YeelinkBean();
        bean.device = device;
        bean.deviceId = device.getDeviceId();
        bean.name = device.getName();
        bean.placeholder = null;
        bean.model = device.getDeviceModel();
        for (Service service : device.getDevice().getServices()) {
            for (Property property : service.getProperties()) {
                // The match is exact and case-sensitive, so a lowercase "power" property is not
                // picked up and power stays null.
                if (TextUtils.equals(property.getFriendlyName(), "Power")) {
                    bean.power = (String) property.getValue();
                } else if (TextUtils.equals(property.getFriendlyName(), "color")) {
                    bean.color=(String) property.getValue();
                }
            }
        }
        return bean;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the exact string "on" gives the on label. Null, empty, "off" and any other value, such
     * as "ON", all give the off label.
     */
    public String getPowerText() {
        if (TextUtils.isEmpty(power))
            return CoreApi.getAppContext().getString(R.string.device_power_off);
        switch (power) {
            case "on":
                return CoreApi.getAppContext().getString(R.string.device_power_on);
            case "off":
                return CoreApi.getAppContext().getString(R.string.device_power_off);
            default:
                return CoreApi.getAppContext().getString(R.string.device_power_off);
        }
    }

    public String getModel() {
        return model;
    }

    /**
     * The known model goes first in each comparison, so a null model just fails to match. Any
     * model other than the two light models returns 0, which is not a valid resource id, so
     * callers must check for it before using it.
     */
    public int getIconRes() {
        if (DeviceConfig.YEELIGHT_COLOR.getModel().equalsIgnoreCase(model)) {
            return R.mipmap.home_icon_yeelight_colour;
        } else if (DeviceConfig.YEELIGHT_WHITE.getModel().equalsIgnoreCase(model)) {
            return R.mipmap.home_icon_yeelight_withe;
        }
        return 0;
    }
}

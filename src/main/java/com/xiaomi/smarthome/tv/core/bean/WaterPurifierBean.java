/*
 * Wraps one water purifier by copying its identity fields and reading its power and outlet-water
 * TDS values from the device's service properties once, when the bean is built. The placeholder
 * made with the no-argument constructor has a null name, model and power, and outWaterTds 0.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

public class WaterPurifierBean {

    public AbstractDevice device;

    public String deviceId;
    public String name;
    public String model;
    public String power;
    public int outWaterTds;
    public String extraInfo;

    public static WaterPurifierBean fromDevice(AbstractDevice device) {
        WaterPurifierBean bean = null;

        if (device != null) {
            bean = new WaterPurifierBean();

            bean.device = device;
            bean.deviceId = device.getDeviceId();
            bean.name = device.getName();
            bean.model = device.getDeviceModel();

            bean.extraInfo = null;

            // If several properties share a name, the last one read wins, and a missing property
            // leaves the default. The casts need power to be a String and OutWaterTds an Integer,
            // or ClassCastException is thrown. A null OutWaterTds value throws
            // NullPointerException when it is unboxed.
            for (Service service : device.getDevice().getServices()) {
                for (Property property : service.getProperties()) {
                    if (TextUtils.equals(property.getFriendlyName(), "power")) {
                        bean.power = (String) property.getValue();
                    } else if (TextUtils.equals(property.getFriendlyName(), "OutWaterTds")) {
                        bean.outWaterTds = (int) property.getValue();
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
        return CoreApi.getContext().getString(R.string.device_power_on);
    }

    public int getIconRes() {
        return R.mipmap.home_icon_water_clean;
    }

    public String getModel() {
        return model;
    }
}

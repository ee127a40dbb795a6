/*
 * Builds a display bean for an air purifier from an AbstractDevice. It copies the id, name and
 * model, then scans every property of every service for air quality, mode and filter life. The
 * getters turn these values into UI text through CoreApi's context and resources, and toString
 * joins them into one line.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;

/**
 * 空气净化器 bean
 */
public class AirPurifierBean {
    public String deviceId;
    public String name;
    public String description;
    public String model;
    public int airQualityIndex;//空气质量
    public String mode;//工作模式
    public int filterLife;//滤面寿命
    public AbstractDevice device;

    public static AirPurifierBean fromDevice(AbstractDevice device) {
        // A null device gives a null bean, so callers must check the result.
        AirPurifierBean bean = null;
        if (device != null) {
            bean = new AirPurifierBean();
            bean.device = device;
            bean.deviceId = device.getDeviceId();
            bean.name = device.getName();
            bean.model = device.getDeviceModel();
            bean.description = null;
            for (Service service : device.getDevice().getServices()) {
                for (Property property : service.getProperties()) {
                    String name = property.getFriendlyName();
                    Object value = property.getValue();
                    // Later properties with the same friendly name overwrite earlier ones, so the
                    // last matching service wins.
                    if (TextUtils.equals(name, "AirQualityIndex")) {
                        // The value must be a Long, which is unboxed and narrowed to int, e.g. 35L
                        // becomes 35; a null or non-Long value throws.
                        bean.airQualityIndex = (int) (long) ((Long) value);
                    } else if (TextUtils.equals(name, "Mode")) {
                        bean.mode = (String) value;
                    } else if (TextUtils.equals(name, "FilterLife")) {
                        // Uses the same Long-to-int conversion; without this property, filterLife
                        // stays 0.
                        bean.filterLife = (int) (long) ((Long) value);
                    }
                }
            }
        }
        return bean;
    }

    public String getDisplayName() {
        return name == null ? "" : name;
    }

    public String getAirQualityIndexText() {
        return String.valueOf(airQualityIndex);
    }

    public String getPowerStateText() {
        String text;
        // A missing or empty mode and "idle" both give the power-off text; any other non-empty
        // mode counts as on.
        if (TextUtils.isEmpty(mode)) {
            text = CoreApi.getContext().getString(R.string.device_power_off);
        } else {
            switch (mode) {
                case "idle":
                    text = CoreApi.getContext().getString(R.string.device_power_off);
                    break;
                default:
                    text = CoreApi.getContext().getString(R.string.device_power_on);
                    break;
            }
        }
        return text;
    }

    /**
     * 空气转换器滤网寿命
     *
     * @return 滤网寿命
     */
    public String getFilterLifeText() {
        // filterLife is passed as the format argument of the resource string.
        return CoreApi.getContext().getString(R.string.xiaomi_air_purifier_filter_left, filterLife);
    }

    /**
     * 获取空气转化器图标
     *
     * @return 图标ID
     */
    public int getIconRes() {
        // Only the AIR_PURIFIER_2 model, compared ignoring case, gets the second icon; any other
        // or null model gets the first.
        return DeviceConfig.AIR_PURIFIER_2.getModel().equalsIgnoreCase(model) ? R.mipmap.home_icon_air_clean2 : R.mipmap.home_icon_air_clean1;
    }

    public String getModel() {
        return model;
    }

    @Override
    public String toString() {
        // Calls the text getters, so it also needs CoreApi's context; the labels "pm25" and "free"
        // stand for the air quality index and the filter life text.
        return String.format("did %s, pm25 %s, name %s, power %s, free %s", deviceId, getAirQualityIndexText(), getDisplayName(), getPowerStateText(), getFilterLifeText());
    }
}

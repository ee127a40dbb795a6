/*
 * Keeps a router's model and id and picks a home-screen icon by comparing the model against the
 * router models defined in DeviceConfig.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.R;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;

public class RouterBean {
    public String model;
    public String deviceId;

    /**
     * Always returns a bean; a null device throws NullPointerException at the first call.
     */
    public static RouterBean fromDevice(AbstractDevice device) {
        RouterBean bean = new RouterBean();
        bean.model = device.getDeviceModel();
        bean.deviceId = device.getDeviceId();
        return bean;
    }

    public int getIconRes() {
        // The comparisons ignore case. A model that matches none of the five, including the null
        // model of a placeholder, leaves the result at 0, which Android treats as no resource.
        int iconRes = 0;

        if (DeviceConfig.ROUTER_YOUNG.getModel().equalsIgnoreCase(model)) {
            // 青春版
            iconRes = R.mipmap.home_icon_wifi_young;
        } else if (DeviceConfig.ROUTER_MINI.getModel().equalsIgnoreCase(model)) {
            // mini
            iconRes = R.mipmap.home_icon_wifi_mini;
        } else if (DeviceConfig.ROUTER_1.getModel().equalsIgnoreCase(model)) {
            // 1
            iconRes = R.mipmap.home_icon_wifi1;
        } else if (DeviceConfig.ROUTER_U.getModel().equalsIgnoreCase(model)) {
            // u
            iconRes = R.mipmap.home_icon_wifi_u;
        } else if (DeviceConfig.ROUTER_4.getModel().equalsIgnoreCase(model)) {
            // 路由器4
            iconRes = R.mipmap.home_icon_wifi4;
        }

        return iconRes;
    }
}

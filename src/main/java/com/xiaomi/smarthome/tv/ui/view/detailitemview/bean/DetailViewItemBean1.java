package com.xiaomi.smarthome.tv.ui.view.detailitemview.bean;

import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceProperty;

import java.util.Map;

/**
 * A tip row: a string resource (by name) formatted with the property's value, shown once the
 * device has reported the property.
 */
public class DetailViewItemBean1 {
    public String propName;
    public String tipStringIdName;
    public boolean isEnable;

    public DetailViewItemBean1(String propName, String tipStringIdName) {
        this.propName = propName;
        this.tipStringIdName = tipStringIdName;
    }

    public void updateEnableStatus(Map<String, DeviceProperty> properties) {
        DeviceProperty property = properties.get(propName);
        isEnable = property != null && property.value != null;
    }
}

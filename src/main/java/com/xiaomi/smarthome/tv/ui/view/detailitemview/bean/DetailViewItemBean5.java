package com.xiaomi.smarthome.tv.ui.view.detailitemview.bean;

import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceProperty;

import java.util.Map;

/**
 * A switch in a choice dialog: its name (string resource) and whether the property is on (true, or a non-zero
 * number).
 */
public class DetailViewItemBean5 {
    public String propName;
    public int nameRes;
    public boolean isOn;

    public DetailViewItemBean5(String propName, int nameRes) {
        this.propName = propName;
        this.nameRes = nameRes;
    }

    public void updateStatus(Map<String, DeviceProperty> properties) {
        DeviceProperty property = properties.get(propName);
        Object value = property == null ? null : property.value;
        isOn = value instanceof Boolean ? (Boolean) value : value instanceof Number && ((Number) value).intValue() != 0;
    }
}

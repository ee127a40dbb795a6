package com.xiaomi.smarthome.tv.ui.view.detailitemview;

/**
 * One spec property a device page shows: where it is (siid, piid) and its last value.
 */
public class DeviceProperty {
    public int siid;
    public int piid;
    public Object value;

    public DeviceProperty(int siid, int piid) {
        this.siid = siid;
        this.piid = piid;
    }

    @Override
    public String toString() {
        return siid + "." + piid + "=" + value;
    }
}

/*
 * Copies a Device into the DeviceStat form that plugins receive.
 */
package com.xiaomi.smarthome.device;

import com.xiaomi.smarthome.device.api.DeviceStat;

public class DeviceStatUtil {
    /**
     * specUrn and fwVersion are not copied, so the stat's version stays null. A null device throws
     * on the first field access.
     */
    public static DeviceStat newDeviceStat(Device device) {
        DeviceStat stat = new DeviceStat();
        stat.did = device.did;
        stat.model = device.model;
        stat.name = device.name;
        stat.token = device.token;
        stat.isOnline = device.isOnline;
        stat.isSetPinCode = device.isSetPinCode;
        return stat;
    }
}

// Stand-in for the spec device SDK's device handle.
package com.mi.iot.common.instance;

public class Device {

    private final String mDeviceId;

    public Device(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}

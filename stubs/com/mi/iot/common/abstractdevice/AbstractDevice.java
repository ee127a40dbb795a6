// Stand-in for the spec device SDK's device wrapper.
package com.mi.iot.common.abstractdevice;

import com.mi.iot.common.instance.Device;

public class AbstractDevice {

    private final Device mDevice;

    public AbstractDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    public String getDeviceId() {
        return mDevice.getDeviceId();
    }
}

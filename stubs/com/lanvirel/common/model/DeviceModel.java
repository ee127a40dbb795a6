// Stand-in for the device SDK's device model: a model name, its spec and the class that wraps it.
package com.lanvirel.common.model;

import com.lanvirel.common.abstractdevice.AbstractDevice;

public class DeviceModel {

    private final String mModel;
    private final String mSpec;
    private final Class<? extends AbstractDevice> mClazz;

    DeviceModel(String model, String spec, Class<? extends AbstractDevice> clazz) {
        mModel = model;
        mSpec = spec;
        mClazz = clazz;
    }

    public String getModel() {
        return mModel;
    }

    public String getSpec() {
        return mSpec;
    }

    public Class<? extends AbstractDevice> getDeviceClass() {
        return mClazz;
    }
}

// Stand-in for the device SDK's model factory.
package com.lanvirel.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;

public class DeviceModelFactory {

    public static DeviceModel createDeviceModel(Context context, String model, String spec) throws DeviceModelException {
        return createDeviceModel(context, model, spec, null);
    }

    public static DeviceModel createDeviceModel(Context context, String model, String spec,
            Class<? extends AbstractDevice> clazz) throws DeviceModelException {
        if (TextUtils.isEmpty(model)) {
            throw new DeviceModelException("model is empty");
        }
        return new DeviceModel(model, spec, clazz);
    }
}

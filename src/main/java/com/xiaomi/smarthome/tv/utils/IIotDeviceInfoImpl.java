package com.xiaomi.smarthome.tv.utils;

import com.xiaomi.smarthome.core.IIoTDeviceInfo;

/**
 * This TV as an IoT device: its device id and its MIoT identity from IotIdCoreUtil.
 */
public class IIotDeviceInfoImpl implements IIoTDeviceInfo {
    @Override
    public String getDeviceId() {
        return BuildConfigUtils.getDeviceId();
    }

    @Override
    public String getMiotDid() {
        return IotIdCoreUtil.getInstance().getMiotDid();
    }

    @Override
    public String getPartnerId() {
        return IotIdCoreUtil.getInstance().getPartnerId();
    }

    @Override
    public String getPlatformId() {
        return IotIdCoreUtil.getInstance().getPlatformId();
    }
}

package com.xiaomi.smarthome.core.device;

import com.xiaomi.smarthome.api.IDeviceClientApi;
import com.xiaomi.smarthome.device.Device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account's devices by did, as last loaded from the cloud.
 */
public class DeviceClientManager implements IDeviceClientApi {
    private static final DeviceClientManager sInstance = new DeviceClientManager();
    private final Map<String, Device> mDevices = new ConcurrentHashMap<>();

    public static DeviceClientManager getInstance() {
        return sInstance;
    }

    @Override
    public Device getDeviceByDid(String did) {
        return did == null ? null : mDevices.get(did);
    }

    @Override
    public boolean isSharedDevice(String did) {
        return false;
    }

    @Override
    public void clear() {
        mDevices.clear();
    }
}

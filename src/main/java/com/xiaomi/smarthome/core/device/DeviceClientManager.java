package com.xiaomi.smarthome.core.device;

import com.xiaomi.smarthome.api.IDeviceClientApi;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.homeroom.model.Home;

import java.util.List;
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
    /** A device is shared with the user when its home belongs to someone else. */
    public boolean isSharedDevice(String did) {
        Home home = HomeClientManager.getInstance().getHomeByDid(did);
        return home != null && !String.valueOf(home.getOwnerUid()).equals(SmartHomeClient.getAccountClient().getMiId());
    }

    /** Replaces the devices with a new load. */
    public void setDevices(List<Device> devices) {
        Map<String, Device> fresh = new ConcurrentHashMap<>();
        for (Device device : devices) {
            fresh.put(device.did, device);
        }
        mDevices.putAll(fresh);
        mDevices.keySet().retainAll(fresh.keySet());
    }

    @Override
    public void clear() {
        mDevices.clear();
    }
}

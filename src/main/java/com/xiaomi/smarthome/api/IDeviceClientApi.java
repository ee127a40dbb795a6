/*
 * Looks up devices by device id, tells whether one is shared, and clears.
 */
package com.xiaomi.smarthome.api;

import com.xiaomi.smarthome.device.Device;

public interface IDeviceClientApi {
    Device getDeviceByDid(String did);

    boolean isSharedDevice(String did);

    void clear();
}

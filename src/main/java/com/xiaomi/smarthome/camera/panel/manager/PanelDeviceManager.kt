/*
 * Caches one PanelCameraDevice per did. The factory is called only on the first request for a did,
 * and later calls return the cached device and ignore the factory passed. The two clear methods
 * empty the cache, either fully or keeping one did.
 */
package com.xiaomi.smarthome.camera.panel.manager

import com.xiaomi.smarthome.camera.panel.core.PanelCameraDevice
import com.xiaomi.smarthome.device.api.DeviceStat

object PanelDeviceManager {

    private val mDevicesMap: HashMap<String, PanelCameraDevice> = HashMap()

    fun clear() {
        mDevicesMap.clear()
    }

    fun getCameraDevices(deviceStat: DeviceStat, factory: PanelDeviceFactory): PanelCameraDevice {
        if (!mDevicesMap.containsKey(deviceStat.did)) {
            mDevicesMap[deviceStat.did] = factory.create(deviceStat)
        }
        return mDevicesMap[deviceStat.did]!!
    }

    fun clear(exceptDid: String) {
        // If exceptDid was not cached, this leaves the map empty.
        val keepDevice = mDevicesMap[exceptDid]
        mDevicesMap.clear()
        if (keepDevice != null) {
            mDevicesMap[exceptDid] = keepDevice
        }
    }

}

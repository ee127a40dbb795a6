/*
 * Builds a PanelCameraDevice from a DeviceStat. PanelDeviceManager calls it only when that did is
 * not yet cached.
 */
package com.xiaomi.smarthome.camera.panel.manager

import com.xiaomi.smarthome.camera.panel.core.PanelCameraDevice
import com.xiaomi.smarthome.device.api.DeviceStat

abstract class PanelDeviceFactory {

    abstract fun create(deviceStat: DeviceStat): PanelCameraDevice

}

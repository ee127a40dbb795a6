/*
 * Pairs nullable home-wide device groups with a nullable list of per-room groups.
 */
package com.xiaomi.smarthome.newui.topwidget

import androidx.annotation.Keep

@Keep
data class EnvInfoDesc(
    val home_devices: Devices?,
    val room_devices: List<RoomDevice>?
)

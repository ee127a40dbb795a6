/*
 * Device groups for one room, tagged with that room's id and name.
 */
package com.xiaomi.smarthome.newui.topwidget

import androidx.annotation.Keep

@Keep
data class RoomDevice(
    val devices: Devices,
    val room_id: String,
    val room_name: String
)

/*
 * One device entry with its id, name, reading value, room, online status, model and selection.
 */
package com.xiaomi.smarthome.newui.topwidget

import androidx.annotation.Keep

@Keep
data class Detail(
    val did: String,
    val device_name: String,
    val selected: Boolean,
    val value: String,
    val room_id: String = "",
    val room_name: String = "",
    val online: Boolean,
    val model: String
)

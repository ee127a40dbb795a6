/*
 * Holds device entries grouped under pm25, temp and hum, with helpers that count the non-empty
 * groups and find the selected device in each.
 */
package com.xiaomi.smarthome.newui.topwidget

import androidx.annotation.Keep
import com.xiaomi.smarthome.utils.CollectionUtils

@Keep
data class Devices(
    val pm25: List<Detail>,
    val temp: List<Detail>,
    val hum: List<Detail>
) {
    fun getGroupCount(): Int {
        var count = 0
        if (CollectionUtils.isNotEmpty(pm25)) count++
        if (CollectionUtils.isNotEmpty(temp)) count++
        if (CollectionUtils.isNotEmpty(hum)) count++
        return count
    }

    /**
     * The first selected entry's did is returned; an unknown type or a group with no selection
     * gives an empty string.
     */
    fun getSelectedByType(type: String): String {
        return when (type) {
            "pm25" -> pm25.find { it.selected }?.did ?: ""
            "temp" -> temp.find { it.selected }?.did ?: ""
            "hum" -> hum.find { it.selected }?.did ?: ""
            else -> ""
        }
    }
}

/*
 * Formats a remaining percentage and a remaining time for consumable rows and detail text. Both
 * take the raw string from the response and return "" when it is empty or not an integer.
 */
@file:JvmName("ConsumablesViewDataHandlerKt")

package com.xiaomi.smarthome.miio.consumables

import com.xiaomi.smarthome.library.common.util.BitmapUtils
import com.xiaomi.smarthome.smarthome_consumables.R
import com.xiaomi.smarthome.utils.AppContext
import kotlin.math.ceil

/**
 * The integer is passed as the format argument of the percent string; for example, "abc" throws in
 * toInt and returns "".
 */
fun generateLeftPercent(percent: String): String {
    if (percent.isEmpty()) {
        return ""
    }
    try {
        return AppContext.getAppContext().getString(
            R.string.consumables_left_percent,
            percent.toInt()
        )
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }
}


fun generateLeftTime(leftTime: String): String {
    if (leftTime.isEmpty()) {
        return ""
    }
    try {
        val totalH = leftTime.toInt()
        // Values under 24 are shown in hours. This includes 0 and negative numbers, which go to
        // the hour plural as they are.
        if (totalH < 24) {
            return BitmapUtils.StringUtil.getQuantityString(
                AppContext.getAppContext(),
                R.plurals.consumables_left_time_hour,
                totalH,
                totalH
            )
        } else {
            // From 24 up, hours are rounded up to days. For example, 30 gives ceil(1.25) = 2 and
            // 48 gives exactly 2.
            val day = ceil(totalH / 24f).toInt()
            return BitmapUtils.StringUtil.getQuantityString(
                AppContext.getAppContext(),
                R.plurals.consumables_left_time_day_new,
                day,
                day
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }
}

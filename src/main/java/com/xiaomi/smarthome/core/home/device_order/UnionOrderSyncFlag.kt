/*
 * Holds a per-home flag with a chosen state, a source and one extra string, compared and hashed on
 * all four values.
 */
package com.xiaomi.smarthome.core.home.device_order

data class UnionOrderSyncFlag(val homeId: String = "", var choosed: Boolean = false,
                              var source: String = "", var other: String = "") {
    /**
     * Unlike RoomOrder, equality covers every field, so two flags for the same home differ once
     * any field differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnionOrderSyncFlag) return false

        if (homeId != other.homeId) return false
        if (choosed != other.choosed) return false
        if (source != other.source) return false
        if (this.other != other.other) return false

        return true
    }

    override fun hashCode(): Int {
        var result = homeId.hashCode()
        // Fields fold in with multiplier 31 in the order homeId, choosed, source, other, with
        // choosed counting as 1 or 0.
        result = 31 * result + (if (choosed) 1 else 0)
        result = 31 * result + source.hashCode()
        result = 31 * result + other.hashCode()
        return result
    }
}

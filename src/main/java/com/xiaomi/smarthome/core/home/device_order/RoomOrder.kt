/*
 * Holds a room id together with a mutable list of string entries; equality and hashing depend on
 * the room id alone.
 */
package com.xiaomi.smarthome.core.home.device_order

data class RoomOrder(
    val roomId: String,
    val orders: ArrayList<String> = arrayListOf()
) : Order {
    /**
     * The orders list is ignored here, so RoomOrder("r", [a]) equals RoomOrder("r", [b]) and both
     * share roomId's hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RoomOrder

        if (roomId != other.roomId) return false

        return true
    }

    override fun hashCode(): Int {
        return roomId.hashCode()
    }
}

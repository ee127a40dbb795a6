package com.xiaomi.smarthome.core.home.device_order

/** The saved order of one home's rooms, each with the order of its devices. */
data class HomeOrder(
    val homeId: String,
    val roomOrders: List<RoomOrder> = arrayListOf()
) : Order

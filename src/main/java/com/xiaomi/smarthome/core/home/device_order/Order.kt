package com.xiaomi.smarthome.core.home.device_order

/** A saved display order (of rooms, of devices in a room or category). */
interface Order

package com.xiaomi.smarthome.mainpage.auto_page

/**
 * Internal to the module; homeData may be null, while roomData is never null.
 */
internal data class CommonModule(
    val order: Int,
    val homeData: HomeData?,
    val roomData: List<RoomData>,
)

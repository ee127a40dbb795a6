package com.xiaomi.smarthome.mainpage.auto_page

/**
 * File-private; homeData may be null, while roomData is never null.
 */
private data class CommonModule(
    val order: Int,
    val homeData: HomeData?,
    val roomData: List<RoomData>,
)

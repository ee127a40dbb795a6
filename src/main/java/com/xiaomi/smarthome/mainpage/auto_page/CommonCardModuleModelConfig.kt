/*
 * Sealed card config subtype whose modules also carry a list of room data.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import kotlinx.serialization.Serializable

@Serializable
sealed class CommonCardModuleModelConfig : CardModuleModelConfig() {
    abstract val roomData: List<RoomData>
}

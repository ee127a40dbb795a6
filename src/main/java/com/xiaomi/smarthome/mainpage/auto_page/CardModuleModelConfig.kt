/*
 * Serializable sealed root of card module configs, each carrying a name and an order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import kotlinx.serialization.Serializable

@Serializable
sealed class CardModuleModelConfig {
    abstract val name: String
    abstract val order: Int
}

/*
 * Closed set of list states: loading, failed with its cause, logged out, or rendering either many
 * device modules or one optional mico module, each beside an optional home string.
 */
package com.xiaomi.smarthome.auto_page.model.bean

import com.xiaomi.smarthome.mainpage.auto_page.StatusItemModule
import kotlinx.serialization.Serializable

sealed class HomeStatusListState {
    object Loading : HomeStatusListState()
    data class Error(val cause: Throwable) : HomeStatusListState()
    object Logout : HomeStatusListState()

    @Serializable
    data class RenderDevice(
        val home: String?,
        val data: List<StatusItemModule>,
    ) : HomeStatusListState()

    @Serializable
    data class RenderMico(
        val home: String?,
        val data: StatusItemModule?,
    ) : HomeStatusListState()
}

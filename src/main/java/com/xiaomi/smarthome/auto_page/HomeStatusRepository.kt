/*
 * Wraps the callback-based status-list request in a suspend function and keeps the last successful
 * result, tagged with its home id, in a singleton field that callers read through
 * statusRenderData. Each successful refresh overwrites that field, while a failed one leaves the
 * previous value in place.
 */
package com.xiaomi.smarthome.auto_page

import com.xiaomi.smarthome.auto_page.model.api.HomeStatusListModuleApi
import com.xiaomi.smarthome.auto_page.model.bean.HomeStatusListState
import com.xiaomi.smarthome.frame.AsyncCallback
import com.xiaomi.smarthome.frame.Error
import com.xiaomi.smarthome.mainpage.auto_page.StatusItemModule
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object HomeStatusRepository {

    const val TAG = "HomeStatusRepository"

    /**
     * Written only from onSuccess, so it stays null until the first refresh succeeds.
     */
    private var mStatusRenderData: HomeStatusListState.RenderDevice? = null

    val statusRenderData: HomeStatusListState.RenderDevice?
        get() = mStatusRenderData

    suspend fun refreshStatusData(homeId: String): List<StatusItemModule>? {
        return suspendCoroutine { continuation ->
            HomeStatusListModuleApi.getPageModules(homeId, object : AsyncCallback<List<StatusItemModule>, Error>() {
                override fun onSuccess(result: List<StatusItemModule>) {
                    // The cache is set before resuming, so code that runs after the suspend call
                    // returns already sees the new data.
                    mStatusRenderData = HomeStatusListState.RenderDevice(homeId, result)
                    continuation.resume(result)
                }

                // A failed request yields null instead of an exception.
                override fun onFailure(error: Error) {
                    continuation.resume(null)
                }
            })
        }
    }

}

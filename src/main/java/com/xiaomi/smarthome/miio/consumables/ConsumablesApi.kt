/*
 * Fetches consumable items for a home from a server endpoint and turns the JSON reply into
 * Consumables. getConsumables builds a POST request and hands it, with the shared parser, to
 * CoroutineApi.retrieve. The parser logs the raw JSON, then maps it with a lazily created Gson
 * instance.
 */
package com.xiaomi.smarthome.miio.consumables

import com.google.gson.Gson
import com.xiaomi.smarthome.coroutine.CoroutineApi
import com.xiaomi.smarthome.coroutine.dsl.Request
import com.xiaomi.smarthome.frame.JsonParser
import com.xiaomi.smarthome.library.log.LogType
import com.xiaomi.smarthome.library.log.MiJiaLog
import org.json.JSONArray

object ConsumablesApi {
    private const val TAG = "Consumables"
    val gson by lazy {
        Gson()
    }
    private val parser: JsonParser<Consumables> = JsonParser { json ->
        try {
            MiJiaLog.writeLogOnAll(
                LogType.MAIN_PAGE,
                TAG,
                "ConsumablesApi JsonParser: $json"
            )
            gson.fromJson(json.toString(), Consumables::class.java)
        } catch (e: Exception) {
            MiJiaLog.writeLogOnAll(
                LogType.MAIN_PAGE,
                TAG,
                "ConsumablesApi JsonParser error: ${json}"
            )
            // Logs the failing payload, then rethrows so the caller still sees the parse error.
            throw e
        }
    }

    internal suspend fun getConsumables(
        homeId: Long,
        ownerId: Long,
        dids: List<String> = emptyList()
    ): Consumables {
        val request = Request {
            path = "/v2/home/standard_consumable_items"
            method = "post"
            params {
                "home_id" to homeId
                "owner_id" to ownerId
                // dids is sent only when non-empty; the default empty list leaves the field out of
                // the request.
                if (dids.isNotEmpty()) {
                    "dids" to JSONArray(dids)
                }
                "filter_ignore" to true
            }
        }
        return CoroutineApi.retrieve(request, parser)
    }
}

/*
 * Sends two home-status requests through the shared network client with RC4 crypto. One fetches a
 * home's existing, fault and working status modules, and the other deletes one device's status
 * entry. getPageModules looks up the home by id only to add its owner id, and its parser keeps
 * only modules that list devices. ignoreStatus passes the raw JSON reply straight to its callback.
 */
package com.xiaomi.smarthome.auto_page.model.api

import android.util.Log
import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.core.entity.net.Crypto
import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.frame.AsyncCallback
import com.xiaomi.smarthome.frame.Error
import com.xiaomi.smarthome.homeroom.model.Home
import com.xiaomi.smarthome.mainpage.auto_page.StatusDeviceItem
import com.xiaomi.smarthome.mainpage.auto_page.StatusItemModule
import org.json.JSONArray
import org.json.JSONObject

object HomeStatusListModuleApi {
    private const val TAG = "HomeAutoPageModuleApi"

    /**
     * Here home_id is sent as the given string, not as the Long the other requests send. If the
     * home lookup returns null, owner_id is left out.
     */
    fun getPageModules(homeId:String ,callback: AsyncCallback<List<StatusItemModule>, Error>) {
        val home = SmartHomeClient.getHomeManger().getHomeByHomeId(homeId)
        val request = NetRequest.Builder()
            .method("POST")
            .path("/smh/get_act_data")
            .addQueries(
                listOf(
                    KeyValuePair(
                        "data", JSONObject().put("home_id", homeId)
                            .put("owner_id", home?.ownerUid)
                            .put("modules", JSONArray(listOf("existing", "fault", "working")))
                            .toString()
                    )
                )
            )
            .build()

        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(
            null,
            request, { it ->
                val list = mutableListOf<StatusItemModule>()
                // Reads module_datas. A JSON error ends the loop early and returns what was
                // gathered, so the callback gets a possibly empty list rather than a failure.
                // Example: three entries where the second has no devices yield a two-item list.
                try {
                    val modules = it.getJSONArray("module_datas")
                    for (i in 0 until modules.length()) {
                        val mItem = modules.getJSONObject(i)
                        val item = StatusItemModule(mItem)
                        if (item.deviceList.isNotEmpty()) {
                            list.add(item)
                        }

                    }
                } catch (e: Exception) {
                    Log.d(TAG, "parse error: $it")
                }
                list
            }, Crypto.RC4, callback
        )

    }

    /**
     * Every argument is nullable, and a null home, item or module leaves out its matching keys,
     * since JSONObject.put drops null values. The request sends del_datas as a batch holding a
     * single entry.
     */
    fun ignoreStatus(
        home: Home?,
        item: StatusDeviceItem?,
        module: StatusItemModule?,
        callback: AsyncCallback<JSONObject, Error>,
    ) {
        val request = NetRequest.Builder()
            .method("POST")
            .path("/smh/batch_del_act_data")
            .addQueries(
                listOf(
                    KeyValuePair(
                        "data",
                        JSONObject()
                            .put(
                                "del_datas", JSONArray(listOf(
                                    JSONObject()
                                        .put("did",item?.did)
                                        .put("home_id", home?.id?.toLong())
                                        .put("owner_id", home?.ownerUid)
                                        .put("module_name", module?.name)
                                        .put("target_prop", item?.target_prop)
                                        .put("cur_value", item?.cur_value)
                                ))
                            )
                            .toString()
                    )
                )
            )
            .build()

        // Identity parser, so the reply JSONObject reaches onSuccess unchanged.
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null,
            request, { it ->
                return@sendSmartHomeRequest it
            }, Crypto.RC4, callback
        )
    }
}

/*
 * Builds POST requests for a home's environment device and for its page modules, and sends each
 * through the shared network client with RC4 crypto. The JSON reply is turned into typed objects
 * and handed to the given callback. Both requests send a JSON string under the query key "data"
 * that holds the home's numeric id and owner id. A null home leaves both keys out, since
 * JSONObject.put drops null values. The module reply goes through one shared parser that maps each
 * named entry to a module type and drops any name it does not know.
 */
package com.xiaomi.smarthome.auto_page.model.api

import android.util.Log
import com.google.gson.Gson
import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.core.entity.net.Crypto
import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.frame.AsyncCallback
import com.xiaomi.smarthome.frame.Error
import com.xiaomi.smarthome.frame.JsonParser
import com.xiaomi.smarthome.homeroom.model.Home
import com.xiaomi.smarthome.mainpage.auto_page.CardModuleModelConfig
import com.xiaomi.smarthome.mainpage.auto_page.CommonCardModuleModelConfig
import com.xiaomi.smarthome.mainpage.auto_page.CurtainModule
import com.xiaomi.smarthome.mainpage.auto_page.EnvModule
import com.xiaomi.smarthome.mainpage.auto_page.LightModule
import com.xiaomi.smarthome.newui.topwidget.EnvInfoDesc
import org.json.JSONArray
import org.json.JSONObject

object HomeAutoPageModuleApi {
    private const val TAG = "HomeAutoPageModuleApi"
    /**
     * Builds a fresh list on each reply. Any JSON error stops the loop and returns the modules
     * collected so far, so a malformed entry cuts the list short instead of failing the request.
     * Example: modules named env, fan and light yield an EnvModule and a LightModule, and fan is
     * skipped.
     */
    private val parser = JsonParser<List<CardModuleModelConfig>> { response ->
        val list = mutableListOf<CardModuleModelConfig>()
        try {
            val modules = response.getJSONArray("modules")
            for (i in 0 until modules.length()) {
                val mItem = modules.getJSONObject(i)
                val displayType: CommonCardModuleModelConfig? = when (mItem.getString("name")) {
                    "env" -> EnvModule(mItem)
                    "curtain" -> CurtainModule(mItem)
                    "light" -> LightModule(mItem)
                    else -> null
                }
                if (displayType != null) {
                    list.add(displayType)
                }
            }
        } catch (e: Exception) {
            // The error is only logged. The partial or empty list still reaches onSuccess.
            Log.d(TAG, "parse error: $response")
        }
        list
    }

    /**
     * The reply is re-read by Gson from its string form into EnvInfoDesc. A parse failure prints
     * the stack trace and passes null on instead of throwing.
     */
    fun getEnvDevice(home: Home?, callback: AsyncCallback<EnvInfoDesc, Error>) {
        val request = NetRequest.Builder()
            .method("POST")
            .path("/smh/get_env_device")
            .addQueries(
                listOf(
                    KeyValuePair(
                        "data", JSONObject().put("home_id", home?.id?.toLong())
                            .put("owner_id", home?.ownerUid)
                            .toString()
                    )
                )
            )
            .build()

        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(
            null,
            request, { it ->
                return@sendSmartHomeRequest try {
                    Gson().fromJson(it.toString(), EnvInfoDesc::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }, Crypto.RC4, callback
        )

    }


    /**
     * Requests exactly env, light and curtain, the same three names the shared parser maps to
     * module types.
     */
    fun getPageModules(home: Home?, callback: AsyncCallback<List<CardModuleModelConfig>, Error>) {
        val request = NetRequest.Builder()
            .method("POST")
            .path("/smh/get_home_data")
            .addQueries(
                listOf(
                    KeyValuePair(
                        "data", JSONObject().put("home_id", home?.id?.toLong())
                            .put("owner_id", home?.ownerUid)
                            .put("modules", JSONArray(listOf("env", "light", "curtain")))
                            .toString()
                    )
                )
            )
            .build()

        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(
            null,
            request, parser, Crypto.RC4, callback
        )

    }
}

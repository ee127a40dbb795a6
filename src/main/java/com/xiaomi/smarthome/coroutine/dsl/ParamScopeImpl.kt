/*
 * Gathers params into a JSONObject: collections become JSONArray, and a repeated key overwrites
 * the earlier value.
 */
package com.xiaomi.smarthome.coroutine.dsl

import org.json.JSONArray
import org.json.JSONObject

internal class ParamScopeImpl : ParamsScope {
    val params = JSONObject()

    override fun String.to(param: Any) {
        if (param is Collection<*>) {
            params.put(this, JSONArray(param))
        } else {
            params.put(this, param)
        }
    }
}

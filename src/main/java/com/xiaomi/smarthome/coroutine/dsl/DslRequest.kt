/*
 * Runs the builder on a fresh scope and requires a path. Method "get" maps to GET and any other
 * value to POST. The params JSON is sent as the single data query.
 */
package com.xiaomi.smarthome.coroutine.dsl

import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetRequest

fun Request(builder: RequestScope.() -> Unit): NetRequest {
    val scope = RequestScopeImpl()
    builder(scope)
    if (scope.path == "") {
        throw IllegalArgumentException("forget set path?")
    }
    return NetRequest.Builder()
        .method(if (scope.method == "get") "GET" else "POST")
        .path(scope.path)
        .addQueries(listOf(KeyValuePair("data", scope.param)))
        .build()
}

/*
 * Lists the settings a Request block can make: path, method and params.
 */
package com.xiaomi.smarthome.coroutine.dsl

interface RequestScope {

    var path: String

    var method: String

    fun params(builder: ParamsScope.() -> Unit)

}

/*
 * Holds builder state, with an empty path and get as defaults.
 */
package com.xiaomi.smarthome.coroutine.dsl

internal class RequestScopeImpl : RequestScope {
    override var path: String = ""
    override var method: String = "get"
    var param: String = ""

    override fun params(builder: ParamsScope.() -> Unit) {
        val scope = ParamScopeImpl()
        builder(scope)
        // A second params call replaces the earlier JSON rather than merging with it.
        param = scope.params.toString()
    }
}

/*
 * Turns the callback-based smart-home network client into suspending calls. retrieve suspends the
 * coroutine and sends the request with RC4 crypto. The wrapper callback then resumes the coroutine
 * with the result or an exception.
 */
package com.xiaomi.smarthome.coroutine

import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.core.entity.net.Crypto
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.core.home.device_order.ApiErrorWrapper
import com.xiaomi.smarthome.frame.AsyncCallback
import com.xiaomi.smarthome.frame.Error
import com.xiaomi.smarthome.frame.JsonParser
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object CoroutineApi {

    /**
     * No cancellation handler is registered, so cancelling the caller leaves the sent request
     * running.
     */
    suspend fun <T> retrieve(request: NetRequest, parser: JsonParser<T>): T = suspendCancellableCoroutine { continuation ->
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, parser, Crypto.RC4, AsyncCallbackResumeWrapper(continuation))
    }

    class AsyncCallbackResumeWrapper<R, E : Error>(private val continuation: CancellableContinuation<R>) : AsyncCallback<R, E>() {
        override fun onFailure(e: E) {
            // Falls back to a generic exception when the error cannot be wrapped
            val exception = runCatching { ApiErrorWrapper(e) }.getOrElse { Exception("error is null.") }
            // The caller of retrieve sees this exception thrown where it suspended.
            continuation.resumeWithException(exception)
        }

        override fun onSuccess(r: R) {
            continuation.resume(r)
        }
    }
}

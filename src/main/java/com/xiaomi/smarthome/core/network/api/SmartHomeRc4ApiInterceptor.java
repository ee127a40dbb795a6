/*
 * Rewrites each request passing through SmartHomeRc4Api's OkHttp chain. It rejects requests tied
 * to an ssecurity other than the current one, and replaces the User-Agent with the app's own
 * before proceeding.
 */
package com.xiaomi.smarthome.core.network.api;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.network.UserAgentUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class SmartHomeRc4ApiInterceptor implements Interceptor {
    final SmartHomeRc4Api api;

    SmartHomeRc4ApiInterceptor(SmartHomeRc4Api api) {
        this.api = api;
    }

    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A request tagged with an ssecurity other than the current one is stale
        if (request.tag() != null && request.tag() instanceof String
                && !request.tag().equals(this.api.mServiceTokenInfo.ssecurity)) {
            // Throwing IOException aborts the call; untagged requests and those with a non-String
            // tag pass through.
            throw new IOException();
        }
        // Any incoming "ssecurity" header is stripped before the request goes on.
        return chain.proceed(request.newBuilder().removeHeader("User-Agent").removeHeader("ssecurity").addHeader("User-Agent", UserAgentUtil.getUserAgent(SmartHomeClient.getAppContext())).build());
    }
}

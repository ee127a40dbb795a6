/*
 * Adds the app's User-Agent to each request before the request goes on down the chain.
 */
package com.xiaomi.smarthome.tv.core.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.xiaomi.smarthome.core.network.UserAgentUtil;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.io.IOException;

/** Sends the app's User-Agent on every request of the client. */
public class UserAgentInterceptor implements Interceptor
{
  @Override
  public Response intercept(Chain chain) throws IOException
  {
    // header replaces any User-Agent already set instead of adding a second one.
    return chain.proceed(chain.request().newBuilder()
        .header("User-Agent", UserAgentUtil.getUserAgent(CoreApi.getAppContext()))
        .build());
  }
}

/*
 * Holds one lazily created OkHttpClient shared by the request classes. The client has connect,
 * read and write timeouts, a cookie handler over the app context, a user-agent network interceptor
 * and a 2 MiB disk cache. getServerTimeOffset uses that client to read the server's Date header
 * and returns server time minus local time in milliseconds. CoreApi's app context must be
 * available before the first getClient call, because createClient reads it.
 */
package com.xiaomi.smarthome.tv.core.network;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NetworkHelper
{
  /**
   * volatile makes the double-checked locking in getClient publish a fully built client to other
   * threads.
   */
  static volatile OkHttpClient client;

  static OkHttpClient createClient()
  {
    OkHttpClient client = new OkHttpClient();
    client.setConnectTimeout(20, TimeUnit.SECONDS);
    client.setReadTimeout(30, TimeUnit.SECONDS);
    client.setWriteTimeout(30, TimeUnit.SECONDS);
    client.setCookieHandler(new ForwardingCookieHandler(CoreApi.getAppContext()));
    client.networkInterceptors().add(new UserAgentInterceptor());
    File cacheDir = new File(CoreApi.getAppContext().getCacheDir(), "okhttp-cache");
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    // The cache limit is 2 * 1024 * 1024 = 2,097,152 bytes, stored under the app cache directory.
    client.setCache(new Cache(cacheDir, 2 * 1024 * 1024));

    return client;
  }

  public static  OkHttpClient getClient()
  {
    if (client == null) {
      // The string literal is an interned constant, so every caller locks the same object. The
      // second null check stops two threads from each building a client.
      synchronized ("NetworkHelper") {
        if (client == null) {
          client = createClient();
        }
      }
    }
    return client;
  }

  public static long getServerTimeOffset()
  {
    long serverTimeOffset = 0;
    try {
      Request getServerTime = new Request.Builder()
          .url(System.getProperty("cloud.url", "http://server.example") + "/app")
          .get()
          .build();
      Response response = NetworkHelper.getClient().newCall(getServerTime).execute();
      String strServerDateTime = response.header("Date");
      ResponseBody body = response.body();
      if (body != null) {
        // Only the Date header is needed, so the body is closed unread to release the connection.
        body.close();
      }
      // Parses the HTTP date format in the US locale, so English day and month names parse on any
      // device locale.
      DateTimeFormatter dtFormat = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss zzz").withLocale(Locale.US);
      DateTime serverDateTime  = dtFormat.parseDateTime(strServerDateTime);
      // A positive value means the server clock is ahead, so a server 1,500 ms ahead gives 1500.
      // On IOException the method returns 0.
      serverTimeOffset = serverDateTime.getMillis() - System.currentTimeMillis();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return serverTimeOffset;
  }
}

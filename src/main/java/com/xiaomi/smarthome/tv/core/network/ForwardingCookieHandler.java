package com.xiaomi.smarthome.tv.core.network;

import android.content.Context;
import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The HTTP client's cookie store, kept in the web views' CookieManager so that the native requests
 * and the device pages carry the same account cookies.
 */
public class ForwardingCookieHandler extends CookieHandler
{
  public interface Callback
  {
    void invoke(Object... args);
  }

  public ForwardingCookieHandler(Context context)
  {
  }

  @Override
  public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
  {
    String cookies = CookieManager.getInstance().getCookie(uri.toString());
    if (cookies == null || cookies.isEmpty()) {
      return Collections.emptyMap();
    }
    return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
  }

  @Override
  public void put(URI uri, Map<String, List<String>> responseHeaders)
  {
    for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
      if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
        addCookies(uri.toString(), header.getValue());
      }
    }
  }

  /** Stores the cookies for a URL, or for a bare domain such as ".io.mi.com". */
  public void addCookies(String url, List<String> cookies)
  {
    if (!url.contains("://")) {
      url = "https://" + (url.startsWith(".") ? url.substring(1) : url);
    }
    CookieManager cookieManager = CookieManager.getInstance();
    for (String cookie : cookies) {
      cookieManager.setCookie(url, cookie);
    }
    cookieManager.flush();
  }

  /** Removes every cookie, then calls back with whether any were removed. */
  public void clearCookies(final Callback callback)
  {
    CookieManager.getInstance().removeAllCookies(removed -> callback.invoke(removed));
  }
}

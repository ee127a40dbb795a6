/*
 * Builds the app's User-Agent string once, caches it under a lock and keeps it to characters a
 * header value accepts. getUserAgent joins OS, app, device, country, hashed-id, account and
 * channel fields with '-', strips '-' from the first nine fields and passes the result through
 * sanitizeUA. clear drops the cache, so the next call rebuilds it.
 */
package com.xiaomi.smarthome.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.core.utils.SystemApi;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;
import com.xiaomi.smarthome.library.common.util.XMStringUtils;
import com.xiaomi.smarthome.library.crypto.SHA1Util;

import java.net.URLEncoder;

public class UserAgentUtil {
  private static String sUserAgent;
  private static Object sLock = new Object();
  private static final String APP_VERSION_PREFIX = "";

  /**
   * Returns true for null or empty input, and otherwise only when every char is printable ASCII.
   */
  public static boolean checkValid(String data) {
    if (TextUtils.isEmpty(data)) {
      return true;
    }
    int length = data.length();
    for (int i = 0; i < length; i++) {
      if (!isValidOkHttpHeaderValue(data.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static void clear() {
    synchronized (sLock) {
      sUserAgent = null;
    }
  }

  /**
   * Builds under sLock, so concurrent first calls produce the string only once.
   */
  public static String getUserAgent(Context context) {
    synchronized (sLock) {
      if (sUserAgent == null) {
        boolean isEurope = ServerBeanUtil.isEurope(SmartHomeClient.getCurrentServer());
        String imei = SystemApi.getInstance().getImei(context);
        ServerBean pServerBean = SmartHomeClient.getCurrentServer();
        // A missing server gives an empty country field, which leaves two adjacent dashes.
        String countryCode = pServerBean != null ? pServerBean.countryCode : "";
        String uaValue =
            SystemApi.getInstance().getOsName().replace("-", "") + "-" +
                SystemApi.getInstance().getOsVersion().replace("-", "") + "-" +
                SystemApi.getInstance().getAppVersion(context).replace("-", "") + "-" +
                SystemApi.getInstance().getDeviceBrand().replace("-", "") + "-" +
                SystemApi.getInstance().getDeviceModel().replace("-", "") + "-" +
                SystemApi.getInstance().getOsIncremental().replace("-", "") + "-" +
                SystemApi.getInstance().getDeviceId(context, isEurope).replace("-", "") + "-" +
                countryCode.replace("-", "") + "-" +
                (isEurope ? SHA1Util.getSHA2Digest(imei) : XMStringUtils.getMd5Digest(imei)).replace("-", "") + "-" +
                XMStringUtils.getMd5Digest(
                        SmartHomeClient.getAccountClient().getMiId()) + "-"
                + SmartHomeClient.getChannel()
                + "";
        sUserAgent = sanitizeUA(uaValue);
      }
      return sUserAgent == null ? "" : sUserAgent;
    }
  }

  /**
   * Returns valid input unchanged; otherwise each invalid char is percent-encoded as UTF-8. For
   * example, 'é' becomes %C3%A9 and a tab becomes %09, while a space (0x20) is kept.
   */
  public static String sanitizeUA(String json) {
    if (TextUtils.isEmpty(json)) {
      return "";
    }
    if (checkValid(json)) {
      return json;
    }

    try {
      StringBuilder sb = new StringBuilder(json.length());
      int length = json.length();
      for (int i = 0; i < length; i++) {
        char c = json.charAt(i);
        if (!isValidOkHttpHeaderValue(c)) {
          // A high surrogate followed by its low surrogate is encoded as one code point, so an
          // emoji yields its four UTF-8 bytes rather than two broken halves.
          int end = Character.isHighSurrogate(c) && i + 1 < length
              && Character.isLowSurrogate(json.charAt(i + 1)) ? i + 2 : i + 1;
          sb.append(URLEncoder.encode(json.substring(i, end), "UTF-8"));
          // Skips the low surrogate just consumed, since the loop's i++ then moves past end-1.
          i = end - 1;
        } else {
          sb.append(c);
        }
      }
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If encoding throws, the unsanitized string is returned.
    return json;
  }

  /**
   * Accepts 0x20 through 0x7E and rejects control chars and DEL.
   */
  private static boolean isValidOkHttpHeaderValue(char c) {
    return (c > '\u001f' && c < '\u007f');
  }
}

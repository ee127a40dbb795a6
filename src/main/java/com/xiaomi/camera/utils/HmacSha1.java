/*
 * Computes an HMAC-SHA1 of a string under a UTF-8 key and returns it as Base64 text; sign logs the
 * input and result around the computation.
 */
package com.xiaomi.camera.utils;

import android.util.Log;

import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1 {

    public static String sign(String summary, String key) {
        AntsLog.d("Encryption", "summary:" + summary);
        // Note the argument order: the key comes first here.
        String base64Data = computeHmacSha1(key, summary);
        AntsLog.d("Encryption", "base64Data:" + new String(base64Data));
        return base64Data;
    }

    public static String computeHmacSha1(String key, String value) {
        // Stays empty if any step throws, so callers get "" rather than an exception.
        String hmac = "";
        try {
            byte[] keyData = key.getBytes("UTF-8");
            SecretKeySpec hmacKey = new SecretKeySpec(keyData, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(hmacKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            hmac = new String(Base64.encode(rawHmac));
        } catch (Exception e) {
            Log.e("Encryption", "hmac_sha1: ", e);
        }
        return hmac;
    }
}

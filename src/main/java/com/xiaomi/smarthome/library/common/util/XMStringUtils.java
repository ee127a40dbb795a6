/*
 * Turns text into a lower-case hex digest: getMd5Digest passes "MD5" to digest, which hashes the
 * text's UTF-8 bytes.
 */
package com.xiaomi.smarthome.library.common.util;

import java.security.MessageDigest;

public class XMStringUtils {
    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null or on failure.
     */
    public static String getMd5Digest(String text) {
        return digest("MD5", text);
    }

    static String digest(String algorithm, String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff keeps each byte in 0 to 255, two hex digits apiece, so MD5's
                // 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

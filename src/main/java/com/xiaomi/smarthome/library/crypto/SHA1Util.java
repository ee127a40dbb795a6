package com.xiaomi.smarthome.library.crypto;

import java.security.MessageDigest;

public class SHA1Util {
    /**
     * Lower-case hex SHA-256 of the UTF-8 text; "" for null or on failure.
     */
    public static String getSHA2Digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

package com.xiaomi.smarthome.library.common.util;

/**
 * Short MD5 digests.
 */
public class MD5 {

    /** The middle 16 hex digits of the text's MD5; "" for null. */
    public static String MD5_16(String text) {
        String md5 = XMStringUtils.getMd5Digest(text);
        return md5.length() == 32 ? md5.substring(8, 24) : md5;
    }
}

/*
 * Parses text as a double. Null or malformed text yields def; for example, valueOf("abc", 0)
 * returns 0.
 */
package com.xiaomi.smarthome.newui.utils;

/**
 * Numbers from property texts.
 */
public class NumberUtils {
    public static double valueOf(String text, double def) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return def;
        }
    }
}

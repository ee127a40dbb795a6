/*
 * Immutable name/value pair that requests use for query or form parameters and for headers; lists
 * of them keep order and allow repeated names.
 */
package com.xiaomi.smarthome.core.entity.net;

public class KeyValuePair {
    private final String mKey;
    private final String mValue;

    public KeyValuePair(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}

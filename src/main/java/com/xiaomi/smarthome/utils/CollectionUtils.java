/*
 * Returns true only for a non-null collection with at least one element.
 */
package com.xiaomi.smarthome.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}

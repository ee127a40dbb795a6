package com.xiaomi.smarthome.core.server.internal.plugin.util;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Map (de)serialisation through a Parcel; the third argument is unused and kept for the callers.
 */
public class ParcelUtils {

    public static Map readMap(Parcel parcel, ClassLoader loader, Object unused) {
        HashMap map = new HashMap();
        parcel.readMap(map, loader);
        return map;
    }

    public static void writeMap(Parcel parcel, Map map, Object unused) {
        parcel.writeMap(map);
    }
}

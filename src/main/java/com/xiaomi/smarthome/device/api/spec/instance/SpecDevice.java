/*
 * Holds one device type's spec: its type string and a map of its services by iid.
 */
package com.xiaomi.smarthome.device.api.spec.instance;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device type's spec instance: its services by iid.
 */
public class SpecDevice {
    private final String mType;
    /**
     * LinkedHashMap keeps services in insertion order; getServices returns this live map, which
     * callers fill.
     */
    private final Map<Integer, SpecService> mServices = new LinkedHashMap<>();

    public SpecDevice(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public Map<Integer, SpecService> getServices() {
        return mServices;
    }
}

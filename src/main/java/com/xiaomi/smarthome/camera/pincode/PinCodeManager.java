/*
 * Keeps at most one PIN per did in a concurrent map, shared through the single instance, with
 * nothing written to storage; each process start begins with an empty map.
 */
package com.xiaomi.smarthome.camera.pincode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The PINs the user entered for PIN-protected cameras, kept while the app runs.
 */
public class PinCodeManager {
    private static final PinCodeManager sInstance = new PinCodeManager();
    private final Map<String, String> mPins = new ConcurrentHashMap<>();

    public static PinCodeManager getInstance() {
        return sInstance;
    }

    /**
     * The null check is needed because ConcurrentHashMap.get throws on a null key.
     */
    public String getPincodeByDid(String did) {
        return did == null ? null : mPins.get(did);
    }

    /**
     * A second store for the same did replaces the first. A null did or PIN is dropped, because
     * ConcurrentHashMap would throw NullPointerException on it.
     */
    public void storePincode(String did, String pin) {
        if (did != null && pin != null) {
            mPins.put(did, pin);
        }
    }

    public void removePincodeByDid(String did) {
        if (did != null) {
            mPins.remove(did);
        }
    }

    public void clear() {
        mPins.clear();
    }
}

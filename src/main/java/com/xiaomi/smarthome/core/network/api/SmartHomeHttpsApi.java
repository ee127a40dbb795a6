package com.xiaomi.smarthome.core.network.api;

/**
 * Cloud API requests protected only by the HTTPS transport (Crypto.HTTPS).
 */
public class SmartHomeHttpsApi extends SmartHomeOpenApi {
    private static SmartHomeHttpsApi sInstance;

    public static synchronized SmartHomeHttpsApi getInstance() {
        if (sInstance == null) {
            sInstance = new SmartHomeHttpsApi();
        }
        return sInstance;
    }
}

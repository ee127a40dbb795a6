package com.xiaomi.smarthome.core.network.api;

/**
 * HTTPS requests of the OAuth login flavour; reset with the others on account change.
 */
public class SmartHomeOAuthHttpsApi extends SmartHomeOpenApi {
    private static SmartHomeOAuthHttpsApi sInstance;

    public static synchronized SmartHomeOAuthHttpsApi getInstance() {
        if (sInstance == null) {
            sInstance = new SmartHomeOAuthHttpsApi();
        }
        return sInstance;
    }
}

package com.xiaomi.smarthome.devicesubscribe;

import com.xiaomi.smarthome.frame.Error;

import org.json.JSONArray;

/**
 * A property subscription's outcome: its id once the cloud accepts it, then the property events.
 */
public interface SubscribeCallback {
    void onSuccess(String subId);

    void onFailure(Error error);

    void onReceive(String did, String model, JSONArray prop);
}

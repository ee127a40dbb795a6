/*
 * Outcome of stopping a subscription: success carries no data, failure carries the error.
 */
package com.xiaomi.smarthome.devicesubscribe;

import com.xiaomi.smarthome.frame.Error;

public interface UnSubscribeCallback {
    void onSuccess();

    void onFailure(Error error);
}

/*
 * Declares push registration calls; unregistering runs asynchronously, reports through a callback
 * and returns a handle.
 */
package com.xiaomi.smarthome.api;

import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;

public interface IPushClientApi {
    void clearRegedPushIDAndDeviceID();

    void registerPushId();

    AsyncHandle unregisterPushId(AsyncCallback<Void, com.xiaomi.smarthome.frame.Error> asyncCallback);
}

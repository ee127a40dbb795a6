/*
 * Exposes push registration through one shared IPushClientApi object whose three methods each pass
 * the call straight to the PushManager singleton, so callers depend only on the interface.
 */
package com.xiaomi.smarthome.client;

import com.xiaomi.smarthome.api.IPushClientApi;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.framework.push.PushManager;

public class PushClientManager {
    /**
     * Created once when the class loads, so every getPushClientApi call returns this same object;
     * PushManager.getInstance() is looked up again on each method call rather than kept.
     */
    private static final IPushClientApi sPushClientApi = new IPushClientApi() {
        @Override
        public void clearRegedPushIDAndDeviceID() {
            PushManager.getInstance().clearRegedPushIDAndDeviceID();
        }

        @Override
        public void registerPushId() {
            PushManager.getInstance().registerPushId();
        }

        @Override
        public AsyncHandle unregisterPushId(AsyncCallback<Void, Error> asyncCallback) {
            return PushManager.getInstance().unregisterPushId(asyncCallback);
        }
    };

    public static IPushClientApi getPushClientApi() {
        return sPushClientApi;
    }
}

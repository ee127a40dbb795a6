/*
 * Handles the app's push registration through one lazily created instance. Each call takes the app
 * context from the core client, and registration also takes the app id and key from it.
 */
package com.xiaomi.smarthome.framework.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;

/**
 * The app's push registration through the MiPush client, with the app id and key of the core
 * client's config.
 */
public class PushManager {
    private static PushManager sInstance;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    private static Context context() {
        return SmartHomeClient.getAppContext();
    }

    public void registerPushService() {
        MiPushClient.registerPush(context(), SmartHomeClient.getAppId(), SmartHomeClient.getAppKey());
    }

    /** The account's push id is this app's registration. */
    public void registerPushId() {
        registerPushService();
    }

    public String getPushId() {
        // Read from the push client on each call; nothing is cached here.
        return MiPushClient.getRegId(context());
    }

    public void clearRegedPushIDAndDeviceID() {
        MiPushClient.unregisterPush(context());
    }

    public AsyncHandle unregisterPushId(AsyncCallback<Void, Error> callback) {
        // Success is posted to the main looper right after the unregister call, with a null
        // result; nothing ever reports failure.
        MiPushClient.unregisterPush(context());
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
        // The handle wraps null, so cancel does nothing.
        return new AsyncHandle(null);
    }
}

package com.xiaomi.smarthome.core.login;

import com.xiaomi.smarthome.api.IPushClientApi;
import com.xiaomi.smarthome.core.SmartHomeClient;

/**
 * Work that follows a login, whether it just happened or was restored when the app started: the
 * account's push registration.
 */
public class LoginClientManager {
    private static final LoginClientManager sInstance = new LoginClientManager();

    public static LoginClientManager getInstance() {
        return sInstance;
    }

    public void onLoginSuccessFromApplication() {
        onLoginSuccess();
    }

    void onLoginSuccess() {
        IPushClientApi push = SmartHomeClient.getPushClientApi();
        if (push != null) {
            push.registerPushId();
        }
    }

    void onLogout() {
        IPushClientApi push = SmartHomeClient.getPushClientApi();
        if (push != null) {
            push.clearRegedPushIDAndDeviceID();
        }
    }
}

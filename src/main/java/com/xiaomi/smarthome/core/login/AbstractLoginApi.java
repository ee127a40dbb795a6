package com.xiaomi.smarthome.core.login;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.login.callback.BaseLogoutCallback;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

/**
 * What every login path does once it has an account or has logged out: hand the result to the
 * core client and to LoginClientManager.
 */
public abstract class AbstractLoginApi {

    protected void onLoginSuccess(LoginMiAccount account) {
        SmartHomeClient.getAccountClient().setMiAccount(account);
        LoginClientManager.getInstance().onLoginSuccess();
    }

    protected void onLogoutSuccess(BaseLogoutCallback callback) {
        LoginClientManager.getInstance().onLogout();
        SmartHomeClient.getAccountClient().clearMiAccount();
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }
}

/*
 * Outcome of a login attempt: the logged-in account, or an error code and message.
 */
package com.xiaomi.smarthome.core.login.callback;

import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

public interface BaseLoginCallback {
    void onLoginSuccess(LoginMiAccount account);

    void onLoginFail(int error, String msg);
}

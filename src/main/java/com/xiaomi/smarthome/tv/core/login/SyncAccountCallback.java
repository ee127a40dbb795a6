package com.xiaomi.smarthome.tv.core.login;

/**
 * Outcome of bringing the app's account in line with the TV's system account.
 */
public interface SyncAccountCallback {
    void onLoginSuccess(String userId);

    void onLoginFailed();

    void onLogoutSuccess();

    void onLogoutFailed();
}

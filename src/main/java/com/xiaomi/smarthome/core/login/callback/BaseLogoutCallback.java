/*
 * Outcome of a logout: success, or an error code with message.
 */
package com.xiaomi.smarthome.core.login.callback;

public interface BaseLogoutCallback {
    void onLogoutSuccess();

    void onLogoutFail(int error, String msg);
}

package com.xiaomi.smarthome.tv.core.login;

import android.accounts.Account;
import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.core.login.callback.BaseLogoutCallback;
import com.xiaomi.smarthome.tv.core.utils.AccountUtils;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

/**
 * Keeps the app signed in as the TV's system Xiaomi account.
 */
public class LoginUtils {

    /**
     * With a system account: reports it when the app already uses it, else signs the app in
     * with it. Without one: signs the app out if it was signed in, else reports a failed login.
     */
    public static void syncSystemAccount(Activity activity, boolean isLogin, final String userId, final SyncAccountCallback callback) {
        Account account = AccountUtils.getXiaomiAccount();
        if (account != null) {
            if (isLogin && TextUtils.equals(account.name, userId)) {
                callback.onLoginSuccess(userId);
                return;
            }
            LoginApi.getInstance().startLogin(activity, new BaseLoginCallback() {
                @Override
                public void onLoginSuccess(LoginMiAccount loginMiAccount) {
                    callback.onLoginSuccess(loginMiAccount.getUserId());
                }

                @Override
                public void onLoginFail(int error, String msg) {
                    callback.onLoginFailed();
                }
            });
        } else if (isLogin) {
            LoginApi.getInstance().startLogout(new BaseLogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    callback.onLogoutSuccess();
                }

                @Override
                public void onLogoutFail(int error, String msg) {
                    callback.onLogoutFailed();
                }
            });
        } else {
            callback.onLoginFailed();
        }
    }
}

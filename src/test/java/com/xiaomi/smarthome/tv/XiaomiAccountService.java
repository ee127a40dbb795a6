// Stand-in for the TV's account service (account type com.xiaomi) behind the platform AccountManager.
package com.xiaomi.smarthome.tv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Joined to the Android host as the AccountManager shadow (@Config(shadows = ...)): calls for type
 * com.xiaomi are answered from the passport account store, whose accounts come from the sign-in
 * stand-in; adding an account opens the passport login screen. Other types keep Robolectric's shadow.
 */
@Implements(AccountManager.class)
public class XiaomiAccountService extends ShadowAccountManager {
    private static final String TYPE = "com.xiaomi";

    private static com.xiaomi.accounts.AccountManager store() {
        return com.xiaomi.accounts.AccountManager.get(RuntimeEnvironment.getApplication());
    }

    @Implementation
    @Override
    protected Account[] getAccountsByType(String type) {
        return TYPE.equals(type) ? store().getAccountsByType(type) : super.getAccountsByType(type);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String type, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return TYPE.equals(type) ? store().addAccount(type, authTokenType, features, options, activity, callback, handler)
                : super.addAccount(type, authTokenType, features, options, activity, callback, handler);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        return TYPE.equals(account.type) ? store().getAuthToken(account, authTokenType, options, null, callback, handler)
                : super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    @Implementation
    @Override
    protected void invalidateAuthToken(String type, String authToken) {
        if (TYPE.equals(type)) {
            store().invalidateAuthToken(type, authToken);
        } else {
            super.invalidateAuthToken(type, authToken);
        }
    }

    @Implementation
    @Override
    protected String getUserData(Account account, String key) {
        return TYPE.equals(account.type) ? store().getUserData(account, key) : super.getUserData(account, key);
    }
}

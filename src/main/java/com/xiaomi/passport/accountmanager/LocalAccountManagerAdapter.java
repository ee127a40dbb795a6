/*
 * Adapts the com.xiaomi.accounts.AccountManager library class to IAccountManagerInternal by
 * forwarding every call with the same arguments in the same order and returning its result.
 * MiAccountManager creates one lazily, with the application context, the first time the effective
 * authenticator is LOCAL. LOCAL is also the fallback when SYSTEM or MILIAO is requested but
 * unavailable.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

class LocalAccountManagerAdapter implements IAccountManagerInternal {
    /**
     * Obtained once in the constructor and reused for every forwarded call; it is never
     * reassigned.
     */
    private com.xiaomi.accounts.AccountManager accountManager;

    public LocalAccountManagerAdapter(Context context) {
        accountManager = com.xiaomi.accounts.AccountManager.get(context);
    }

    @Override
    public String getPassword(Account account) {
        return accountManager.getPassword(account);
    }

    @Override
    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    /**
     * The argument is handed over as the account type to match, with no filtering done here.
     */
    @Override
    public Account[] getAccountsByType(String accountName) {
        return accountManager.getAccountsByType(accountName);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return accountManager.addAccountExplicitly(account, password, userdata);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public void setPassword(Account account, String password) {
        accountManager.setPassword(account, password);
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        accountManager.setAuthToken(account, authTokenType, authToken);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(
            final Account account, final String authTokenType, final Bundle options, final Activity activity,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        // The returned future and the callback come straight from the wrapped manager, so
        // completion timing and the Handler used for delivery are decided there.
        return accountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(
            final String accountType, final String authTokenType, final String[] requiredFeatures,
            final Bundle addAccountOptions, final Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity, callback, handler);
    }
}

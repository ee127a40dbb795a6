/*
 * Adapts the platform android.accounts.AccountManager to IAccountManagerInternal by forwarding
 * each call with unchanged arguments and returning its result. MiAccountManager creates it lazily
 * and uses it only when SYSTEM is requested and the constructor found a matching registered
 * authenticator; otherwise LOCAL is used instead.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

class SystemAccountManagerAdapter implements IAccountManagerInternal {
    /**
     * Fetched once through AccountManager.get in the constructor and reused for every call.
     */
    private AccountManager accountManager;

    public SystemAccountManagerAdapter(Context context) {
        accountManager = AccountManager.get(context);
    }

    @Override
    public String getPassword(Account account) {
        return accountManager.getPassword(account);
    }

    @Override
    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    @Override
    public Account[] getAccountsByType(String accountName) {
        // The platform returns an empty array rather than null when no account of this type
        // exists, which getXiaomiAccount turns into a null result.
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
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The platform runs the request asynchronously: with a null handler the callback is posted
        // to the main thread, and a non-null activity lets it launch any needed login screen
        // itself.
        return accountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity, callback, handler);
    }
}

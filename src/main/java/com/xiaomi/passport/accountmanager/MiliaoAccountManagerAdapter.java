/*
 * Adapts the Miliao SDK's AccountManager to IAccountManagerInternal, forwarding only account
 * lookup, token invalidation, getAuthToken and addAccount. The password, user-data, explicit-add
 * and set-token methods throw UnsupportedOperationException. Any MiAccountManager call to them
 * therefore fails while MILIAO is the effective authenticator, which happens only when
 * isMiliaoVersion returned true at construction.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.xiaomi.channel.sdk.AccountManager;

public class MiliaoAccountManagerAdapter implements IAccountManagerInternal {
    /**
     * Obtained once from the SDK with the context given to the constructor, which MiAccountManager
     * supplies as the application context.
     */
    private AccountManager accountManager;

    public MiliaoAccountManagerAdapter(Context context) {
        accountManager = AccountManager.get(context);
    }

    @Override
    public String getPassword(Account account) {
        // Thrown at once with no message; nothing is read from the SDK, so the account argument is
        // never checked.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUserData(Account account, String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Account[] getAccountsByType(String accountName) {
        // Lookup is left entirely to the SDK manager; the result, including what it returns when
        // nothing matches, is passed back as is.
        return accountManager.getAccountsByType(accountName);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public void setPassword(Account account, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The future and the callback delivery come from the SDK manager, so completion and
        // Handler use follow its rules.
        return accountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity, callback, handler);
    }
}

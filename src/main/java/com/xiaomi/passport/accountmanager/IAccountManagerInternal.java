/*
 * Declares the account operations that MiAccountManager and its three adapters all implement, so
 * MiAccountManager can forward each call to whichever adapter is active without knowing which
 * account store sits behind it. The signatures mirror android.accounts.AccountManager and take the
 * platform Account, Bundle, Activity, callback and Handler types.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public interface IAccountManagerInternal {
    public abstract Account[] getAccountsByType(String accountName);
    public abstract void invalidateAuthToken(String accountType, String authToken);
    public abstract AccountManagerFuture<Bundle> getAuthToken(
            final Account account, final String authTokenType, final Bundle options, final Activity activity,
            final AccountManagerCallback<Bundle> callback, final Handler handler);
    public abstract AccountManagerFuture<Bundle> addAccount(
            final String accountType, final String authTokenType, final String[] requiredFeatures,
            final Bundle addAccountOptions, final Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler);

    // 以下 API MiliaoVersion==false 时才需要实现
    public abstract String getPassword(Account account);
    /**
     * MiliaoAccountManagerAdapter throws UnsupportedOperationException for getPassword, this
     * method and the three after it, so callers must not rely on them while MILIAO is the
     * effective authenticator.
     */
    public abstract String getUserData(Account account, String key);
    public abstract boolean addAccountExplicitly(Account account, String password, Bundle userdata);
    public abstract void setPassword(Account account, String password);
    public abstract void setAuthToken(Account account, String authTokenType, String authToken);
}

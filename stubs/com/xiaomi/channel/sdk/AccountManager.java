// Stand-in for the chat app's SDK's account manager: with no chat app it holds no accounts and
// every token or add request fails.
package com.xiaomi.channel.sdk;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

public class AccountManager {
    private AccountManager() {
    }

    public static AccountManager get(Context context) {
        return new AccountManager();
    }

    public Account[] getAccountsByType(String type) {
        return new Account[0];
    }

    public void invalidateAuthToken(String accountType, String authToken) {
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return failed();
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return failed();
    }

    private static AccountManagerFuture<Bundle> failed() {
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() throws AuthenticatorException {
                throw new AuthenticatorException("no chat app");
            }

            public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
                return getResult();
            }
        };
    }
}

/*
 * Keeps accounts in the app preferences file "xiaomi_accounts". Each account type has one
 * comma-joined list of names, and each account has keys of the form type/name/part for its pass
 * token, its "data/" entries and its "token/" entries. getAuthToken and addAccount both return a
 * one-shot Future at once and complete it later. getAuthToken does so on the passport executor,
 * from the cached token or from a login with the pass token. addAccount does so when the login
 * screen answers through a binder response. The Future keeps only the first result or error it is
 * given, and posts the optional callback to a handler.
 */
package com.xiaomi.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The in-app account store used when the system has no Xiaomi account authenticator. Accounts, their
 * pass token (kept as the password), user data and auth tokens live in the app's preferences; a missing
 * auth token is fetched from the sign-in service with the pass token, and adding an account opens the
 * passport login screen.
 */
public class AccountManager {
    /**
     * Volatile so that a thread passing the unsynchronized null check in get sees a fully
     * constructed instance.
     */
    private static volatile AccountManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AccountManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("xiaomi_accounts", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: only the first caller's context is used, and contexts passed later
     * are ignored.
     */
    public static AccountManager get(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * For example, type "com.xiaomi", name "123" and part "token/sid" give
     * "com.xiaomi/123/token/sid".
     */
    private static String key(Account account, String part) {
        return account.type + "/" + account.name + "/" + part;
    }

    /**
     * Returns a new, mutable list in stored order; a missing or empty entry gives an empty list,
     * so callers can add to it and write it back.
     */
    private List<String> names(String type) {
        String names = prefs.getString("accounts/" + type, "");
        return TextUtils.isEmpty(names) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names.split(",")));
    }

    public Account[] getAccountsByType(String type) {
        List<String> names = names(type);
        Account[] accounts = new Account[names.size()];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = new Account(names.get(i), type);
        }
        return accounts;
    }

    /**
     * Synchronized so that two adds cannot both read the same name list and lose one name. A name
     * already present returns false and leaves its pass token and data untouched. commit writes
     * synchronously, so the account is stored before true is returned.
     */
    public synchronized boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        List<String> names = names(account.type);
        if (names.contains(account.name)) {
            return false;
        }
        names.add(account.name);
        SharedPreferences.Editor editor = prefs.edit()
                .putString("accounts/" + account.type, TextUtils.join(",", names))
                .putString(key(account, "password"), password);
        if (userdata != null) {
            for (String k : userdata.keySet()) {
                editor.putString(key(account, "data/" + k), userdata.getString(k));
            }
        }
        editor.commit();
        return true;
    }

    /**
     * The password slot holds the pass token that getAuthToken logs in with when no token is
     * cached.
     */
    public String getPassword(Account account) {
        return prefs.getString(key(account, "password"), null);
    }

    public void setPassword(Account account, String password) {
        prefs.edit().putString(key(account, "password"), password).commit();
    }

    public String getUserData(Account account, String key) {
        return prefs.getString(key(account, "data/" + key), null);
    }

    /**
     * Overwrites any token cached for this account and type; getAuthToken returns it from then on
     * without a login.
     */
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        prefs.edit().putString(key(account, "token/" + authTokenType), authToken).commit();
    }

    /**
     * Removes every cached token, of any token type and for any account of the type, whose value
     * equals authToken. For account "a" of type "t" the prefix is "t/a/token/", which matches
     * "t/a/token/sid" but not "t/ab/token/sid". The changes are collected in one editor and
     * committed once.
     */
    public synchronized void invalidateAuthToken(String accountType, String authToken) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : names(accountType)) {
            String prefix = key(new Account(name, accountType), "token/");
            for (String k : prefs.getAll().keySet()) {
                if (k.startsWith(prefix) && TextUtils.equals(prefs.getString(k, null), authToken)) {
                    editor.remove(k);
                }
            }
        }
        editor.commit();
    }

    /** "serviceToken,ssecurity" for the service id, from the cache or bought with the pass token. */
    public AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The Future is created before the task is scheduled, so the caller gets it at once and
        // the task completes it.
        final Future future = new Future(callback, handler);
        XiaomiPassportExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache is tried first; a login happens only when no token is stored for
                    // this token type.
                    String authToken = prefs.getString(key(account, "token/" + authTokenType), null);
                    if (authToken == null) {
                        String passToken = getPassword(account);
                        if (passToken == null) {
                            // With no pass token there is nothing to log in with, so the future
                            // fails with AuthenticatorException.
                            throw new AuthenticatorException("no such account: " + account.name);
                        }
                        // Called synchronously on the executor thread, so the login never runs on
                        // the thread that called getAuthToken.
                        AccountInfo info = AccountHelper.loginByPassToken(account.name, passToken, authTokenType);
                        // Service token and security are joined into the single token string that
                        // callers receive.
                        authToken = ExtendedAuthToken.create(info.getServiceToken(), info.getSecurity()).toAuthToken();
                        // Cached so the next call for this token type skips the login until
                        // invalidateAuthToken removes it.
                        setAuthToken(account, authTokenType, authToken);
                    }
                    Bundle result = new Bundle();
                    result.putString(android.accounts.AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    result.putString(android.accounts.AccountManager.KEY_AUTHTOKEN, authToken);
                    future.set(result, null);
                } catch (IOException | AuthenticatorException e) {
                    future.set(null, e);
                } catch (Exception e) {
                    future.set(null, new AuthenticatorException(e));
                }
            }
        });
        return future;
    }

    /**
     * Opens the passport login screen; its answer, {authAccount, accountType}, completes the future.
     * Without an Activity the result carries the login Intent instead.
     */
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Future future = new Future(callback, handler);
        // Restricting the intent to this app's package means only the app's own login screen can
        // receive it.
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN").setPackage(context.getPackageName());
        if (addAccountOptions != null) {
            intent.putExtras(addAccountOptions);
        }
        // Put after the caller's options, so any extra_service_id in addAccountOptions is replaced
        // by authTokenType.
        intent.putExtra("extra_service_id", authTokenType);
        // The login screen answers through this binder. onResult completes the future with its
        // bundle. onError completes it with OperationCanceledException, so getResult throws that
        // and isCancelled reports true.
        intent.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                new LocalFeaturesManagerResponse(new ILocalFeatureManagerResponse.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        future.set(result, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        future.set(null, new OperationCanceledException(errorMessage));
                    }
                }));
        // With an Activity the future stays pending until the login screen answers. Without one it
        // completes at once with the intent under KEY_INTENT, for the caller to start.
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            Bundle result = new Bundle();
            result.putParcelable(android.accounts.AccountManager.KEY_INTENT, intent);
            future.set(result, null);
        }
        return future;
    }

    /**
     * One-shot future: the first set stores the result or error and opens the latch, getResult
     * waits on the latch, and the callback, if any, runs once on the handler.
     */
    private static class Future implements AccountManagerFuture<Bundle> {
        /**
         * Count 1: the first set opens it for good, and every later wait returns at once.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // Without a handler the callback runs on the main thread, whichever thread completes
            // the future.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        /**
         * Synchronized with an early return, so only the first completion counts; a cancel after
         * the result is set changes nothing. The fields are written before countDown, so a thread
         * released from await sees them.
         */
        synchronized void set(Bundle result, Exception error) {
            if (done.getCount() == 0) {
                return;
            }
            this.result = result;
            this.error = error;
            done.countDown();
            if (callback != null) {
                // Posted rather than called, so the callback never runs on the executor thread or
                // inside cancel.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(Future.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            set(null, new OperationCanceledException());
            return true;
        }

        @Override
        public boolean isCancelled() {
            // Also true after the login screen reports an error, because onError completes with
            // the same exception type.
            return error instanceof OperationCanceledException;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // Waits with no limit; an interrupt while waiting is reported as a cancellation.
                done.await();
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            return unwrap();
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // On timeout the future stays pending, and a later set still completes it for
                // other waiters and the callback.
                if (!done.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            return unwrap();
        }

        private Bundle unwrap() throws OperationCanceledException, IOException, AuthenticatorException {
            // Errors are rethrown as their declared types. The final cast holds because
            // getAuthToken wraps every other exception in AuthenticatorException.
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            } else if (error instanceof IOException) {
                throw (IOException) error;
            } else if (error != null) {
                throw (AuthenticatorException) error;
            }
            return result;
        }
    }
}

/*
 * Obtains a signed-in account from the Android AccountManager and turns its service token into an
 * AccountInfo holding the user id, service token and security value. Each public entry point runs
 * its blocking AccountManager calls inside an AsyncTask: it picks the account (the existing one
 * when no Activity is given, otherwise through the system add-account flow), then fetches a token
 * through getAuthTokenInternal or, to force a fresh one, invalidateAuthTokenInternal. The token
 * string from the authenticator is split by ExtendedAuthToken into its two comma-separated parts.
 * Every outcome reaches the caller through Callback.onSuccess, with null standing for any failure.
 */
package com.xiaomi.smarthome.tv.core.login;

import androidx.core.util.Pair;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.core.login.LoginConstant;
import com.xiaomi.smarthome.core.thread.AsyncTaskUtils;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.utils.AccountUtils;

public class AccountHelper {
    private static final String TAG = "AccountHelper";
    /**
     * Account type passed both to addAccount and to invalidateAuthToken, so the token cache that
     * is cleared belongs to the same accounts that are added.
     */
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    public static final String CHECK_CLOUD_AUTH_ACTION = "com.xiaomi.account.action.CLOUD_OPEN";
    public static final int CHECK_CLOUD_AUTH_CODE = 1;

    /**
     * Passed to the token calls, where its first field is used as the service id for getAuthToken.
     */
    private static final Pair<String, String> SID_XIAOMI_IO = new Pair<>("xiaomiio", ".io.mi.com");

    /**
     * Get account system user id, "0" if there is no Xiaomi account
     */
    public static String getSystemUserId() {
        Account account = AccountUtils.getXiaomiAccount();
        if (account == null) {
            // A missing account is reported as the string "0" rather than null, so callers can
            // always use the result as an id.
            return "0";
        }
        return account.name;
    }

    /**
     * Check is login, if not login, return false
     */
    public static boolean isLogin() {
        return AccountUtils.isLogin();
    }

    /**
     * Check the Mi TV cloud status
     */
    public static boolean checkMiTVCloudStatus() {
        return AccountUtils.checkMiTVCloudStatus();
    }

    /**
     * add account
     */
    public static void addAccount(final Activity activity, final Callback<AccountInfo> cb) {
        // AccountManagerFuture.getResult blocks, and the platform rejects it on the main thread,
        // so all token work stays in doInBackground.
        AsyncTaskUtils.exe(new AsyncTask<Object, Object, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Object... params) {
                Log.e(TAG, "start add account");
                Account account;
                // Without an Activity no sign-in screen can be shown, so only an account that
                // already exists can be used; when not logged in the task ends with null.
                if (activity == null) {
                    if (!isLogin()) {
                        return null;
                    }
                    account = AccountUtils.getXiaomiAccount();
                } else {
                    // With an Activity the system add-account flow always runs, even when an
                    // account already exists.
                    account = addAccountInternal(activity);
                }
                if (account == null) {
                    Log.e(TAG, "account is null");
                    return null;
                } else {
                    // Asks for the token of the first field of the pair, the "xiaomiio" service.
                    return getAuthTokenInternal(activity, account, SID_XIAOMI_IO);
                }
            }

            @Override
            protected void onPostExecute(AccountInfo account) {
                // Runs on the main thread once doInBackground returns; failures also arrive here
                // as a null AccountInfo, and onFailure is not called by this class.
                cb.onSuccess(account);
            }
        });
    }

    private static Account addAccountInternal(Activity activity) {
        try {
            // Passing the Activity lets AccountManager start the authenticator's own screens;
            // getResult then waits until that flow finishes or fails.
            AccountManagerFuture<Bundle> future = AccountManager.get(activity).addAccount(ACCOUNT_TYPE, null,
                    null, null, activity, null, null);
            if (future.isCancelled()) {
                return null;
            }
            Bundle bundle = future.getResult();
            String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = bundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
            // An account is built only when the result names both the account and its type; any
            // other result, a cancellation or an exception yields null.
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
                return new Account(accountName, accountType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * refresh account
     */
    public static void refreshServiceToken(final Activity activity, final String sid, final Callback<AccountInfo> cb) {
        AsyncTaskUtils.exe(new AsyncTask<Object, Object, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Object... params) {
                Log.e(TAG, "start refresh token");
                Account account;
                if (activity == null) {
                    if (!isLogin()) {
                        return null;
                    }
                    account = AccountUtils.getXiaomiAccount();
                } else {
                    account = addAccountInternal(activity);
                }
                if (account == null) {
                    Log.e(TAG, "account is null");
                    return null;
                } else {
                    // The domain for the sid comes from LoginConstant, but only the sid is passed
                    // on to getAuthToken.
                    return invalidateAuthTokenInternal(activity, account, new Pair<>(sid, LoginConstant.getDomainBySid(sid)));
                }
            }

            @Override
            protected void onPostExecute(AccountInfo account) {
                cb.onSuccess(account);
            }

        });
    }

    /**
     * Gets a service token that the authenticator must issue again instead of reusing a cached
     * copy, then parses it like getAuthTokenInternal.
     */
    private static AccountInfo invalidateAuthTokenInternal(Activity activity, Account account, Pair<String, String> sidPair) {

        try {
            AccountManagerFuture<Bundle> future;
            Bundle result;

            String sid = sidPair.first;
            String keyAuth = sidPair.second;

            AccountManager accountManager = AccountManager.get(CoreApi.getAppContext());

            // The cached token is read first so that exactly that string can be invalidated; the
            // second getAuthToken below then makes the authenticator produce a new one.
            future = accountManager.getAuthToken(account, sid, true, null, null);
            result = future.getResult();

            // Invalidate the cached token so that a new one is fetched
            accountManager.invalidateAuthToken(ACCOUNT_TYPE, result.getString("authtoken"));


            future = accountManager.getAuthToken(account, sid, true, null, null);
            result = future.getResult();
            String authToken = result.getString("authtoken");

            // A null token means the authenticator needs user input; its result carries an Intent
            // under "intent", started here only when an Activity exists, while the caller still
            // gets null.
            if (authToken == null) {
                if (activity != null) {
                    Intent intent = (Intent) result.get("intent");
                    activity.startActivity(intent);
                }
                return null;
            } else {
                // A token that does not split into exactly two non-empty parts is treated as a
                // failure.
                final ExtendedAuthToken extToken = ExtendedAuthToken.parse(authToken);
                if (extToken == null) {
                    return null;
                }

                AccountInfo accountInfo = new AccountInfo();
                accountInfo.userId = account.name;
                // cUserId is always left empty for accounts from AccountManager.
                accountInfo.cUserId = "";
                accountInfo.serviceToken = extToken.authToken;
                accountInfo.security = extToken.security;
                return accountInfo;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Single getAuthToken call; the cached token is returned when the authenticator has one.
     */
    private static AccountInfo getAuthTokenInternal(Activity activity, Account account, Pair<String, String> sidPair) {
        try {
            String sid = sidPair.first;
            String keyAuth = sidPair.second;
            AccountManager accountManager = AccountManager.get(CoreApi.getAppContext());
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account,
                    sid, true, null, null);
            Bundle result = future.getResult();
            String authToken = result.getString("authtoken");
            if (authToken == null) {
                if (activity != null) {
                    Intent intent = (Intent) result.get("intent");
                    activity.startActivity(intent);
                }
                return null;
            } else {
                final ExtendedAuthToken extToken = ExtendedAuthToken.parse(authToken);
                if (extToken == null) {
                    return null;
                }

                AccountInfo accountInfo = new AccountInfo();
                accountInfo.userId = account.name;
                accountInfo.cUserId = "";
                accountInfo.serviceToken = extToken.authToken;
                accountInfo.security = extToken.security;
                return accountInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Immutable pair of service token and security value, compared by both fields.
     */
    static final class ExtendedAuthToken {
        private static final String SP = ",";
        public final String authToken;
        public final String security;

        private ExtendedAuthToken(String authToken, String security) {
            this.authToken = authToken;
            this.security = security;
        }

        static ExtendedAuthToken build(String authToken, String security) {
            return new ExtendedAuthToken(authToken, security);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ExtendedAuthToken that = (ExtendedAuthToken) o;

            if (authToken != null ? !authToken.equals(that.authToken) : that.authToken != null)
                return false;
            if (security != null ? !security.equals(that.security) : that.security != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = authToken != null ? authToken.hashCode() : 0;
            result = 31 * result + (security != null ? security.hashCode() : 0);
            return result;
        }

        /**
         * Inverse of parse when neither field holds a comma: ("abc", "xyz") becomes "abc,xyz".
         */
        public String toPlain() {
            return authToken + SP + security;
        }

        /**
         * Null or empty input gives null rather than an exception.
         */
        public static ExtendedAuthToken parse(String plain) {
            if (TextUtils.isEmpty(plain)) {
                return null;
            }

            // String.split drops trailing empty strings, so "abc," gives one field and is
            // rejected, ",xyz" gives an empty first field and is rejected, "a,b,c" gives three
            // fields and is rejected, and only "abc,xyz" yields authToken "abc" and security
            // "xyz".
            String[] fields = plain.split(SP);
            if ((fields == null) || (fields.length != 2)
                    || TextUtils.isEmpty(fields[0])
                    || TextUtils.isEmpty(fields[1])) {
                return null;
            }

            return new ExtendedAuthToken(fields[0], fields[1]);
        }
    }
}

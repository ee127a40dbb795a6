/*
 * Signs in with the device's own account through AccountHelper and turns the result into a
 * LoginMiAccount carrying a service token for a given sid plus a server time difference.
 * startLogin merges overlapping requests: callers are queued in a shared list, only the first
 * starts AccountHelper.addAccount, and whichever branch ends the attempt notifies and clears every
 * queued callback and resets the in-progress flag under the same lock. Before success is reported,
 * the server time is fetched on the work handler, and a false flag from that fetch turns the
 * attempt into a failure. refreshServiceToken follows the same path for one caller and one sid,
 * and startLogout clears stored data before the inherited logout handling.
 */
package com.xiaomi.smarthome.tv.core.login;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.smarthome.core.login.AbstractLoginApi;
import com.xiaomi.smarthome.core.login.LoginConstant;
import com.xiaomi.smarthome.core.login.ServerTimerManager;
import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.core.login.callback.BaseLogoutCallback;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.util.ArrayList;
import java.util.List;

public class LoginApi extends AbstractLoginApi {
    private static final String TAG = "LoginApi";
    /**
     * Callbacks waiting for the current startLogin attempt; the list is also the lock guarding
     * itself and mIsLogging.
     */
    private final List<BaseLoginCallback> mBaseLoginCallbacks = new ArrayList<>();
    /**
     * True from the moment one startLogin begins the account flow until its result has been
     * delivered to every queued callback.
     */
    private static boolean mIsLogging = false;
    private static volatile LoginApi sInstance = null;

    private LoginApi() {
    }

    /**
     * Double-checked creation; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static LoginApi getInstance() {
        if (sInstance == null) {
            synchronized (LoginApi.class) {
                if (sInstance == null) {
                    sInstance = new LoginApi();
                }
            }
        }
        return sInstance;
    }

    public void refreshServiceToken(final String sid, final BaseLoginCallback callback) {
        // The null Activity makes AccountHelper use only an account that already exists and never
        // show sign-in screens.
        AccountHelper.refreshServiceToken(null, sid, new Callback<AccountInfo>() {
            @Override
            public void onFailure(int error, String msg) {
                if (callback != null) {
                    callback.onLoginFail(error, msg);
                }
            }

            @Override
            public void onSuccess(final AccountInfo accountInfo) {
                if (accountInfo == null) {
                    if (callback != null) {
                        // A null AccountInfo is how AccountHelper reports any failure; it is
                        // mapped to error -1 with an empty message.
                        callback.onLoginFail(-1, "");
                    }
                } else {
                    // getServerTimeSync blocks, so it runs on the work handler, and the account is
                    // then built in a second task on the same handler.
                    ThreadUtil.getWorkHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            final Pair<Long, Boolean> result = ServerTimerManager.getServerTimeSync();
                            ThreadUtil.getWorkHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The Boolean says whether the server time was obtained; the
                                    // Long is stored below as timeDiff.
                                    if (result.second) {
                                        LoginMiAccount loginMiAccount = new LoginMiAccount();
                                        loginMiAccount.setUserId(accountInfo.userId);
                                        MiServiceTokenInfo miServiceTokenInfo = new MiServiceTokenInfo();
                                        miServiceTokenInfo.sid = sid;
                                        miServiceTokenInfo.cUserId = accountInfo.cUserId;
                                        // The domain is looked up from the same sid the token was
                                        // requested for, so token and domain match.
                                        miServiceTokenInfo.domain = LoginConstant.getDomainBySid(miServiceTokenInfo.sid);
                                        miServiceTokenInfo.ssecurity = accountInfo.security;
                                        miServiceTokenInfo.serviceToken = accountInfo.serviceToken;
                                        miServiceTokenInfo.timeDiff = result.first;
                                        loginMiAccount.setServiceToken(miServiceTokenInfo);
                                        Log.e(TAG, "refreshServiceToken success");
                                        if (callback != null) {
                                            // Only the caller is told; the inherited
                                            // onLoginSuccess is not called on refresh.
                                            callback.onLoginSuccess(loginMiAccount);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onLoginFail(-1, "");
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests that overlap an attempt already running only join the queue, and their Activity is
     * not used; the first caller's Activity drives the sign-in.
     */
    public void startLogin(final Activity activity, final BaseLoginCallback callback) {
        final boolean start;
        synchronized (mBaseLoginCallbacks) {
            // The same callback object is queued once, so it is notified once even if startLogin
            // is called again with it.
            if (!mBaseLoginCallbacks.contains(callback)) {
                mBaseLoginCallbacks.add(callback);
            }
            // Reading and setting the flag in one locked block lets exactly one of several
            // concurrent callers start the account flow.
            start = !mIsLogging;
            mIsLogging = true;
        }
        Log.e("jcj4", "startLogin pre: " + !start);
        if (start) {
            Log.e("jcj4", "startLogin post: ");
            mIsLogging = true;
            AccountHelper.addAccount(activity, new Callback<AccountInfo>() {

                @Override
                public void onFailure(int error, String msg) {
                    // Notification and clearing happen in one locked block, so a caller arriving
                    // meanwhile either sees the attempt still running and is notified here, or
                    // starts a fresh one.
                    synchronized (mBaseLoginCallbacks) {
                        for (BaseLoginCallback loginCallback : mBaseLoginCallbacks) {
                            if (loginCallback != null) {
                                loginCallback.onLoginFail(error, msg);
                            }
                        }
                        mBaseLoginCallbacks.clear();
                        mIsLogging = false;
                    }
                }

                @Override
                public void onSuccess(final AccountInfo accountInfo) {
                    // AccountHelper reports failures as a null AccountInfo, so this branch fails
                    // every waiting callback with -1.
                    if (accountInfo == null) {
                        synchronized (mBaseLoginCallbacks) {
                            for (BaseLoginCallback loginCallback : mBaseLoginCallbacks) {
                                if (loginCallback != null) {
                                    loginCallback.onLoginFail(-1, "");
                                }
                            }
                            mBaseLoginCallbacks.clear();
                            mIsLogging = false;
                        }
                        return;
                    }
                    ThreadUtil.getWorkHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            final Pair<Long, Boolean> result = ServerTimerManager.getServerTimeSync();
                            ThreadUtil.getWorkHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.second) {
                                        LoginMiAccount loginMiAccount = new LoginMiAccount();
                                        loginMiAccount.setUserId(accountInfo.userId);
                                        MiServiceTokenInfo miServiceTokenInfo = new MiServiceTokenInfo();
                                        // The sid is fixed to "xiaomiio" because addAccount always
                                        // fetches the token for that service.
                                        miServiceTokenInfo.sid = "xiaomiio";
                                        miServiceTokenInfo.cUserId = accountInfo.cUserId;
                                        miServiceTokenInfo.domain = LoginConstant.getDomainBySid(miServiceTokenInfo.sid);
                                        miServiceTokenInfo.ssecurity = accountInfo.security;
                                        miServiceTokenInfo.serviceToken = accountInfo.serviceToken;
                                        miServiceTokenInfo.timeDiff = result.first;
                                        loginMiAccount.setServiceToken(miServiceTokenInfo);
                                        Log.e(TAG, "startLogin success");
                                        // The inherited success handling runs before any queued
                                        // callback is told.
                                        onLoginSuccess(loginMiAccount);
                                        synchronized (mBaseLoginCallbacks) {
                                            for (BaseLoginCallback loginCallback : mBaseLoginCallbacks) {
                                                if (loginCallback != null) {
                                                    loginCallback.onLoginSuccess(loginMiAccount);
                                                }
                                            }
                                            // Clearing the queue and resetting the flag here lets
                                            // the next startLogin begin a new attempt.
                                            mBaseLoginCallbacks.clear();
                                            mIsLogging = false;
                                        }
                                    } else {
                                        synchronized (mBaseLoginCallbacks) {
                                            for (BaseLoginCallback loginCallback : mBaseLoginCallbacks) {
                                                if (loginCallback != null) {
                                                    loginCallback.onLoginFail(-1, "");
                                                }
                                            }
                                            mBaseLoginCallbacks.clear();
                                            mIsLogging = false;
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public void startLogout(BaseLogoutCallback callback) {
        // Local data is cleared before the inherited logout handling informs the callback.
        IotHelper.clearAllData();
        onLogoutSuccess(callback);
    }
}

/*
 * Builds a LoginMiAccount from ThirdAccountHelper results, for QR-code login and for service-token
 * renewal from a pass token. Each path fetches the server time on the work handler and reports
 * failure when that fetch says it failed, otherwise fills a MiServiceTokenInfo with sid, domain,
 * security, token and time difference. A QR login also stores the pass token and runs the
 * inherited success handling, while a refresh writes the new token into the current account held
 * by SmartHomeClient.
 */
package com.xiaomi.smarthome.tv.core.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.accountsdk.account.data.QRLoginUrlInfo;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.login.AbstractLoginApi;
import com.xiaomi.smarthome.core.login.LoginConstant;
import com.xiaomi.smarthome.core.login.ServerTimerManager;
import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

public class ThirdLoginApi extends AbstractLoginApi {
    private static final String TAG = ThirdLoginApi.class.getName();
    private static volatile ThirdLoginApi sInstance;

    private ThirdLoginApi() {
    }

    /**
     * Double-checked creation; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static ThirdLoginApi getInstance() {
        if (sInstance == null) {
            synchronized (ThirdLoginApi.class) {
                if (sInstance == null) {
                    sInstance = new ThirdLoginApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * callback may be null; every use of it below is guarded.
     */
    public void refreshServiceToken(String sid, String userId, String passToken, Context context, final BaseLoginCallback callback) {
        ThirdAccountHelper.refreshServiceToken(sid, userId, passToken, context, new Callback<AccountInfo>() {
            @Override
            public void onFailure(int error, String msg) {
                if (callback != null) {
                    callback.onLoginFail(error, msg);
                }
            }

            @Override
            public void onSuccess(final AccountInfo accountInfo) {
                // A null AccountInfo is how ThirdAccountHelper reports any failure, so it is
                // mapped to error -1 with an empty message.
                if (accountInfo == null) {
                    if (callback != null) {
                        callback.onLoginFail(-1, "");
                    }
                } else {
                    ThreadUtil.getWorkHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Blocking server time fetch runs on the work handler, and the result
                            // is handled in a second task on the same handler.
                            final Pair<Long, Boolean> result = ServerTimerManager.getServerTimeSync();
                            ThreadUtil.getWorkHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.second) {
                                        LoginMiAccount loginMiAccount = new LoginMiAccount();
                                        loginMiAccount.setUserId(accountInfo.userId);
                                        MiServiceTokenInfo miServiceTokenInfo = new MiServiceTokenInfo();
                                        miServiceTokenInfo.sid = sid;
                                        miServiceTokenInfo.cUserId = accountInfo.cUserId;
                                        // The domain comes from the same sid the token was
                                        // requested for.
                                        miServiceTokenInfo.domain = LoginConstant.getDomainBySid(miServiceTokenInfo.sid);
                                        miServiceTokenInfo.ssecurity = accountInfo.security;
                                        miServiceTokenInfo.serviceToken = accountInfo.serviceToken;
                                        miServiceTokenInfo.timeDiff = result.first;
                                        loginMiAccount.setServiceToken(miServiceTokenInfo);
                                        // Writes the new token into the current account, so later
                                        // requests use it even if the caller ignores the returned
                                        // LoginMiAccount.
                                        SmartHomeClient.getAccountClient().getMiAccount().setServiceToken(miServiceTokenInfo);
                                        Log.e(TAG, "refreshServiceToken success");
                                        if (callback != null) {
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
     * Unlike refreshServiceToken, callback is used without null checks here, so it must not be
     * null.
     */
    public void startLoginOthers(QRLoginUrlInfo qrLoginUrlInfo, Activity activity, final BaseLoginCallback callback) {
        ThirdAccountHelper.addAccount(qrLoginUrlInfo, activity, new Callback<AccountInfo>() {
            @Override
            public void onFailure(int error, String msg) {
                // The error and message given to onFailure are dropped and replaced by -1 and an
                // empty message.
                callback.onLoginFail(-1, "");
            }

            @Override
            public void onSuccess(final AccountInfo accountInfo) {
                Log.d(TAG, "startLoginOthers onSuccess: " + accountInfo + "  ");
                if (accountInfo == null) {
                    callback.onLoginFail(-1, "");
                } else {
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
                                        // QR login results are recorded as a token for the
                                        // "xiaomiio" service.
                                        miServiceTokenInfo.sid = "xiaomiio";
                                        miServiceTokenInfo.cUserId = accountInfo.cUserId;
                                        miServiceTokenInfo.domain = LoginConstant.getDomainBySid(miServiceTokenInfo.sid);
                                        miServiceTokenInfo.ssecurity = accountInfo.security;
                                        miServiceTokenInfo.serviceToken = accountInfo.serviceToken;
                                        miServiceTokenInfo.timeDiff = result.first;
                                        loginMiAccount.setServiceToken(miServiceTokenInfo);
                                        // The pass token from the QR login is kept on the account
                                        // so a later refreshServiceToken can use it.
                                        loginMiAccount.setPassToken(accountInfo.passToken);
                                        // The inherited success handling runs before the caller is
                                        // told.
                                        onLoginSuccess(loginMiAccount);
                                        callback.onLoginSuccess(loginMiAccount);
                                    } else {
                                        callback.onLoginFail(-1, "");
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

}

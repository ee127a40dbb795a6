/*
 * Signs in through a scanned QR code, or renews a service token from a stored pass token, using
 * the account SDK instead of the device's AccountManager. Both methods run the SDK's blocking call
 * in an AsyncTask and copy the SDK's account data into the app's own AccountInfo. Any failure,
 * whether a null input, a null SDK result or an exception, becomes a null AccountInfo passed to
 * Callback.onSuccess.
 */
package com.xiaomi.smarthome.tv.core.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.PassTokenLoginParams;
import com.xiaomi.accountsdk.account.data.QRLoginUrlInfo;
import com.xiaomi.smarthome.core.thread.AsyncTaskUtils;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.tv.utils.BuildConfigUtils;

public class ThirdAccountHelper {
    private static final String TAG = ThirdAccountHelper.class.getName();

    /**
     * add account by polling the QR login
     */
    public static void addAccount(final QRLoginUrlInfo qrLoginUrlInfo, final Activity activity, final Callback<AccountInfo> cb) {
        // The long-polling login blocks until the QR login ends, so it runs in doInBackground.
        AsyncTaskUtils.exe(new AsyncTask<Object, Object, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Object... params) {
                Log.e(TAG, "start add account");

                try {
                    // Without QR login info nothing is attempted and the task ends with null.
                    if (qrLoginUrlInfo != null) {
                        com.xiaomi.accountsdk.account.data.AccountInfo accountInfo = XMPassport.loginByLongPolling(qrLoginUrlInfo);
                        if (accountInfo != null) {
                            AccountInfo accountInfo1 = new AccountInfo();
                            accountInfo1.cUserId = "";
                            accountInfo1.userId = accountInfo.userId;
                            accountInfo1.security = accountInfo.security;
                            accountInfo1.serviceToken = accountInfo.serviceToken;
                            // The pass token is kept only here, on login; it is the credential
                            // refreshServiceToken needs later.
                            accountInfo1.passToken = accountInfo.passToken;
                            Log.d(TAG, "doInBackground: accountInfo: cUserId = "
                                    + accountInfo1.cUserId + "  && userId = " + accountInfo1.userId);
                            return accountInfo1;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loginByLongPolling: e: " + e.toString());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccountInfo account) {
                Log.d(TAG, "onPostExecute: ");
                // onFailure is not called here; a null account means failure.
                cb.onSuccess(account);
            }
        });
    }

    /**
     * refresh account with the pass token
     */
    public static void refreshServiceToken(final String sid, final String userId,final String passToken,final Context context, final Callback<AccountInfo> cb) {
        // Gets a service token for sid from a pass token, without the user signing in again.
        AsyncTaskUtils.exe(new AsyncTask<Object, Object, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Object... params) {
                Log.e(TAG, "start refresh token");

                // The device id is sent with userId, pass token and sid in the login parameters.
                String deviceId = BuildConfigUtils.getDeviceId();
                Log.d(TAG, "start refresh token post" + " userId: " + userId + " deviceId: " + deviceId + " sid: " + sid);

                try {
                    PassTokenLoginParams passTokenLoginParams = new PassTokenLoginParams.Builder()
                            .userId(userId)
                            .passToken(passToken)
                            .serviceId(sid)
                            .deviceId(deviceId)
                            .build();

                    com.xiaomi.accountsdk.account.data.AccountInfo accountInfo = com.xiaomi.passport.utils.AccountHelper.getServiceTokenByPassToken(context, passTokenLoginParams);
                    Log.d(TAG, "accountInfo: " + (accountInfo != null ? accountInfo.userId : null));
                    if (accountInfo != null) {
                        AccountInfo accountInfo1 = new AccountInfo();
                        accountInfo1.cUserId = "";
                        accountInfo1.userId = accountInfo.userId;
                        accountInfo1.security = accountInfo.security;
                        accountInfo1.serviceToken = accountInfo.serviceToken;
                        // The pass token is not copied on refresh, so the returned AccountInfo
                        // leaves it unset.
                        return accountInfo1;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "start refresh token post" + " e: " + e.toString());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccountInfo account) {
                cb.onSuccess(account);
            }

        });
    }

}

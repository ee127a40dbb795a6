/*
 * Completes a notification-based login and returns the resulting STS URL to the activity that
 * started it. createIntent packs the notification URL and the service id. When the base
 * NotificationActivity reports that the login has ended, a pass-token login runs on the passport
 * executor. onLoginResult then sets RESULT_OK with sts_url, or RESULT_CANCELED, before finishing.
 */
package com.xiaomi.passport.LocalFeatures;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.ui.LoginBaseTask;
import com.xiaomi.passport.ui.NotificationActivity;
import com.xiaomi.passport.uicontroller.NotificationWebView;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

public class GetStsUrlNotificationActivity extends NotificationActivity {

    /**
     * At most one login task exists at a time; onDestroy cancels it and clears the reference.
     */
    private LoginBaseTask loginTask;

    public static Intent createIntent(Context context, String notificationUrl, String serviceId) {
        Intent intent = new Intent(context, GetStsUrlNotificationActivity.class);
        // The notification URL travels inside NotificationWebView's external parameters, while the
        // service id is a separate extra read back in onNotificationLoginEnd.
        NotificationWebView.putExternalParams(intent, new NotificationWebView.ExternalParams(notificationUrl, true));
        intent.putExtra("service_id", serviceId);
        return intent;
    }

    @Override
    protected void onNotificationLoginEnd(String userId, String passToken) {
        // The service id comes from the launching intent, so callers depend on createIntent having
        // set service_id.
        startPassTokenLogin(userId, passToken, getIntent().getStringExtra("service_id"));
    }

    @Override
    protected void onNotificationCancelled() {
        // Returns RESULT_CANCELED with no data, which GetStsUrlFragment does not act on.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null) {
            // Interrupts a login still in progress and drops the reference while the activity is
            // torn down.
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    protected void startPassTokenLogin(String userId, String passToken, String serviceId) {
        // A call made while a task is pending or running is ignored.
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new PassTokenLoginTask(userId, passToken, serviceId);
            loginTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        }
    }

    private class PassTokenLoginTask extends LoginBaseTask {
        private final String passToken;

        public PassTokenLoginTask(String userId, String passToken, String serviceId) {
            super(GetStsUrlNotificationActivity.this, userId, serviceId, null);
            this.passToken = passToken;
        }

        @Override
        protected AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidCredentialException, NeedVerificationException, NeedNotificationException, IllegalDeviceException {
            return AccountHelper.loginByPassToken(userName, passToken, serviceId);
        }

        @Override
        protected void deliverResult(LoginResult loginResult) {
            onLoginResult(loginResult);
        }
    }

    /**
     * A null loginResult does nothing and leaves the activity open. Otherwise the activity always
     * finishes: with RESULT_OK and sts_url when account info is present, and with RESULT_CANCELED
     * when it is not.
     */
    public void onLoginResult(LoginResult loginResult) {
        if (loginResult != null) {
            AccountInfo accountInfo = loginResult.getAccountInfo();
            if (accountInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("sts_url", accountInfo.getStsUrl());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}

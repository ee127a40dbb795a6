/*
 * Runs a login on a background thread and turns its outcome into a LoginResult. onPreExecute shows
 * a progress dialog, and dismissing that dialog cancels the task. doInBackground hands off to
 * login, which calls the subclass's doLogin, maps each exception to a result code, and reports
 * stats and analytics in its finally block. onPostExecute closes the dialog and passes the result
 * to deliverResult only while the activity is still alive. On cancellation, onCancelled closes the
 * dialog instead.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.utils.AnalyticsHelper;
import com.xiaomi.passport.utils.SysHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * Subclasses supply the network call through doLogin and consume the result through deliverResult.
 * This class never assigns loginType, so whatever value a subclass leaves in it is sent as
 * login_type in the analytics parameters.
 */
public abstract class LoginBaseTask extends AsyncTask<Void, Void, LoginResult> {
    private static final String logTag = LoginBaseTask.class.getSimpleName();

    protected final String serviceId;
    private Activity activity;
    private SimpleDialogFragment progressDialog;
    protected String userName;
    protected String analyticsEvent;
    private AnalyticsTracker analyticsTracker;
    protected String loginType;
    /**
     * reLogin is used only when forwarded to the find-device hook after a successful login.
     */
    private boolean reLogin;

    public LoginBaseTask(Activity activity, String userName, String serviceId, AnalyticsTracker analyticsTracker) {
        this(activity, userName, serviceId, analyticsTracker, false);
    }

    public LoginBaseTask(Activity activity, String userName, String serviceId, AnalyticsTracker analyticsTracker,
                         boolean reLogin) {
        this.activity = activity;
        this.userName = userName;
        this.serviceId = serviceId;
        this.analyticsTracker = analyticsTracker;
        this.reLogin = reLogin;
    }

    @Override
    protected void onPreExecute() {
        // With no live activity, the task cancels itself before the background work starts. login
        // then sees isCancelled and returns null, and the cleared activity reference keeps
        // handleResult from delivering anything.
        if (activity == null || activity.isFinishing()) {
            cancel(true);
            activity = null;
        } else {
            progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(activity.getString(R.string.passport_checking_account)).create();

            // A user dismissing the dialog mid-login calls cancel(true), which interrupts the work
            // and routes completion to onCancelled instead of onPostExecute. The dismissal inside
            // handleResult also fires this listener, but by then onPostExecute is already running,
            // so delivery continues.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LoginBaseTask.this.cancel(true);
                }
            });
            progressDialog.show(activity.getFragmentManager(), "LoginProgress");
        }
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        return login(params);
    }

    /**
     * Returns null when cancelled before starting. Otherwise it returns a result for every outcome
     * of doLogin that this method catches.
     */
    protected LoginResult login(Void... args) {
        AccountInfo accountInfo = null;
        LoginResult loginResult = null;

        if (isCancelled()) {
            loginResult = null;
        } else {
            String exceptionInfo = null;
            analyticsEvent = null;
            // Holds the start timestamp. The finally block subtracts it from the current time: a
            // start of 1000 and an end of 1350 report "350" ms.
            long responseTime = System.currentTimeMillis();
            String failureTypeKey = null;
            try {
                // Success needs both a non-null AccountInfo and no cancellation. If the dialog was
                // dismissed while doLogin ran, the else branch builds a code-3 result with no
                // analytics event and no failure key, so nothing is reported.
                if ((accountInfo = doLogin()) != null && !isCancelled()) {
                    // -1 is the code this mapping uses on success, and only then is an AccountInfo
                    // attached.
                    loginResult = new LoginResult(accountInfo, -1, serviceId, userName, null);

                    analyticsEvent = "v6_login_success";
                    AccountLog.f(logTag, "login success");

                    // The find-device hook is optional and is notified only on success, receiving
                    // the activity and the reLogin flag.
                    if ((PassportExternal.getPassportFindDeviceInterface()) != null) {
                        PassportExternal.getPassportFindDeviceInterface().onLoginSuccess(activity, reLogin);
                    }
                } else {
                    loginResult = new LoginResult(null, 3, serviceId, userName, null);
                    AccountLog.g(logTag, "login failure, failed to get service token");
                }
            } catch (InvalidCredentialException e) {
                AccountLog.d(logTag, "invalid pwd", e);
                analyticsEvent = "v6_login_err_pwd";
                loginResult = new LoginResult(null, 1, serviceId, userName, null,
                        e.getCaptchaUrl(), null, null);

                // A captcha URL changes the analytics event, but the stats key stays
                // password_error and the result code stays 1.
                if (e.getCaptchaUrl() != null) {
                    analyticsEvent = "v6_login_err_captcha";
                }
                failureTypeKey = "password_error";
                exceptionInfo = e.getMessage();
            } catch (InvalidResponseException e) {
                AccountLog.d(logTag, "invalid response", e);
                analyticsEvent = "v6_login_err_invalid_response";

                loginResult = new LoginResult(null, 3, serviceId, userName, null);
                failureTypeKey = "server_error";
                exceptionInfo = e.getMessage();
            } catch (SSLHandshakeException e) {
                AccountLog.d(logTag, "SSLHandshakeException exception", e);
                analyticsEvent = "v6_login_err_ssl_handshake";
                loginResult = new LoginResult(null, 10, serviceId, userName,
                        null);
                failureTypeKey = "ssl_hand_shake_exception";
                exceptionInfo = e.getMessage();
            } catch (IOException e) {
                AccountLog.d(logTag, "io exception", e);
                analyticsEvent = "v6_login_err_io";
                loginResult = new LoginResult(null, 2, serviceId, userName, null);
                failureTypeKey = "network_error";
                exceptionInfo = e.getMessage();
            } catch (IllegalDeviceException e) {
                AccountLog.d(logTag, "IllegalDeviceException", e);
                analyticsEvent = "v6_login_err_illegal_device";
                // This result uses the two-argument constructor and carries no serviceId or
                // userName.
                loginResult = new LoginResult(null, 9);
                failureTypeKey = "illegal_device_id";
                exceptionInfo = e.getMessage();
            } catch (AccessDeniedException e) {
                AccountLog.d(logTag, "access denied", e);
                analyticsEvent = "v6_login_err_forbidden";

                loginResult = new LoginResult(null, 4, serviceId, userName, null);
                failureTypeKey = "access_denied";
                exceptionInfo = e.getMessage();
            } catch (AuthenticationFailureException e) {
                AccountLog.d(logTag, "auth failure", e);
                analyticsEvent = "v6_login_err_auth";

                loginResult = new LoginResult(null, 3, serviceId, userName, null);
                failureTypeKey = "authentication_failure";
                exceptionInfo = e.getMessage();
            } catch (NeedVerificationException e) {
                AccountLog.d(logTag, "need verification", e);
                failureTypeKey = "need_step2";
                String ick = e.getStep2Token();
                MetaLoginData loginData = e.getStep2Data();
                analyticsEvent = "v6_login_need_verification";
                loginResult = new LoginResult(null, 6, serviceId, userName, null, null,
                        loginData, ick);
            } catch (NeedCaptchaException e) {
                // The captcha URL goes in the same argument position used by the invalid-password
                // case, under code 5.
                AccountLog.d(logTag, "need captcha or captcha wrong", e);
                failureTypeKey = "captcha_error";
                String captchaUrl = e.getCaptchaUrl();
                analyticsEvent = "v6_login_need_captcha";
                loginResult = new LoginResult(null, 5, serviceId, userName, null,
                        captchaUrl, null, null);
            } catch (InvalidUserNameException e) {
                AccountLog.d(logTag, "invalid username", e);
                failureTypeKey = "invalid_user_name";
                analyticsEvent = "v6_login_err_user_name";
                exceptionInfo = e.getMessage();
                loginResult = new LoginResult(null, 7, serviceId, userName, null,
                        null, null, null);
            } catch (NeedNotificationException e) {
                AccountLog.d(logTag, "need notification", e);
                failureTypeKey = "need_notification";
                String notificationUrl = e.getNotificationUrl();

                analyticsEvent = "v6_login_need_notification";
                // The notification URL is passed as the ninth constructor argument under code 8.
                loginResult = new LoginResult(null, 8, this.serviceId,
                        this.userName, null, null, null, null, notificationUrl);
            } finally {
                // Report the failure type and the analytics event for every outcome
                if (failureTypeKey != null) {
                    AccountStatInterface.getInstance().onEvent("V2.0_login_failure", failureTypeKey);
                }

                // Analytics are sent only when a branch set an event and a tracker was supplied.
                // The cancelled-after-doLogin path sets no event.
                if (analyticsEvent != null && analyticsTracker != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("login_type", loginType);
                    params.put("login_sid", serviceId);
                    params.put("login_response_time", String.valueOf(System.currentTimeMillis() - responseTime));
                    // The activity may already be null here if onPreExecute cleared it, but in
                    // that case login returned before this block.
                    params.put("login_connection_type", SysHelper.getConnectionType(activity));
                    if (exceptionInfo != null) {
                        params.put("exception_info", exceptionInfo);
                    }
                    AnalyticsHelper.trackEvent(analyticsTracker, analyticsEvent, params);
                }
            }
        }

        return loginResult;
    }

    /**
     * Runs on the background thread. Returning null counts as a failure with code 3, and each
     * declared exception maps to its own code in login.
     */
    protected abstract AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException,
            InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            InvalidCredentialException, NeedVerificationException, NeedNotificationException,
            IllegalDeviceException;

    @Override
    protected void onPostExecute(LoginResult result) {
        handleResult(result);
    }

    /**
     * The dialog is dismissed before the result is delivered, whether or not delivery happens.
     */
    protected void handleResult(LoginResult result) {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }

        // A null result or a finishing activity drops delivery and releases the activity
        // reference.
        if (result != null && activity != null && !activity.isFinishing()) {
            deliverResult(result);
        } else {
            activity = null;
        }
    }

    @Override
    protected void onCancelled(LoginResult result) {
        handleCancelled(result);
    }

    /**
     * The superclass call runs AsyncTask's default handling. The dialog is dismissed only while it
     * is attached to a live activity, and dismissAllowingStateLoss avoids an exception if the
     * activity state was already saved.
     */
    protected void handleCancelled(LoginResult result) {
        super.onCancelled(result);

        if (progressDialog != null && progressDialog.getActivity() != null
                && !progressDialog.getActivity().isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Called on the UI thread only with a non-null result and a live, non-finishing activity.
     */
    protected abstract void deliverResult(LoginResult result);
}

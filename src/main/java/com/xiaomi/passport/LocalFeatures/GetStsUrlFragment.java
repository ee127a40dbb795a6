/*
 * Runs the quick-login screen to fetch an STS URL for a remote caller, rather than completing an
 * ordinary login. The caller's callback, a starting password and an optional notification URL
 * arrive in the fragment arguments. Password and step-2 logins run as background tasks on the
 * passport executor and report to handleLoginResult. Notification logins go to
 * GetStsUrlNotificationActivity under request code 2 and come back through onActivityResult.
 * Outcomes are forwarded to the stored LocalFeaturesManagerResponse by handleResult or
 * finishWithError. handleResult clears that response, so only the first result reaches the caller.
 */
package com.xiaomi.passport.LocalFeatures;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.ui.LoginBaseTask;
import com.xiaomi.passport.ui.QuickLoginFragment;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

public class GetStsUrlFragment extends QuickLoginFragment {

    /**
     * Remote callback taken from the arguments. It is null when arguments are missing or after
     * handleResult has run, and then outcomes are no longer forwarded.
     */
    private LocalFeaturesManagerResponse localFeaturesResponse;
    /**
     * The one login task allowed at a time; it is replaced only once the previous task is
     * FINISHED.
     */
    private LoginBaseTask loginTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments the screen is left unconfigured and localFeaturesResponse stays null,
        // so no result or error reaches any caller.
        if (arguments == null) {
            Log.w(getClass().getSimpleName(), "fragment arguments should not be null");
        } else {
            localFeaturesResponse = arguments.getParcelable("local_feature_response");
            final String password = arguments.getString("password");
            final String notificationUrl = arguments.getString("notification_url");
            loginOptionView.setVisibility(View.GONE);
            passwordInput.setText(password);
            // Places the cursor after the pre-filled password: a length of 8 gives selection 8,
            // and a null or empty password gives 0.
            passwordInput.setSelection(TextUtils.isEmpty(password) ? 0 : password.length());
            // captchaUrl is inherited from QuickLoginFragment; when it is set, the input hint
            // switches to the captcha prompt.
            if (!TextUtils.isEmpty(captchaUrl)) {
                inputHint = getString(R.string.passport_input_captcha_hint);
            }
            // A notification URL in the arguments skips password entry and opens the notification
            // flow at once.
            if (!TextUtils.isEmpty(notificationUrl)) {
                startNotificationLogin(notificationUrl);
            }
            refreshViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled here, which is the notification activity started by
        // startNotificationLogin; every code still reaches the superclass afterwards.
        switch (requestCode) {
            case 2:
                // -1 is Activity.RESULT_OK, and the returned sts_url is forwarded as a result
                // bundle. A cancelled notification sends nothing and leaves this screen open.
                if (resultCode == -1) {
                    final Bundle result = new Bundle();
                    result.putString("sts_url", data.getStringExtra("sts_url"));
                    handleResult(-1, result);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void startPasswordLogin(String userName, String userName1, String password, String vCode, String serviceId) {
        // A request made while a task is pending or running is ignored, so repeated submits cannot
        // start parallel logins.
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new PasswordLoginTask(userName, userName1, password, vCode, serviceId);
            loginTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        }
    }

    @Override
    protected void startStep2Login(String userId, String code, boolean trustThisDevice, String serviceId) {
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new Step2LoginTask(userId, code, trustThisDevice, serviceId);
            loginTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        }
    }

    /**
     * Password login that asks AccountHelper for an STS URL instead of an ordinary login result.
     */
    private class PasswordLoginTask extends LoginBaseTask {
        private final String userName1;
        private final String password;
        private final String vCode;

        private PasswordLoginTask(String userName, String userName1, String password, String vCode, String serviceId) {
            super(GetStsUrlFragment.this.getActivity(), userName, serviceId, null);
            this.userName1 = userName1;
            this.password = password;
            this.vCode = vCode;
        }

        @Override
        protected AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidCredentialException, NeedVerificationException, NeedNotificationException, IllegalDeviceException {
            return AccountHelper.getStsUrlByPassword(userName, userName1, serviceId, password, vCode);
        }

        @Override
        protected void deliverResult(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }
    }

    private class Step2LoginTask extends LoginBaseTask {
        private final String code;
        private final boolean trustThisDevice;

        private Step2LoginTask(String userId, String code, boolean trustThisDevice, String serviceId) {
            super(GetStsUrlFragment.this.getActivity(), userId, serviceId, null);
            this.code = code;
            this.trustThisDevice = trustThisDevice;
        }

        @Override
        protected AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidCredentialException, NeedVerificationException, NeedNotificationException, IllegalDeviceException {
            // step2Data and step2Token are read from the fragment when the task runs. They are set
            // by the verification branch of handleLoginResult, so this task depends on that branch
            // having stored them first.
            return AccountHelper.getStsUrlByStep2(userName, code, GetStsUrlFragment.this.step2Data, trustThisDevice, GetStsUrlFragment.this.step2Token, serviceId);
        }

        @Override
        protected void deliverResult(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }
    }

    /**
     * Turns a finished task's LoginResult into the caller's outcome. Account info means success
     * and sends its STS URL; otherwise the error code decides between ending with an error and
     * keeping the screen open for another attempt.
     */
    private void handleLoginResult(LoginResult result) {
        if (result == null) {
            // A null result is reported as error 5 with a fixed message.
            finishWithError(5, "loginResult is null");
            return;
        }
        AccountInfo info = result.getAccountInfo();
        if (info != null) {
            final Bundle resultBundle = new Bundle();
            resultBundle.putString("sts_url", info.getStsUrl());
            handleResult(-1, resultBundle);
            // handleResult has already sent the bundle and cleared the response, so closing the
            // activity is the last step.
            getActivity().finish();
        } else {
            // Codes with no case here do nothing and leave the screen as it is.
            switch (result.getErrorCode()) {
                case 1:
                    finishWithError(1, getString(R.string.passport_bad_authentication));
                    break;
                case 2:
                    finishWithError(2, getString(R.string.passport_error_network));
                    break;
                case 3:
                    finishWithError(3, getString(R.string.passport_error_server));
                    break;
                // Code 4 is reported to the caller as 5, with the access-denied message.
                case 4:
                    finishWithError(5, getString(R.string.passport_access_denied));
                    break;
                // Cases 5, 8 and 6 keep the activity open: the user continues with a captcha, the
                // notification flow or step 2.
                case 5:
                    showCaptcha(result.getCaptchaUrl());
                    break;
                case 8:
                    startNotificationLogin(result.getNotificationUrl());
                    break;
                case 6:
                    // A verification result without a step-2 token is treated as a rejected code.
                    // With a token, the token and data are stored for Step2LoginTask and the views
                    // are refreshed.
                    if (result.getStep2Token() == null) {
                        codeInput.setError(getString(R.string.passport_wrong_vcode));
                    } else {
                        step2Token = result.getStep2Token();
                        step2Data = result.getStep2Data();
                        refreshViews();
                    }
                    break;
                case 7:
                    finishWithError(7, getString(R.string.passport_error_user_name));
                    break;
                case 9:
                    finishWithError(9, getString(R.string.passport_error_device_id));
                    break;
                case 10:
                    finishWithError(10, getString(R.string.passport_error_ssl_hand_shake));
                    break;
            }
        }
    }

    /**
     * Request code 2 must match the case in onActivityResult, or the returned STS URL is never
     * forwarded.
     */
    protected void startNotificationLogin(String notificationUrl) {
        startActivityForResult(GetStsUrlNotificationActivity.createIntent(getActivity(), notificationUrl, serviceId), 2);
    }

    /**
     * Reports the error only while the response is still held, and closes the hosting activity in
     * every case.
     */
    private void finishWithError(int errorCode, String errorMessage) {
        if (localFeaturesResponse != null) {
            localFeaturesResponse.sendError(errorCode, errorMessage);
        }
        getActivity().finish();
    }

    @Override
    protected void handleResult(int resultCode, Bundle bundle) {
        // A null bundle is reported as error 4, "cancelled", which also closes the activity
        // through finishWithError.
        if (bundle == null) {
            finishWithError(4, "cancelled");
        } else {
            if (localFeaturesResponse != null) {
                localFeaturesResponse.sendResult(bundle);
            }
        }
        // Cleared on every path, so later outcomes are not forwarded; a later finishWithError only
        // closes the activity.
        localFeaturesResponse = null;
    }
}

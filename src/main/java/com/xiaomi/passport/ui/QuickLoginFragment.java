/*
 * Shows a re-login screen for one fixed account and runs its sign-in as background tasks, changing
 * what the screen shows after each failure. The step state lives in fields: step2Token switches
 * the screen from password entry to code entry, captchaUrl and captchaKey carry a captcha from its
 * download to the next attempt, and inputHint holds the message that refreshViews puts on screen.
 * onClick reads the inputs and starts a task through run, which allows one task at a time.
 * onLoginResult then either saves the account and returns it to the calling activity, or updates
 * those fields and redraws. An OK result from the full login or notification screen started from
 * here is passed straight back to the caller.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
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
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

/**
 * Signs the account named in the arguments in again with its password, then the step-2 code when asked;
 * the result goes back to the caller. "Other account" opens the full login screen.
 */
public class QuickLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Optional host hooks; of these, this class calls only adjustBottomFullWidthWindow, once the
     * view exists.
     */
    public interface OnQuickLoginInterface {
        void adjustBottomFullWidthWindow();

        boolean isWindowSwipeable();
    }

    protected TextView loginOptionView;
    protected EditText passwordInput;
    protected EditText codeInput;
    protected String captchaUrl;
    protected String captchaKey;
    protected String inputHint;
    /**
     * step2Data and step2Token come from the result that asked for a second step and go unchanged
     * to loginByStep2 with the typed code; while step2Token is non-null the screen is in
     * code-entry mode.
     */
    protected MetaLoginData step2Data;
    protected String step2Token;
    protected String serviceId;
    private String userId;
    private TextView hintView;
    private ImageView captchaImage;
    private EditText captchaInput;
    private CheckBox trustDevice;
    private Button loginButton;
    private OnQuickLoginInterface onQuickLoginInterface;
    /**
     * The task last started; run checks it to refuse a second login while this one is still
     * pending or running.
     */
    private LoginBaseTask loginTask;

    public void setOnQuickLoginInterface(OnQuickLoginInterface onQuickLoginInterface) {
        this.onQuickLoginInterface = onQuickLoginInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, userId and serviceId stay null and the account line on screen is
            // left blank.
            userId = args.getString("extra_user_id");
            serviceId = args.getString("extra_service_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passport_quick_login, container, false);
        ((TextView) root.findViewById(R.id.user_id)).setText(userId);
        hintView = (TextView) root.findViewById(R.id.tv_status);
        passwordInput = (EditText) root.findViewById(R.id.et_account_password);
        codeInput = (EditText) root.findViewById(R.id.et_vcode);
        trustDevice = (CheckBox) root.findViewById(R.id.passport_trust_device);
        captchaImage = (ImageView) root.findViewById(R.id.et_captcha_image);
        captchaImage.setOnClickListener(this);
        captchaInput = (EditText) root.findViewById(R.id.et_captcha_code);
        loginOptionView = (TextView) root.findViewById(R.id.login_by_other_ways);
        loginOptionView.setOnClickListener(this);
        loginButton = (Button) root.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no host set, no window adjustment is made.
        if (onQuickLoginInterface != null) {
            onQuickLoginInterface.adjustBottomFullWidthWindow();
        }
        refreshViews();
    }

    /** Password or step-2 code, the captcha row when one is asked for, and the hint. */
    protected void refreshViews() {
        boolean step2 = step2Token != null;
        passwordInput.setVisibility(step2 ? View.GONE : View.VISIBLE);
        codeInput.setVisibility(step2 ? View.VISIBLE : View.GONE);
        trustDevice.setVisibility(step2 ? View.VISIBLE : View.GONE);
        // The captcha row is the image's parent, so the image and its input hide together; the row
        // stays hidden in code-entry mode even if a captchaUrl is left from earlier.
        View captchaArea = (View) captchaImage.getParent();
        captchaArea.setVisibility(!step2 && !TextUtils.isEmpty(captchaUrl) ? View.VISIBLE : View.GONE);
        hintView.setText(inputHint);
        // An empty or null hint hides the status line instead of showing a blank one.
        hintView.setVisibility(TextUtils.isEmpty(inputHint) ? View.GONE : View.VISIBLE);
    }

    protected void showCaptcha(String url) {
        captchaUrl = url;
        inputHint = getString(R.string.passport_input_captcha_hint);
        // The download runs in the background, so refreshViews below shows the row and hint before
        // the image arrives.
        new DownloadCaptchaTask.Builder().setCaptchaUrl(url)
                .setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {
                    @Override
                    public void run(Pair<Bitmap, String> result) {
                        // The key is stored with the bitmap because it must be sent with the typed
                        // answer; a null result keeps the previous image and key.
                        if (result != null) {
                            captchaImage.setImageBitmap(result.first);
                            captchaKey = result.second;
                        }
                    }
                }).build().executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        if (v == loginOptionView) {
            Intent intent = SysHelper.buildIntent(getActivity(), getActivity().getIntent(),
                    "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
            // Request code 1; onActivityResult does not check the code, so any OK result from the
            // full login screen also answers this screen's caller.
            startActivityForResult(intent, 1);
        } else if (v == captchaImage) {
            // Tapping the image fetches a new picture from the same url, and a new key comes with
            // it.
            showCaptcha(captchaUrl);
        } else if (v == loginButton) {
            // In code-entry mode the password field is neither read nor checked.
            if (step2Token != null) {
                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError(getString(R.string.passport_error_empty_vcode));
                } else {
                    startStep2Login(userId, code, trustDevice.isChecked(), serviceId);
                }
                return;
            }
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                passwordInput.setError(getString(R.string.passport_error_empty_pwd));
                return;
            }
            // The typed captcha is sent only when a captcha was asked for; otherwise null goes out
            // even if the field holds text. captchaKey can still be null if the download has not
            // finished.
            String captcha = TextUtils.isEmpty(captchaUrl) ? null : captchaInput.getText().toString();
            startPasswordLogin(userId, captchaKey, password, captcha, serviceId);
        }
    }

    private void run(LoginBaseTask task) {
        // While the previous task is pending or running, the new task is dropped unstarted, so
        // repeated taps start only one login.
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = task;
            loginTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        }
    }

    /** userName1 is the key of the captcha shown. */
    protected void startPasswordLogin(String userName, final String userName1, final String password,
                                      final String captcha, String serviceId) {
        // userName1 carries the captcha key and goes to loginByPassword after the typed captcha;
        // the task's result reaches onLoginResult through deliverResult.
        run(new LoginBaseTask(getActivity(), userName, serviceId, null) {
            @Override
            protected AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException,
                    InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
                    InvalidCredentialException, NeedVerificationException, NeedNotificationException,
                    IllegalDeviceException {
                return AccountHelper.loginByPassword(userName, password, captcha, userName1, serviceId, true);
            }

            @Override
            protected void deliverResult(LoginResult result) {
                onLoginResult(result);
            }
        });
    }

    protected void startStep2Login(String userId, final String code, final boolean trustThisDevice, String serviceId) {
        // step2Data and step2Token are read from the fragment's fields when doLogin runs, not when
        // this task is built.
        run(new LoginBaseTask(getActivity(), userId, serviceId, null) {
            @Override
            protected AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException,
                    InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
                    InvalidCredentialException, NeedVerificationException, NeedNotificationException,
                    IllegalDeviceException {
                return AccountHelper.loginByStep2(userName, code, step2Data, trustThisDevice, step2Token, serviceId);
            }

            @Override
            protected void deliverResult(LoginResult result) {
                onLoginResult(result);
            }
        });
    }

    protected void startNotificationLogin(String notificationUrl) {
        // Request code 2; the service id travels as an extra, and only an OK result from that
        // screen is acted on.
        Intent intent = NotificationActivity.createIntent(getActivity(), notificationUrl, null, true);
        intent.putExtra("service_id", serviceId);
        startActivityForResult(intent, 2);
    }

    private void onLoginResult(LoginResult result) {
        // A non-null account means success: it is saved through AccountHelper first, then returned
        // as an auth result built from its user id and a token made from its service token and
        // security.
        AccountInfo info = result.getAccountInfo();
        if (info != null) {
            AccountHelper.saveAccount(getActivity(), info);
            handleResult(Activity.RESULT_OK, AccountHelper.buildAuthResult(Activity.RESULT_OK, info.getUserId(),
                    ExtendedAuthToken.create(info.getServiceToken(), info.getSecurity()).toAuthToken()));
            return;
        }
        // Cleared so that a hint from the previous attempt is not reused.
        inputHint = null;
        switch (result.getErrorCode()) {
            case 1:
                // Takes the result's captcha url as well, which can replace an earlier one or
                // clear it and hide the row.
                inputHint = getString(R.string.passport_bad_authentication);
                captchaUrl = result.getCaptchaUrl();
                break;
            case 5:
                showCaptcha(result.getCaptchaUrl());
                return;
            case 6:
                // The first such result only switches the screen to code entry; if code entry was
                // already on, it also shows the wrong-code hint. In both cases the token and data
                // are replaced by the new ones.
                if (step2Token != null) {
                    inputHint = getString(R.string.passport_wrong_vcode);
                }
                step2Token = result.getStep2Token();
                step2Data = result.getStep2Data();
                break;
            case 8:
                startNotificationLogin(result.getNotificationUrl());
                return;
            case 2:
                inputHint = getString(R.string.passport_error_network);
                break;
            default:
                inputHint = getString(R.string.passport_login_failed);
        }
        refreshViews();
        // Example: error 1 with captcha url u shows the bad-authentication hint in refreshViews,
        // then showCaptcha replaces it with the captcha hint and downloads a new image from u for
        // the next attempt.
        if (!TextUtils.isEmpty(captchaUrl) && result.getErrorCode() == 1) {
            showCaptcha(captchaUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the screen stays open; missing data becomes
        // an empty bundle, so the caller still receives OK.
        if (resultCode == Activity.RESULT_OK) {
            handleResult(resultCode, data != null ? data.getExtras() : new Bundle());
        }
    }

    /** Answers the caller and closes the screen. */
    protected void handleResult(int resultCode, Bundle bundle) {
        // A null bundle gives a result intent with no extras; setResult must come before finish
        // for the caller to receive it.
        Intent data = new Intent();
        if (bundle != null) {
            data.putExtras(bundle);
        }
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }
}

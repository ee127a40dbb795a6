/*
 * Inflates passport_account_login, hides the skip and registration entries, and routes the login
 * button, captcha image, password eye and forgot-password link through onClick. A login runs
 * submitLogin (field checks), then loginByPassword (one LoginBaseTask at a time on the passport
 * executor), then onLoginResult. On success, onLoginResult saves the account and reports the user
 * id and auth token to the login listener; otherwise it branches on the LoginResult error code.
 * The hooks are protected so that subclasses can change them, while setupLoginViews runs
 * automatically only for this exact class. captchaUrl and captchaKey carry the current captcha
 * from its download to the next submit.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SharedPreferencesUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

/**
 * The password login the login screens share: the fields, the captcha, the user-agreement box, the
 * login request and what each answer leads to (the account saved and handed to the host, the step-2
 * page, the notification page, or the error shown). Shown by itself it is the login with a user name
 * or e-mail.
 */
public class LoginBaseFragment extends BaseFragment implements View.OnClickListener {
    protected TextView loginPromptView;
    protected PassportGroupEditText accountNameEdit;
    protected PassportGroupEditText passwordEdit;
    protected PassportGroupEditText captchaCodeEdit;
    protected ImageView captchaImageView;
    protected View captchaAreaView;
    protected ImageView showPasswordImageView;
    protected Button loginButton;
    protected TextView forgotPwdView;

    protected View phoneAccountNameArea;
    protected TextView phoneRegionIso;
    protected EditText phoneAccountName;
    /**
     * Written to the passport_login preferences together with the phone number after a successful
     * login in phone mode.
     */
    protected String countryIso;

    /**
     * The current captcha address; null or empty keeps the captcha row hidden. Tapping the image
     * fetches a new captcha for this same address.
     */
    protected String captchaUrl;
    /**
     * Set when a download finishes. A submit made before then sends the previous key, or null.
     */
    protected String captchaKey;
    protected String serviceId;
    /** Numbers of this device's activated SIM cards; a TV has none. */
    protected String[] activatedPhones;
    protected String[] regWays;
    protected Presenter presenter;
    protected ActivatedHandler activatedHandler;
    protected String loginType;
    protected boolean passwordVisible;
    protected boolean lockedAccountLogin;
    /**
     * Passed to every stat event sent from this fragment.
     */
    protected boolean statFlag;

    private OnLoginInterface onLoginInterface;
    /**
     * Kept so that a second login is refused while this one has not finished.
     */
    private LoginBaseTask loginTask;

    public interface OnLoginInterface {
        void onLoginComplete(String userId, String authToken);

        void onPhoneActivated(PhoneActivatedResultRunnable runnable);
    }

    public interface PhoneActivatedResultRunnable {
    }

    public interface Presenter {
        void setPhoneActivatedResult(PhoneActivatedResultRunnable runnable);
    }

    public interface ActivatedHandler {
        void setResultRunnable(PhoneActivatedResultRunnable runnable);
    }

    public void setOnLoginInterface(OnLoginInterface onLoginInterface) {
        this.onLoginInterface = onLoginInterface;
    }

    /** The one set, else the host Activity (a fragment made anew, e.g. the other-ways login, has none set). */
    private OnLoginInterface loginListener() {
        // Looked up on every call, so it follows the current activity. The result is null when
        // neither a listener is set nor the activity implements the interface.
        return onLoginInterface != null ? onLoginInterface
                : getActivity() instanceof OnLoginInterface ? (OnLoginInterface) getActivity() : null;
    }

    public void setActivatedHandler(ActivatedHandler activatedHandler) {
        this.activatedHandler = activatedHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, serviceId stays null and statFlag stays false, and the login is made
        // with a null service id.
        if (args != null) {
            serviceId = args.getString("extra_service_id");
            statFlag = showSkipLogin;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passport_account_login, container, false);
        contentView = root.findViewById(R.id.miui_privision_title);
        loginPromptView = (TextView) root.findViewById(R.id.login_prompt);
        // The shared layout's skip button and registration entries are hidden, leaving only name
        // and password login here.
        root.findViewById(R.id.btn_skip_login).setVisibility(View.GONE);
        root.findViewById(R.id.has_sim_card_reg_area).setVisibility(View.GONE);
        root.findViewById(R.id.btn_downlink_reg).setVisibility(View.GONE);
        root.findViewById(R.id.reg_by_other_phone).setVisibility(View.GONE);
        accountNameEdit = (PassportGroupEditText) root.findViewById(R.id.et_account_name);
        passwordEdit = (PassportGroupEditText) root.findViewById(R.id.et_account_password);
        captchaCodeEdit = (PassportGroupEditText) root.findViewById(R.id.et_captcha_code);
        captchaImageView = (ImageView) root.findViewById(R.id.et_captcha_image);
        captchaImageView.setOnClickListener(this);
        captchaAreaView = root.findViewById(R.id.et_captcha_area);
        showPasswordImageView = (ImageView) root.findViewById(R.id.show_password_img);
        showPasswordImageView.setOnClickListener(this);
        loginButton = (Button) root.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        forgotPwdView = (TextView) root.findViewById(R.id.forgot_pwd);
        forgotPwdView.setOnClickListener(this);
        CheckBox license = (CheckBox) root.findViewById(R.id.license);
        SysHelper.initLicenseCheckBox(getActivity(), license);
        // The login button follows the agreement box: unchecking disables it and checking enables
        // it again.
        license.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginButton.setEnabled(isChecked);
            }
        });
        // On a first view captchaUrl is null and the row is hidden. If the view is rebuilt while a
        // captcha was required, a fresh image is fetched for the same address.
        setupCaptcha(captchaUrl);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exact-class check, so subclasses do not get this call from here.
        if (getClass() == LoginBaseFragment.class) {
            setupLoginViews();
        }
    }

    /** Password hidden, configured texts applied. */
    protected void setupLoginViews() {
        // Reapplies the stored passwordVisible flag, which is false on a new fragment, so the
        // password starts masked.
        updatePasswordVisibility(passwordVisible);
        applyConfigureTexts();
    }

    protected void applyConfigureTexts() {
        // Each configured text replaces the layout's text only when it is non-empty and the view
        // exists.
        String text = AppConfigure.getText(AppConfigure.ConfigureId.LOGIN_PROMPT);
        if (loginPromptView != null && !TextUtils.isEmpty(text)) {
            loginPromptView.setText(text);
        }
        text = AppConfigure.getText(AppConfigure.ConfigureId.FORGOT_PASSWORD);
        if (forgotPwdView != null && !TextUtils.isEmpty(text)) {
            forgotPwdView.setText(text);
        }
        text = AppConfigure.getText(AppConfigure.ConfigureId.LOGIN_BUTTON);
        if (loginButton != null && !TextUtils.isEmpty(text)) {
            loginButton.setText(text);
        }
    }

    /** Shows the captcha row with a fresh image for the URL, or hides it when there is none. */
    protected void setupCaptcha(String url) {
        captchaUrl = url;
        // With the row hidden, submitLogin sends no captcha code.
        if (TextUtils.isEmpty(url)) {
            captchaAreaView.setVisibility(View.GONE);
            return;
        }
        captchaAreaView.setVisibility(View.VISIBLE);
        // The old code belonged to the previous image, so it is cleared.
        captchaCodeEdit.setText(null);
        new DownloadCaptchaTask.Builder()
                .setCaptchaUrl(url)
                .setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {
                    @Override
                    public void run(Pair<Bitmap, String> result) {
                        // A null result leaves the previous image and key in place.
                        if (result != null && captchaImageView != null) {
                            captchaImageView.setImageBitmap(result.first);
                            captchaKey = result.second;
                        }
                    }
                })
                .build()
                .executeOnExecutor(XiaomiPassportExecutor.getExecutor());
    }

    protected void updatePasswordVisibility(boolean visible) {
        passwordVisible = visible;
        passwordEdit.setInputType(SysHelper.getPasswordInputType(visible));
        showPasswordImageView.setImageResource(visible ? R.drawable.passport_password_show
                : R.drawable.passport_password_not_show);
    }

    protected boolean isPhoneActivated() {
        // A null array and an empty one both count as no activated phone.
        return activatedPhones != null && activatedPhones.length > 0;
    }

    protected boolean isActivatedMode() {
        return isPhoneActivated();
    }

    protected boolean isAccountLoginEnabled() {
        return false;
    }

    /**
     * When this returns true, a successful login saves countryIso and the text of
     * phoneAccountName, so that field must be set in that mode.
     */
    protected boolean isPhoneLoginMode() {
        return false;
    }

    protected String getSavedCountryIso() {
        // Reads the passport_login preferences that onLoginResult writes in phone mode.
        return new SharedPreferencesUtil(getActivity(), "passport_login").getString("country_iso");
    }

    protected String getSavedPhoneNum() {
        return new SharedPreferencesUtil(getActivity(), "passport_login").getString("phone");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreateView.
        if (v == loginButton) {
            PassportStatHelper.statCountEvent("click_login_btn", statFlag);
            attemptLogin();
        } else if (v == captchaImageView) {
            // Fetches a new captcha for the same address. With no address, this only keeps the row
            // hidden.
            setupCaptcha(captchaUrl);
        } else if (v == showPasswordImageView) {
            updatePasswordVisibility(!passwordVisible);
        } else if (v == forgotPwdView) {
            PassportStatHelper.statCountEvent("click_forgot_pwd_btn", statFlag);
            GetBackPasswordExecutor.startGetBackPassword(getActivity());
        }
    }

    /**
     * Hook point; here it goes straight to submitLogin.
     */
    protected void attemptLogin() {
        submitLogin();
    }

    /** Checks the fields, then signs in with the user name and password. */
    protected void submitLogin() {
        // Fields are checked in order: name, password, captcha. The first empty one gets an error
        // and stops the login, so an empty name and an empty password show only the name error.
        String userName = accountNameEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            accountNameEdit.setError(getString(R.string.passport_error_empty_username));
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }
        String captchaCode = null;
        // A captcha code is required only while the row is visible. Otherwise a null code is sent
        // along with whatever captchaKey holds.
        if (captchaAreaView.getVisibility() == View.VISIBLE) {
            captchaCode = captchaCodeEdit.getText().toString();
            if (TextUtils.isEmpty(captchaCode)) {
                captchaCodeEdit.setError(getString(R.string.passport_error_empty_captcha_code));
                return;
            }
        }
        loginByPassword(userName, password, captchaCode, captchaKey, serviceId);
    }

    protected void loginWithPhone(String phone, String password, String captchaCode, String captchaKey,
                                  String serviceId) {
        // loginType is kept in the field, so any later login from this fragment also carries
        // "phone".
        loginType = "phone";
        loginByPassword(phone, password, captchaCode, captchaKey, serviceId);
    }

    protected void loginByPassword(final String userId, final String password, final String captchaCode,
                                   final String captchaKey, String serviceId) {
        // A tap while a task is pending or running is ignored. Once the task has finished, a new
        // one is built, because an AsyncTask runs only once.
        if (loginTask != null && loginTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            return;
        }
        loginTask = new LoginBaseTask(getActivity(), userId, serviceId, null) {
            @Override
            protected AccountInfo doLogin() throws IOException, NeedCaptchaException, InvalidUserNameException,
                    InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
                    InvalidCredentialException, NeedVerificationException, NeedNotificationException,
                    IllegalDeviceException {
                return AccountHelper.loginByPassword(userName, password, captchaCode, captchaKey, serviceId, true);
            }

            @Override
            protected void deliverResult(LoginResult result) {
                onLoginResult(result);
            }
        };
        // The fragment's current loginType is copied onto the task before it starts.
        loginTask.loginType = loginType;
        loginTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
    }

    protected void trackLoginSuccess() {
        PassportStatHelper.statCountEvent("login_success", statFlag);
    }

    protected void onLoginResult(LoginResult result) {
        AccountInfo info = result.getAccountInfo();
        // Success is decided by a non-null account alone, and the error code is not read in that
        // case.
        if (info != null) {
            trackLoginSuccess();
            // The account is saved before the listener hears of it, so the listener can read it
            // from the device.
            AccountHelper.saveAccount(getActivity(), info);
            if (isPhoneLoginMode()) {
                // Phone mode remembers the country and number, which getSavedCountryIso and
                // getSavedPhoneNum read back later.
                SharedPreferencesUtil prefs = new SharedPreferencesUtil(getActivity(), "passport_login");
                prefs.putString("country_iso", countryIso);
                prefs.putString("phone", phoneAccountName.getText().toString());
            }
            if (loginListener() != null) {
                // The auth token is built from the returned account's service token and security
                // through ExtendedAuthToken.
                loginListener().onLoginComplete(info.getUserId(),
                        ExtendedAuthToken.create(info.getServiceToken(), info.getSecurity()).toAuthToken());
            }
            return;
        }
        switch (result.getErrorCode()) {
            // Error 1 keeps the form and marks the password. A captcha address in the result also
            // brings up a fresh captcha.
            case 1:
                passwordEdit.setError(getString(R.string.passport_bad_authentication));
                if (result.getCaptchaUrl() != null) {
                    setupCaptcha(result.getCaptchaUrl());
                }
                break;
            case 5:
                // Error 5 shows the captcha row for the given address, which hides again if the
                // address is empty, and points at the code field.
                setupCaptcha(result.getCaptchaUrl());
                captchaCodeEdit.setError(getString(R.string.passport_input_captcha_hint));
                break;
            case 6:
                // Error 6 opens the step-2 page with the step-2 data and token. The activity
                // becomes that page's listener when it implements the step-2 interface.
                MetaLoginData data = result.getStep2Data();
                LoginStep2InputFragment step2 = LoginStep2InputFragment.newInstance(result.getUserName(),
                        result.getServiceId(), data.sign, data.qs, data.callback, result.getStep2Token(),
                        getActivity() instanceof LoginStep2InputFragment.OnLoginInterface
                                ? (LoginStep2InputFragment.OnLoginInterface) getActivity() : null,
                        false, showSkipLogin);
                SysHelper.showFragment(getActivity(), step2, true);
                break;
            case 7:
                (accountNameEdit.getVisibility() == View.VISIBLE ? accountNameEdit : passwordEdit)
                        .setError(getString(R.string.passport_error_user_name));
                break;
            case 8:
                // Error 8 opens the notification page with request code 2, whose answer
                // onActivityResult handles.
                Intent intent = NotificationActivity.createIntent(getActivity(), result.getNotificationUrl(), null, true);
                intent.putExtra("service_id", result.getServiceId());
                startActivityForResult(intent, 2);
                break;
            default:
                // Any other code, including -1 without an account, shows a dialog with the message
                // that errorMessage picks.
                showLoginError(errorMessage(result.getErrorCode()));
        }
    }

    /**
     * Maps a code to its message, for example 2 to the network text and 10 to the SSL handshake
     * text. A code without a case gets the unknown-error text.
     */
    private int errorMessage(int errorCode) {
        switch (errorCode) {
            case 2:
                return R.string.passport_error_network;
            case 3:
                return R.string.passport_error_server;
            case 4:
                return R.string.passport_access_denied;
            case 9:
                return R.string.passport_error_device_id;
            case 10:
                return R.string.passport_error_ssl_hand_shake;
            default:
                return R.string.passport_error_unknown;
        }
    }

    private void showLoginError(int messageId) {
        SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(R.string.passport_login_failed))
                .setMessage(getString(messageId))
                .create();
        dialog.setPositiveButton(R.string.passport_confirm, null);
        // showAllowingStateLoss lets the dialog appear even when the result arrives after the
        // fragment's state was saved.
        dialog.showAllowingStateLoss(getFragmentManager(), "LoginError");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The notification page saved the account; the host learns its name.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && loginListener() != null) {
            // Only the saved account's name is known here, so the token argument is null.
            loginListener().onLoginComplete(AccountHelper.getXiaomiAccount(getActivity()).name, null);
        }
    }

    /** Registration of a phone number of this device. */
    protected void submitRegisterPhone(String phone) {
        // The registration intent is built from the current activity's intent with request code
        // 16, and the phone number is passed as an extra.
        Intent intent = SysHelper.buildIntent(getActivity(), getActivity().getIntent(),
                "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
        intent.putExtra("phone", phone);
        startActivityForResult(intent, 16);
    }

    protected void startRegisterWay(String phone) {
        submitRegisterPhone(phone);
    }

    protected void gotoRegister() {
        startPhoneRegister();
    }

    protected void startPhoneRegister() {
        Intent intent = SysHelper.buildIntent(getActivity(), getActivity().getIntent(),
                "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
        // The register type travels as an ordinal, so reordering RegisterType changes what this
        // extra selects.
        intent.putExtra("register_type_index", RegisterType.DOWN_LINK_PHONE.ordinal());
        intent.putExtra("extra_show_skip_login", showSkipLogin);
        startActivityForResult(intent, 16);
    }

    protected void skipLogin() {
        PassportStatHelper.statCountEvent("click_skip_login_btn", statFlag);
        // Skipping records a stat event and closes the screen as cancelled, the same result as
        // declining to log in.
        finishWithResult(Activity.RESULT_CANCELED);
    }
}

/*
 * Shows a password login screen for a locked account whose user id comes in through the argument
 * bundle built by newInstance; onCreate reads the id back and onViewCreated shows it masked in a
 * status line. onCreateView binds views to fields inherited from LoginBaseFragment and routes
 * their clicks to this fragment. Tapping the activate button records a stat event and runs
 * attemptLogin, which checks the inputs before calling loginByPassword with the stored user id.
 * The activate button is enabled or disabled as the license check box is toggled.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;

public class LockedAccountLoginByFindDeviceFragment extends LoginBaseFragment {

    private TextView findDeviceStatusView;
    private Button activateButton;
    private String userId;

    /**
     * Of the four keys put here, only the user id key is read in this class.
     */
    public static LockedAccountLoginByFindDeviceFragment newInstance(String userId,
            String serviceId, boolean showSkip, boolean showFindPwdOnPc) {
        Bundle args = new Bundle();
        args.putString("open_find_device_user_id", userId);
        args.putString("extra_service_id", serviceId);
        args.putBoolean("extra_show_skip_login", showSkip);
        args.putBoolean("extra_find_pwd_on_pc", showFindPwdOnPc);

        LockedAccountLoginByFindDeviceFragment loginFragment =
                new LockedAccountLoginByFindDeviceFragment();
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // lockedAccountLogin is set only when arguments exist. A fragment built without
            // arguments leaves userId null and fails in onViewCreated.
            lockedAccountLogin = true;
            userId = arguments.getString("open_find_device_user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_locked_account_login, container, false);
        contentView = view.findViewById(R.id.miui_privision_title);
        CheckBox licenseCheck = (CheckBox) view.findViewById(R.id.license);
        setupLicenseCheckBox(licenseCheck);
        findDeviceStatusView = (TextView) view.findViewById(R.id.find_device_status);
        passwordEdit = (PassportGroupEditText) view.findViewById(R.id.et_account_password);
        passwordEdit.setStyle(PassportGroupEditText.Style.SingleItem);

        captchaCodeEdit = (PassportGroupEditText) view.findViewById(R.id.et_captcha_code);
        captchaCodeEdit.setStyle(PassportGroupEditText.Style.SingleItem);
        captchaImageView = (ImageView) view.findViewById(R.id.et_captcha_image);
        // The fragment itself is the click listener for every clickable view bound here. onClick
        // handles only the activate button and passes every click on to the base class.
        captchaImageView.setOnClickListener(this);
        captchaAreaView = view.findViewById(R.id.et_captcha_area);
        showPasswordImageView = (ImageView) view.findViewById(R.id.show_password_img);
        showPasswordImageView.setOnClickListener(this);
        // Applies the inherited passwordVisible state to the freshly inflated views, so the
        // show-password icon matches it.
        updatePasswordVisibility(passwordVisible);
        forgotPwdView = (TextView) view.findViewById(R.id.forgot_pwd);
        forgotPwdView.setOnClickListener(this);
        activateButton = (Button) view.findViewById(R.id.btn_activate_account);
        activateButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty or missing user id stops here with an exception before any text is set.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalStateException("Normally not reachable.");
        }
        // The id is masked by SysHelper.maskString with 3 and '*' before it is formatted into the
        // string resource.
        findDeviceStatusView.setText(
                String.format(getString(R.string.passport_login_find_device_bind),
                        SysHelper.maskString(userId, 3, '*')));
    }

    @Override
    public void onClick(View v) {
        if (v == activateButton) {
            PassportStatHelper.statCountEvent("click_activate_account_btn", statFlag);
            attemptLogin();
        }
        // The activate click also reaches super.onClick, after attemptLogin has run.
        super.onClick(v);
    }

    @Override
    protected void trackLoginSuccess() {
        PassportStatHelper.statCountEvent("login_success_by_open_find_device_account", statFlag);
    }

    @Override
    protected void attemptLogin() {
        String actualPassword = passwordEdit.getText().toString();
        // The password is checked first. A captcha error can only appear once a password is
        // entered, so each tap shows at most one error.
        if (TextUtils.isEmpty(actualPassword)) {
            passwordEdit.setError(getString(R.string.passport_error_empty_pwd));
        } else {
            String actualCaptcha = captchaCodeEdit.getText().toString();
            // A captcha is required only while its area is visible. When the area is hidden, an
            // empty captcha string goes on to loginByPassword.
            if (captchaAreaView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(actualCaptcha)) {
                captchaCodeEdit.setError(getString(R.string.passport_error_empty_captcha_code));
            } else {
                loginByPassword(userId, actualPassword, actualCaptcha, captchaKey, serviceId);
            }
        }
    }

    private void setupLicenseCheckBox(CheckBox license) {
        // A layout without a license view skips this, and the activate button keeps the enabled
        // state the layout gives it.
        if (license != null) {
            SysHelper.initLicenseCheckBox(getActivity(), license);
            // The activate button is only usable while the license is accepted
            license.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    activateButton.setEnabled(isChecked);
                }
            });
        }
    }
}

/*
 * Builds the account-and-password login screen and the registration entry points around it. It
 * binds the inherited login, captcha and password views, then decides which registration controls
 * appear based on the activated phones. Text overrides from AppConfigure are applied later, and
 * only to controls that are visible at that point. The license checkbox enables or disables the
 * login and registration controls together. Clicks on this fragment's own buttons are handled
 * here, and every other click goes to the superclass.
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
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;

public class AccountLoginFragment extends LoginBaseFragment {
    private Button skipLoginButton;

    private TextView registerByOtherPhoneView;
    private View hasSimCardRegArea;
    private View doubleSlotView;

    private Button uplinkRegButton;
    private Button slot1RegButton;
    private Button slot2RegButton;
    private Button downlinkRegButton;

    private TextView regPromptView;
    private TextView regViaSmsAlertView;


    @Override
    protected boolean isAccountLoginEnabled() {
        // Always reports account login as enabled for this fragment; the method overrides one
        // declared by LoginBaseFragment.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.passport_account_login,
                container, false);
        contentView = root.findViewById(R.id.miui_privision_title);

        loginPromptView = (TextView) root.findViewById(R.id.login_prompt);

        skipLoginButton = (Button) root.findViewById(R.id.btn_skip_login);
        // The skip button is shown only when the inherited showSkipLogin flag is set; otherwise it
        // takes no layout space.
        skipLoginButton.setVisibility(showSkipLogin ? View.VISIBLE : View.GONE);
        skipLoginButton.setOnClickListener(this);

        // The checkbox is wired before the register buttons are looked up. That is acceptable
        // because its listener reads those fields only when the box changes state, not while it is
        // being set up here.
        setupLicenseCheckBox((CheckBox) root.findViewById(R.id.license));

        accountNameEdit = (PassportGroupEditText) root.findViewById(R.id.et_account_name);
        accountNameEdit.setStyle(PassportGroupEditText.Style.FirstItem);
        passwordEdit = (PassportGroupEditText) root.findViewById(R.id.et_account_password);
        passwordEdit.setStyle(PassportGroupEditText.Style.LastItem);

        captchaCodeEdit = (PassportGroupEditText) root.findViewById(R.id.et_captcha_code);
        captchaCodeEdit.setStyle(PassportGroupEditText.Style.SingleItem);
        captchaImageView = (ImageView) root.findViewById(R.id.et_captcha_image);
        captchaImageView.setOnClickListener(this);
        captchaAreaView = root.findViewById(R.id.et_captcha_area);
        showPasswordImageView = (ImageView) root.findViewById(R.id.show_password_img);
        showPasswordImageView.setOnClickListener(this);

        // Runs only after the captcha edit, image and area views have been found.
        setupCaptcha(captchaUrl);

        loginButton = (Button) root.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        regPromptView = (TextView) root.findViewById(R.id.reg_prompt);
        doubleSlotView = root.findViewById(R.id.double_slot_view);
        regViaSmsAlertView = (TextView) root.findViewById(R.id.reg_via_sms_alert);
        uplinkRegButton = (Button) root.findViewById(R.id.btn_uplink_reg);
        uplinkRegButton.setOnClickListener(this);
        slot1RegButton = (Button) root.findViewById(R.id.btn_slot1_reg);
        slot1RegButton.setOnClickListener(this);
        slot2RegButton = (Button) root.findViewById(R.id.btn_slot2_reg);
        slot2RegButton.setOnClickListener(this);
        downlinkRegButton = (Button) root.findViewById(R.id.btn_downlink_reg);
        downlinkRegButton.setOnClickListener(this);

        registerByOtherPhoneView = (TextView) root.findViewById(R.id.reg_by_other_phone);
        registerByOtherPhoneView.setOnClickListener(this);

        forgotPwdView = (TextView) root.findViewById(R.id.forgot_pwd);
        forgotPwdView.setOnClickListener(this);

        hasSimCardRegArea = root.findViewById(R.id.has_sim_card_reg_area);

        // Must come after every register view is assigned, because it calls setVisibility on them
        // directly and would throw on a null field.
        updateRegisterViews();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Login views are set up only after the base class has finished its own view setup.
        setupLoginViews();
    }

    @Override
    protected void applyConfigureTexts() {
        // Each block below replaces a control's text only when AppConfigure returns non-empty
        // text, so the layout's default text remains otherwise.
        super.applyConfigureTexts();

        if (regPromptView != null) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.REGISTER_PROMPT);
            if (!TextUtils.isEmpty(text)) {
                regPromptView.setText(text);
            }
            // Shows or hides the register prompt according to AppConfigure.saveDisplay for
            // REGISTER_PROMPT, whether or not text was replaced.
            regPromptView.setVisibility(AppConfigure.saveDisplay(AppConfigure.ConfigureId.REGISTER_PROMPT, false)
                    ? View.VISIBLE : View.GONE);
        }

        // The remaining blocks act only on controls that are currently visible, so anything hidden
        // by updateRegisterViews stays as it is.
        if (regViaSmsAlertView != null
                && regViaSmsAlertView.getVisibility() == View.VISIBLE) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.REGISTER_SMS_ALERT);
            if (!TextUtils.isEmpty(text)) {
                regViaSmsAlertView.setText(text);
            }
        }

        if (uplinkRegButton != null && uplinkRegButton.getVisibility() == View.VISIBLE) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON);
            if (!TextUtils.isEmpty(text)) {
                uplinkRegButton.setText(text);
            }
        }

        if (registerByOtherPhoneView != null
                && registerByOtherPhoneView.getVisibility() == View.VISIBLE) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.ALTERNATE_PHONE_REGISTER);
            if (!TextUtils.isEmpty(text)) {
                registerByOtherPhoneView.setText(text);
            }

            // The alternate-phone link can still be hidden here if AppConfigure.isDisplay returns
            // false for it.
            boolean saveDisplay = AppConfigure.isDisplay(AppConfigure.ConfigureId.ALTERNATE_PHONE_REGISTER);
            registerByOtherPhoneView.setVisibility(saveDisplay ? View.VISIBLE : View.GONE);
        }

        if (doubleSlotView != null && doubleSlotView.getVisibility() == View.VISIBLE) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.UP_LINK_SLOT1_REGISTER_BUTTON);
            if (!TextUtils.isEmpty(text)) {
                slot1RegButton.setText(text);
            }
            text = AppConfigure.getText(AppConfigure.ConfigureId.UP_LINK_SLOT2_REGISTER_BUTTON);
            if (!TextUtils.isEmpty(text)) {
                slot2RegButton.setText(text);
            }
        }
    }

    /**
     * Shows the registration area only when the phone is activated and activatedPhones is
     * non-null. With one phone the uplink button appears and the two-slot row is hidden; with any
     * other length, including 0 or 2, the two-slot row appears instead. In every other case the
     * area is hidden and the downlink button is shown.
     */
    private void updateRegisterViews() {
        boolean needShowRegArea = false;

        if (isPhoneActivated() && activatedPhones != null) {
            needShowRegArea = true;

            doubleSlotView.setVisibility(activatedPhones.length != 1 ? View.VISIBLE : View.GONE);
            uplinkRegButton.setVisibility(activatedPhones.length == 1 ? View.VISIBLE : View.GONE);

            if (presenter != null) {
                // Hands the presenter an empty PhoneActivatedResultRunnable subclass; this is
                // skipped when no presenter exists.
                presenter.setPhoneActivatedResult(new PhoneActivatedResultRunnable() {});
            }
        }

        updateRegisterVisibility(needShowRegArea);
    }

    /**
     * The registration area and the downlink button are mutually exclusive: exactly one of them is
     * visible.
     */
    private void updateRegisterVisibility(boolean hasRegSmsArea) {
        hasSimCardRegArea.setVisibility(hasRegSmsArea ? View.VISIBLE : View.GONE);
        downlinkRegButton.setVisibility(hasRegSmsArea ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The uplink and slot-1 buttons both submit activatedPhones[0], and slot 2 submits
        // activatedPhones[1]. These buttons are visible only after updateRegisterViews found a
        // non-null array.
        if (uplinkRegButton == view) {
            submitRegisterPhone(activatedPhones[0]);
        } else if (slot1RegButton == view) {
            submitRegisterPhone(activatedPhones[0]);
        } else if (slot2RegButton == view) {
            submitRegisterPhone(activatedPhones[1]);
        } else if (registerByOtherPhoneView == view) {
            // The other-phone link and the downlink button record the same stat event and then
            // open the same registration flow.
            PassportStatHelper.statCountEvent("click_downLink_reg_btn", false);
            gotoRegister();
        } else if (downlinkRegButton == view) {
            PassportStatHelper.statCountEvent("click_downLink_reg_btn", false);
            gotoRegister();
        } else if (skipLoginButton == view) {
            skipLogin();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Does nothing for a null checkbox. After SysHelper sets up its initial state, each check
     * change enables or disables the login button and all registration controls together. This
     * method does not set their starting enabled state itself.
     */
    private void setupLicenseCheckBox(CheckBox cb) {
        if (cb != null) {
            SysHelper.initLicenseCheckBox(getActivity(), cb);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    loginButton.setEnabled(isChecked);
                    uplinkRegButton.setEnabled(isChecked);
                    slot1RegButton.setEnabled(isChecked);
                    slot2RegButton.setEnabled(isChecked);
                    downlinkRegButton.setEnabled(isChecked);
                    registerByOtherPhoneView.setEnabled(isChecked);
                }
            });
        }
    }
}

/*
 * Phone-number version of the login screen: it reuses LoginBaseFragment's fields and login flow,
 * but shows a country-code selector and a phone number field in place of the generic account-name
 * field. onCreateView binds the views and click listeners, and onViewCreated restores a saved
 * country and number. updateCountryCode keeps countryPhoneNumData and the "+code" label in step,
 * and submitLogin checks the input and formats the number with that data before it calls
 * loginWithPhone. Clicks open a country picker (result handled in onActivityResult) or a
 * registration-ways dialog, skip login, or switch to a LoginBaseFragment flagged
 * "login_except_phone"; any other click goes to the base class. A license checkbox enables or
 * disables the login, other-ways and register controls.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.widget.AlertDialog;

import java.util.Locale;

public class PhoneAccountLoginFragment extends LoginBaseFragment {

    private Button btnSkipLogin;

    private TextView loginByOtherWaysView;

    private Button btnReg;

    private TextView regPrompt;

    private TextView regViaSmsAlert;

    /**
     * Set by updateCountryCode; submitLogin formats the number only when this is non-null.
     */
    private PhoneNumUtil.CountryPhoneNumData countryPhoneNumData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.passport_phone_account_login, container, false);

        // The inherited contentView field points at the title view, while the inflated root held
        // in the local variable is what the method returns.
        this.contentView = contentView.findViewById(R.id.miui_privision_title);
        loginPromptView = (TextView) contentView.findViewById(R.id.login_prompt);
        btnSkipLogin = (Button) contentView.findViewById(R.id.btn_skip_login);
        // The skip button is shown only when showSkipLogin is set.
        btnSkipLogin.setVisibility(showSkipLogin ? View.VISIBLE : View.GONE);
        btnSkipLogin.setOnClickListener(this);
        CheckBox licenseCheckBox = (CheckBox) contentView.findViewById(R.id.license);
        setupLicenseCheckBox(licenseCheckBox);

        accountNameEdit = (PassportGroupEditText) contentView.findViewById(R.id.et_account_name);
        // The generic account-name field is hidden and the phone area is shown, matching
        // isPhoneLoginMode returning true.
        accountNameEdit.setVisibility(View.GONE);

        phoneAccountNameArea = contentView.findViewById(R.id.phone_account_name_area);
        phoneAccountNameArea.setVisibility(View.VISIBLE);
        phoneRegionIso = (TextView) contentView.findViewById(R.id.phone_region_iso);
        phoneRegionIso.setOnClickListener(this);
        phoneAccountName = (EditText) contentView.findViewById(R.id.phone_account_name);

        passwordEdit = (PassportGroupEditText) contentView.findViewById(R.id.et_account_password);
        passwordEdit.setStyle(PassportGroupEditText.Style.LastItem);

        captchaCodeEdit = (PassportGroupEditText) contentView.findViewById(R.id.et_captcha_code);
        captchaCodeEdit.setStyle(PassportGroupEditText.Style.SingleItem);
        captchaImageView = (ImageView) contentView.findViewById(R.id.et_captcha_image);
        captchaImageView.setOnClickListener(this);
        // Whether this area is visible decides whether submitLogin requires a captcha.
        captchaAreaView = contentView.findViewById(R.id.et_captcha_area);

        showPasswordImageView = (ImageView) contentView.findViewById(R.id.show_password_img);
        showPasswordImageView.setOnClickListener(this);
        setActivatedHandler(activatedHandler);

        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        loginByOtherWaysView = (TextView) contentView.findViewById(R.id.login_by_other_ways);
        loginByOtherWaysView.setOnClickListener(this);

        forgotPwdView = (TextView) contentView.findViewById(R.id.forgot_pwd);
        forgotPwdView.setOnClickListener(this);

        regPrompt = (TextView) contentView.findViewById(R.id.reg_prompt);
        regViaSmsAlert = (TextView) contentView.findViewById(R.id.reg_via_sms_alert);

        btnReg = (Button) contentView.findViewById(R.id.btn_reg);
        btnReg.setOnClickListener(this);

        // In activated mode the handler gets a PhoneActivatedResultRunnable as its result
        // runnable.
        if (isActivatedMode() && activatedHandler != null) {
            activatedHandler.setResultRunnable(new PhoneActivatedResultRunnable() {});
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupLoginViews();

        // PhoneNumUtil is set up here, before any getCountryData lookup in updateCountryCode.
        PhoneNumUtil.init(getActivity().getApplicationContext());
        String savedIso = getSavedCountryIso();
        String savedPhoneNum = getSavedPhoneNum();
        // Saved values are restored only when both country and number are non-empty, and the
        // cursor is placed after the last digit; otherwise countryIso keeps the value it already
        // had.
        if (!TextUtils.isEmpty(savedIso) && !TextUtils.isEmpty(savedPhoneNum)) {
            countryIso = savedIso;
            phoneAccountName.setText(savedPhoneNum);
            phoneAccountName.setSelection(savedPhoneNum.length());
        }
        // Runs in both cases, so the country-code label is always filled in.
        updateCountryCode(countryIso);
    }

    @Override
    protected void applyConfigureTexts() {
        super.applyConfigureTexts();

        if (regPrompt != null) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.REGISTER_PROMPT);
            if (!TextUtils.isEmpty(text)) {
                regPrompt.setText(text);
            }
            // if the REGISTER_PROMPT is denied, won't show the REGISTER_PROMPT string.
            regPrompt.setVisibility(AppConfigure.saveDisplay(AppConfigure.ConfigureId.REGISTER_PROMPT, false) ? View.VISIBLE : View.GONE);
        }

        // The configured SMS alert text replaces the layout text only when it is non-empty; the
        // view's visibility is left unchanged.
        if (regViaSmsAlert != null) {
            String text = AppConfigure.getText(AppConfigure.ConfigureId.REGISTER_SMS_ALERT);
            if (!TextUtils.isEmpty(text)) {
                regViaSmsAlert.setText(text);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096 is the same request code that the country picker is started with; only RESULT_OK
        // applies the chosen "country_iso".
        if (requestCode == 4096) {
            if (Activity.RESULT_OK == resultCode) {
                countryIso = data.getStringExtra("country_iso");
                updateCountryCode(countryIso);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The fragment's own controls are checked first; any other view falls through to
        // LoginBaseFragment.onClick.
        if (v == loginByOtherWaysView) {
            PassportStatHelper.recordFlaggedEvent("phone_login_click_use_other_ways_btn", showSkipLogin);
            switchToOtherLoginWays();
        } else if (v == btnReg) {
            showRegisterWaysDialog();
        } else if (v == phoneRegionIso) {
            // The country picker is limited to the host app's package and is told whether skip
            // login is shown.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", showSkipLogin);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 4096);
        } else if (v == btnSkipLogin) {
            skipLogin();
        } else {
            super.onClick(v);
        }
    }

    private void switchToOtherLoginWays() {
        // getArguments returns this fragment's own Bundle, so putting "login_except_phone" also
        // changes this fragment's arguments before the same Bundle is passed to the new fragment.
        LoginBaseFragment otherLoginWayFragment = new LoginBaseFragment();
        Bundle arguments = getArguments();
        arguments.putBoolean("login_except_phone", true);
        otherLoginWayFragment.setArguments(arguments);
        otherLoginWayFragment.setActivatedHandler(activatedHandler);
        SysHelper.showFragment(getActivity(), otherLoginWayFragment, false);
    }

    @Override
    protected void submitLogin() {
        // Checks run in order: empty number, failed formatting, empty password, then missing
        // captcha; the first failure sets an error on its field and stops.
        String phoneNum = phoneAccountName.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            phoneAccountName.setError(getString(R.string.passport_error_empty_username));
            return;
        }
        if (countryPhoneNumData != null) {
            // An empty formatted result is treated as an invalid number for the chosen country.
            phoneNum = PhoneNumUtil.formatPhoneNumber(phoneNum, countryPhoneNumData);
            if (TextUtils.isEmpty(phoneNum)) {
                phoneAccountName.setError(getString(R.string.passport_error_invalid_phone_num));
                return;
            }
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }

        String captchaCode = null;
        // A captcha is required only while the captcha area is visible; otherwise null is passed
        // on.
        if (captchaAreaView.getVisibility() == View.VISIBLE) {
            captchaCode = captchaCodeEdit.getText().toString();
            if (TextUtils.isEmpty(captchaCode)) {
                captchaCodeEdit.setError(getString(R.string.passport_error_empty_captcha_code));
                return;
            }
        }

        loginWithPhone(phoneNum, password, captchaCode, captchaKey, serviceId);
    }

    /**
     * SysHelper.initLicenseCheckBox sets up the checkbox, and each later change enables or
     * disables login, other ways and register together.
     */
    private void setupLicenseCheckBox(CheckBox checkBox) {
        if (checkBox != null) {
            SysHelper.initLicenseCheckBox(getActivity(), checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    loginButton.setEnabled(isChecked);
                    loginByOtherWaysView.setEnabled(isChecked);
                    btnReg.setEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Two fallbacks: an empty ISO becomes "CN", and an ISO with no country data also uses the "CN"
     * data. For example, an unknown code gets null from getCountryData, so the label shows the
     * China code.
     */
    private void updateCountryCode(String countryIso) {
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = Locale.CHINA.getCountry(); // default to china
        }
        countryPhoneNumData = PhoneNumUtil.getCountryData(countryIso);
        if (countryPhoneNumData == null) {
            countryPhoneNumData = PhoneNumUtil.getCountryData(Locale.CHINA.getCountry());
        }
        phoneRegionIso.setText("+" + countryPhoneNumData.countryCode);
    }

    private void showRegisterWaysDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogContent = inflater.inflate(R.layout.passport_reg_by_other_ways_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.passport_select_reg_ways_title).setView(dialogContent);
        final AlertDialog dialog = builder.create();

        Button regViaSlot1 = (Button) dialogContent.findViewById(R.id.reg_by_slot1);
        Button regViaSlot2 = (Button) dialogContent.findViewById(R.id.reg_by_slot2);

        // With no ways both slot buttons are hidden; with one way slot1 is relabelled for uplink
        // registration and slot2 hidden; with two or more both keep their layout texts.
        if (regWays == null || regWays.length == 0) {
            regViaSlot1.setVisibility(View.GONE);
            regViaSlot2.setVisibility(View.GONE);
        } else if(regWays.length == 1) {
            regViaSlot1.setText(R.string.passport_uplink_reg);
            regViaSlot2.setVisibility(View.GONE);
        }

        regViaSlot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterWay(regWays[0]);
                dialog.dismiss();
            }
        });

        regViaSlot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterWay(regWays[1]);
                dialog.dismiss();
            }
        });

        // Registration by another phone and by email are offered whatever regWays holds.
        View regByOtherPhone = dialogContent.findViewById(R.id.reg_by_other_phone);
        regByOtherPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportStatHelper.recordClickEvent("click_downLink_reg_btn", false);
                startPhoneRegister();
                dialog.dismiss();
            }
        });

        View regByEmail = dialogContent.findViewById(R.id.reg_by_email);
        regByEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEmailRegister();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens registration in email mode, passing this fragment's arguments plus the EMAIL_REG
     * ordinal, with request code 16.
     */
    private void openEmailRegister() {
        PassportStatHelper.recordEvent("click_email_reg_btn");
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
        intent.putExtras(getArguments());
        intent.putExtra("register_type_index", RegisterType.EMAIL_REG.ordinal());
        Activity activity = getActivity();
        intent.setPackage(activity.getPackageName());
        startActivityForResult(intent, 16);
    }

    /**
     * Tells LoginBaseFragment that this screen logs in by phone number.
     */
    @Override
    protected boolean isPhoneLoginMode() {
        return true;
    }
}

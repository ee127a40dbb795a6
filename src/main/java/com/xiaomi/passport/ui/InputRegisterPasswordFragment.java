/*
 * Collects a new password for one of two flows, chosen by the register-type index stored in the
 * fragment arguments: finishing a phone registration or resetting an existing account's password.
 * The static builders write that index plus the data each flow needs, and onCreate reads them back
 * into fields. Both the confirm button and the generated-password dialog end in submitPassword,
 * which hands off to the register task or the reset task. Registration runs a RegisterRelatedTask
 * on a shared executor and shows the success fragment when it succeeds. Reset runs an inner
 * AsyncTask that maps exceptions to integer codes, then either finishes the activity or shows an
 * error dialog.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.task.AutoGeneratePwdTask;
import com.xiaomi.passport.task.RegisterRelatedTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AnalyticsHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InputRegisterPasswordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = InputRegisterPasswordFragment.class.getSimpleName();
    /**
     * These flow inputs are copied from the arguments in onCreate. The phone flow fills phone and
     * ticketToken, and the reset flow fills userId and the three identity values, so the other
     * flow's fields stay null.
     */
    private String phone;
    private String userId;
    private String identityAuthToken;
    private String identityPostHint;
    private String identitySlh;
    private String ticketToken;
    private String regionInfo;
    /**
     * This picks between the upLink and downLink stat codes, and it is passed along with every
     * recorded stat event.
     */
    private boolean isUplinkReg;
    private TextView noticeText;
    private TextView rulesText;
    private PassportGroupEditText passwordInput;
    private ImageView showPasswordImage;
    private Button confirmButton;
    private Button autoGenerateButton;

    private boolean passwordVisible;
    /**
     * Each task handle is kept so that a repeated submit can cancel the earlier task and onDestroy
     * can cancel whatever is still running.
     */
    private RegisterRelatedTask registerTask;
    private ResetPasswordTask resetTask;
    /**
     * This default applies when the fragment has no arguments at all.
     */
    private RegisterType registerType = RegisterType.SET_PASSWORD;
    private AutoGeneratePwdTask autoGenerateTask;
    private String packageName;
    /**
     * This holds only package_name and is sent with the page-enter event in onStart.
     */
    private Map<String, Object> analyticsParams = new HashMap<String, Object>();
    private AnalyticsTracker analyticsTracker;

    /**
     * This only builds the phone-registration flow; reset arguments come from buildResetArguments
     * and have to be set on a fragment by the caller.
     */
    public static InputRegisterPasswordFragment newInstance(String phone, String regTicketToken,
            boolean uplinkReg, Bundle extras) {
        InputRegisterPasswordFragment fragment = new InputRegisterPasswordFragment();

        Bundle args = buildArguments(phone, regTicketToken, uplinkReg, extras);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Extras are copied first, so the keys written after them override any entries of the same
     * name. The enum is stored by ordinal, and onCreate turns it back into a value through
     * RegisterType.values().
     */
    public static Bundle buildArguments(String phone, String regTicketToken,
            boolean uplinkReg, Bundle extras) {
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putString("extra_phone", phone);
        args.putString("extra_ticket_token", regTicketToken);
        args.putBoolean("extra_is_uplink_reg", uplinkReg);
        args.putInt("register_type_index", RegisterType.SET_PASSWORD.ordinal());
        return args;
    }

    /**
     * This is the reset counterpart. It writes no phone or ticket token, so those fields stay null
     * in the reset flow.
     */
    public static Bundle buildResetArguments(String userId, String identityAuthToken,
                                             String identityPostHint, String identitySlh, Bundle extras) {
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putString("extra_user_id", userId);
        args.putString("extra_identity_auth_token", identityAuthToken);
        args.putString("extra_identity_post_hint", identityPostHint);
        args.putString("extra_identity_slh", identitySlh);
        args.putInt("register_type_index", RegisterType.RESET_PASSWORD.ordinal());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The reset and auto-generate tasks do not outlive the previous instance, so a progress
            // dialog restored with the activity has no task left to dismiss it.
            for (String tag : new String[]{"Setting progress", "auto generating pwd"}) {
                // The tags match the ones the dialogs are shown under, for example "Setting
                // progress" in ResetPasswordTask.onPreExecute.
                android.app.Fragment progress = getActivity().getFragmentManager().findFragmentByTag(tag);
                if (progress instanceof SimpleDialogFragment) {
                    ((SimpleDialogFragment) progress).dismissAllowingStateLoss();
                }
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            packageName = args.getString("androidPackageName");
            userId = args.getString("extra_user_id");
            phone = args.getString("extra_phone");
            identityAuthToken = args.getString("extra_identity_auth_token");
            identityPostHint = args.getString("extra_identity_post_hint");
            identitySlh = args.getString("extra_identity_slh");
            ticketToken = args.getString("extra_ticket_token");
            regionInfo = args.getString("extra_build_region_info");
            isUplinkReg = args.getBoolean("extra_is_uplink_reg");
            // A missing index falls back to SET_PASSWORD. An index outside RegisterType.values()
            // would throw an ArrayIndexOutOfBoundsException on the next line.
            int type = args.getInt("register_type_index", RegisterType.SET_PASSWORD.ordinal());
            registerType = RegisterType.values()[type];
        }
        // packageName is null when there are no arguments or the key is absent, and HashMap
        // accepts a null value.
        analyticsParams.put("package_name", packageName);
        analyticsTracker = AnalyticsTracker.getInstance();
        // The tracker is initialized here and flushed in onDestroy.
        analyticsTracker.initialize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_input_reg_password, container, false);

        // contentView is not declared in this class, so this assigns a field inherited from
        // BaseFragment.
        contentView = rootView.findViewById(R.id.miui_privision_title);
        noticeText = (TextView) rootView.findViewById(R.id.ev_phone_notice);
        passwordInput = (PassportGroupEditText) rootView.findViewById(R.id.et_account_password);
        passwordInput.setStyle(PassportGroupEditText.Style.SingleItem);
        showPasswordImage = (ImageView) rootView.findViewById(R.id.show_password_img);
        rulesText = (TextView) rootView.findViewById(R.id.password_rules);
        confirmButton = (Button) rootView.findViewById(R.id.btn_password_confirm);
        autoGenerateButton = (Button) rootView.findViewById(R.id.btn_auto_generate_password);
        passwordInput.requestFocus();

        // Checking on focus loss shows the error as soon as the user leaves the field; onClick
        // checks again before submitting.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validatePassword();
                }
            }
        });

        showPasswordImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        autoGenerateButton.setOnClickListener(this);
        // The field starts masked, and updatePasswordVisibility applies the matching input type
        // and icon.
        passwordVisible = false;

        updatePasswordVisibility();
        // Only the set-password flow relabels the button; the reset flow keeps the text from the
        // layout.
        if (registerType == RegisterType.SET_PASSWORD) {
            confirmButton.setText(R.string.passport_completed);
        }
        setupConfigurableTexts();

        return rootView;
    }

    /**
     * A configured text replaces the layout default only when it is non-empty. The auto-generate
     * button's visibility is always taken from configuration, whether or not its text was
     * configured.
     */
    private void setupConfigurableTexts() {
        String text = AppConfigure.getText(AppConfigure.ConfigureId.SET_PASSWORD_PROMPT);
        if (!TextUtils.isEmpty(text)) {
            noticeText.setText(text);
        }
        text = AppConfigure.getText(AppConfigure.ConfigureId.PASSWORD_RULES);
        if (!TextUtils.isEmpty(text)) {
            rulesText.setText(text);
        }
        text = AppConfigure.getText(AppConfigure.ConfigureId.AUTO_GENERATED_PASSWORD_BUTTON);
        if (!TextUtils.isEmpty(text)) {
            autoGenerateButton.setText(text);
        }
        boolean display = AppConfigure.isDisplay(AppConfigure.ConfigureId.AUTO_GENERATED_PASSWORD_BUTTON);
        autoGenerateButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown on every resume and hidden again in onPause.
        SysHelper.setSoftInputVisible(getActivity(), passwordInput, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SysHelper.setSoftInputVisible(getActivity(), passwordInput, false);
    }

    @Override
    public void onDestroy() {
        // Each task is cancelled with interruption allowed, and the field is nulled so no handle
        // outlives the fragment.
        analyticsTracker.flush();
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
        if (autoGenerateTask != null) {
            autoGenerateTask.cancel(true);
            autoGenerateTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        // This runs on every start, including a return from the background, so the enter event can
        // be recorded more than once per instance.
        AnalyticsHelper.trackEventWithParams(analyticsTracker, "v6_user_enter_input_password_page", analyticsParams);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // stat stays null for the eye toggle and for a confirm click that fails validation, so
        // neither of those records the generic event below.
        String stat = null;
        if (v == showPasswordImage) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        } else if (v == confirmButton) {
            if (validatePassword()) {
                stat = "password_page_click_confirm_btn";
                // The password is read from the field only after validation passes, and the
                // flow-specific stat is recorded before the generic one at the end of onClick.
                submitPassword(getPasswordText());
                statSetPasswordClick();
            }
        } else if (v == autoGenerateButton) {
            // Generation starts without validating the field, and like confirm it records two
            // events: the flow-specific one, then this generic one.
            stat = "click_auto_generate_pwd_btn";
            generatePassword();
            statAutoGenerateClick();
        }

        if (!TextUtils.isEmpty(stat)) {
            PassportStatHelper.recordEvent(stat, isUplinkReg);
        }
    }

    /**
     * For example, the set-password flow with isUplinkReg true records
     * "upLink_click_set_password_btn", while the reset flow always records
     * "click_set_password_btn" whatever isUplinkReg is.
     */
    private void statSetPasswordClick() {
        String statCode;
        if (registerType == RegisterType.SET_PASSWORD) {
            statCode = isUplinkReg ? "upLink_click_set_password_btn"
                    : "downLink_click_set_password_btn";
        } else {
            statCode = "click_set_password_btn";
        }
        PassportStatHelper.recordEvent(statCode, isUplinkReg);
    }

    private void statAutoGenerateClick() {
        String statCode;
        if (registerType == RegisterType.SET_PASSWORD) {
            statCode = isUplinkReg ? "upLink_click_auto_generate_pwd_btn"
                    : "downLink_click_auto_generate_pwd_btn";
        } else {
            statCode = "click_auto_generate_reset_pwd_btn";
        }
        PassportStatHelper.recordEvent(statCode, isUplinkReg);
    }

    private void generatePassword() {
        // A new task is built only when none exists or the last one has finished; otherwise the
        // click just logs an error and nothing is generated.
        if (autoGenerateTask == null || autoGenerateTask.getStatus() == AsyncTask.Status.FINISHED) {
            autoGenerateTask = new AutoGeneratePwdTask.Builder(getActivity())
                    .setSuccessRunnable(new AutoGeneratePwdTask.GenerateSuccessRunnable() {
                        @Override
                        public void onSuccess(String password) {
                            // This event is recorded when generation succeeds, before the user has
                            // accepted the password in the dialog.
                            PassportStatHelper.recordEvent("use_auto_generate_pwd", isUplinkReg);
                            showUseGeneratedPasswordDialog(password);
                        }
                    })
                    .build();
            autoGenerateTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        } else {
            AccountLog.e(TAG, "generate pwd task is running");
        }
    }

    /**
     * The generated password is shown in the dialog text. Its button submits that value directly,
     * bypassing validatePassword and never writing it into the input field.
     */
    private void showUseGeneratedPasswordDialog(final String password) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_use_generated_pwd_title)
                .setMessage(password + "\n\n"
                        + getString(R.string.passport_use_generated_pwd_message))
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitPassword(password);
                    }
                })
                .create()
                .show();
    }

    /**
     * Any other RegisterType value makes this a no-op.
     */
    private void submitPassword(String password) {
        if (registerType == RegisterType.SET_PASSWORD) {
            registerWithPhone(password);
        } else if (registerType == RegisterType.RESET_PASSWORD) {
            resetPassword(password);
        }
    }

    @Override
    public boolean handleBackPressed() {
        SysHelper.showConfirmDialog(getActivity(), getString(R.string.passport_restart_register_prompt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = SysHelper.buildIntent(getActivity(), getActivity().getIntent(),
                                "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

        return true;
    }

    private void updatePasswordVisibility() {
        // Changing the input type to a password variation makes a TextView switch to a monospace
        // typeface, so the default typeface is set again to keep the font steady. The cursor is
        // then moved to the end of the text.
        passwordInput.setInputType(SysHelper.getPasswordInputType(passwordVisible));
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setSelection(passwordInput.getText().length());
        showPasswordImage.setImageResource(passwordVisible ? R.drawable.passport_password_show
                : R.drawable.passport_password_not_show);
    }

    private String getPasswordText() {
        return passwordInput.getText().toString();
    }

    /**
     * The empty case is checked first so it gets its own message; what counts as legal is decided
     * by SysHelper.isLegalPassword. On false, the error stays shown on the field.
     */
    private boolean validatePassword() {
        String pwd = passwordInput.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            passwordInput.setError(getString(R.string.passport_error_empty_pwd));
            return false;
        } else if (!SysHelper.isLegalPassword(pwd)) {
            passwordInput.setError(getString(R.string.passport_error_illegal_pwd));
            return false;
        }
        return true;
    }

    private void registerWithPhone(String password) {
        AnalyticsHelper.trackEvent(analyticsTracker, "reg_by_other_phone_start");
        // The keyboard is hidden before the task starts showing its own UI.
        SysHelper.setSoftInputVisible(getActivity(), passwordInput, false);
        executeRegisterTask(phone, password, ticketToken, regionInfo, new SuccessRunner(password));
    }

    /**
     * This carries the submitted password, typed or generated, to the success screen.
     */
    private class SuccessRunner implements Runnable {
        private String password;

        SuccessRunner(String password) {
            this.password = password;
        }

        @Override
        public void run() {
            PassportStatHelper.recordEvent(isUplinkReg ? "upLink_reg_success" : "downLink_reg_success",
                    isUplinkReg);
            PassportStatHelper.recordEvent("success_set_password", isUplinkReg);

            AccountRegSuccessFragment fragment = new AccountRegSuccessFragment();
            Bundle args = new Bundle();
            args.putInt("regtype", 2);
            args.putString("account", phone);
            args.putString("password", password);
            fragment.setArguments(args);
            // The success fragment goes into whichever container holds this fragment's view, so
            // getView() must still be non-null when the task calls back.
            SysHelper.replaceFragment(getActivity(), fragment, true, ((ViewGroup) getView().getParent()).getId());
            // Unlike the reset flow, the activity is only given RESULT_OK here and is not
            // finished.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void resetPassword(String password) {
        // Submitting again cancels the earlier reset task before a new one is started.
        if (resetTask != null) {
            resetTask.cancel(true);
        }
        SysHelper.setSoftInputVisible(getActivity(), passwordInput, false);
        resetTask = new ResetPasswordTask(password);
        // This task runs on AsyncTask's default executor, unlike the register and generate tasks,
        // which use the shared passport executor.
        resetTask.execute();
    }

    /**
     * The parameters are final so the anonymous runnable can capture them, and they shadow the
     * fields of the same names.
     */
    private void executeRegisterTask(final String phone, final String password,
            final String ticketToken, final String regionInfo, Runnable successRunnable) {

        if (registerTask != null) {
            registerTask.cancel(true);
        }

        registerTask = new RegisterRelatedTask.Builder(getActivity())
                .setSuccessRunnable(successRunnable)
                .setTaskRunnable(new RegisterRelatedTask.RegisterRelatedRunnable() {
                    @Override
                    public int execute() {
                        // each failure maps to a task result code and reports its error stat
                        int errorCode = 0;
                        String errorStat = null;
                        try {
                            AccountHelper.registerByPhone(phone, password, ticketToken, regionInfo);
                        } catch (IOException e) {
                            errorCode = 1;
                            errorStat = "network_error";
                            AccountLog.d(TAG, "RegByPhoneTask error", e);
                        } catch (InvalidResponseException e) {
                            errorCode = 2;
                            errorStat = "server_error";
                            AccountLog.d(TAG, "RegByPhoneTask error", e);
                        } catch (InvalidParameterException e) {
                            errorCode = 2;
                            errorStat = "invalid_parameter";
                            AccountLog.d(TAG, "RegByPhoneTask error", e);
                        } catch (AccessDeniedException e) {
                            errorCode = 10;
                            errorStat = "access_denied";
                            AccountLog.d(TAG, "RegByPhoneTask error", e);
                        } catch (AuthenticationFailureException e) {
                            errorCode = 10;
                            errorStat = "authentication_failure";
                            AccountLog.d(TAG, "RegByPhoneTask error", e);
                        } catch (TokenExpiredException e) {
                            errorCode = 8;
                            errorStat = "phone_reg_token_expired";
                            AccountLog.d(TAG, "RegByPhoneTask error", e);
                        } finally {
                            // The error stat is recorded once per caught failure. An uncaught
                            // runtime exception leaves errorStat null, so nothing is recorded and
                            // the exception propagates.
                            if (errorStat != null) {
                                PassportStatHelper.recordError(errorStat);
                            }
                        }

                        return errorCode;
                    }

                })
                .build();

        registerTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
    }

    /**
     * This inner task reads userId, the identity values and packageName from the enclosing
     * fragment, and it takes the password as a constructor argument.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, Integer> {
        private String password;
        private SimpleDialogFragment progressDialog;

        protected ResetPasswordTask(String password) {
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it. Its
            // tag is the one onCreate looks for after a recreation.
            progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(
                    getActivity().getString(R.string.passport_setting)).setCancelable(false).create();
            progressDialog.show(getActivity().getFragmentManager(), "Setting progress");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The codes are 0 for success, 1 for IO, 2 for an invalid response, 3 for an invalid
            // parameter, 4 for access denied and 5 for authentication failure. getErrorMessage and
            // onPostExecute branch on these values.
            int errorCode;
            try {
                // A normal return sets code 0. Each of the five caught exceptions sets its own
                // nonzero code, and any other exception propagates out of doInBackground.
                XMPassport.c(userId, password,
                        identityAuthToken, identityPostHint, identitySlh);
                errorCode = 0;
            } catch (IOException e) {
                errorCode = 1;
                AccountLog.d(TAG, "ResetPasswordTask error", e);
            } catch (InvalidResponseException e) {
                errorCode = 2;
                AccountLog.d(TAG, "ResetPasswordTask error", e);
            } catch (InvalidParameterException e) {
                errorCode = 3;
                AccountLog.d(TAG, "ResetPasswordTask error", e);
            } catch (AccessDeniedException e) {
                errorCode = 4;
                AccountLog.d(TAG, "ResetPasswordTask error", e);
            } catch (AuthenticationFailureException e) {
                errorCode = 5;
                AccountLog.d(TAG, "ResetPasswordTask error", e);
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            // The progress dialog is dismissed first in both branches.
            progressDialog.dismissAllowingStateLoss();
            if (errorCode == 0) {
                PassportStatHelper.recordEvent("success_set_password", isUplinkReg);
                // On success the stored account password is updated under packageName, and only
                // then is RESULT_OK set and the activity finished.
                AccountHelper.updateAccountPassword(getActivity(), userId, password, packageName);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                SimpleDialogFragment fragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                        .setTitle(getString(R.string.passport_reset_fail_title))
                        .setMessage(getErrorMessage(errorCode)).create();
                // Code 5, authentication failure, gets a restart button instead of a plain
                // confirm. That button starts the registration action restricted to this app's
                // package, carrying the current intent's extras, and then finishes this activity.
                if (errorCode == 5) {
                    fragment.setPositiveButton(
                            R.string.passport_restart, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
                                    intent.putExtras(getActivity().getIntent());
                                    intent.setPackage(getActivity().getPackageName());
                                    startActivity(intent);
                                    getActivity().finish();
                                    dialog.dismiss();
                                }
                            });
                } else {
                    fragment.setPositiveButton(R.string.passport_confirm, null);
                }
                // showAllowingStateLoss is used because the result can arrive after the activity's
                // state has been saved.
                fragment.showAllowingStateLoss(getActivity().getFragmentManager(), "Reset password alert");
                super.onPostExecute(errorCode);
            }
        }

        /**
         * For example, 3 maps to the illegal-password text and 5 to the identification-expired
         * text. Any unlisted code returns null, and 0 never reaches here because onPostExecute
         * handles success separately.
         */
        private String getErrorMessage(int errorCode) {
            String message = null;
            switch (errorCode) {
                case 1:
                    message = getString(R.string.passport_error_network);
                    break;
                case 2:
                    message = getString(R.string.passport_error_server);
                    break;
                case 3:
                    message = getString(R.string.passport_error_illegal_pwd);
                    break;
                case 4:
                    message = getString(R.string.passport_error_unknown);
                    break;
                case 5:
                    message = getString(R.string.passport_identitfication_expired);
                    break;
                default:
                    break;
            }

            return message;
        }
    }
}

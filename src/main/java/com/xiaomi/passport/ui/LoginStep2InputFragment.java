/*
 * Runs the second login step, where the user types a verification code after a first step has
 * issued a token. The factory packs the caller's values into the arguments bundle, and onCreate
 * reads them back into identity fields and a MetaLoginData. Pressing verify checks that the code
 * is not empty, locks the input, shows a progress dialog and starts an asynchronous step-2 login
 * through MiPassportUIController. Its callback turns each failure into an on-screen message or a
 * back navigation. On success it starts an account add-or-update, whose callback updates the
 * find-device status and hands the user id and a combined service token to the listener.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidStep2codeException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;
import com.xiaomi.passport.utils.PassportStatHelper;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class LoginStep2InputFragment extends BaseFragment implements View.OnClickListener {

    private static final String logTag = LoginStep2InputFragment.class.getSimpleName();
    private static final String EXTRA_USER_NAME = "extra_username";
    private static final String EXTRA_SERVICE_ID = "extra_service_id";
    private static final String EXTRA_SIGN = "extra_sign";
    private static final String EXTRA_QS = "extra_qs";
    private static final String EXTRA_CALLBACK = "extra_callback";
    private static final String EXTRA_STEP_1_TOKEN = "extra_step1_token";
    private static final String FIND_DEVICE_STATUS_OPEN = "find_device_status_open";
    private String userName;
    /**
     * Token from the first login step, sent as the step-2 token of the request.
     */
    private String step1Token;
    private String serviceId;
    private MetaLoginData loginData;
    /**
     * Read from the arguments and, once the account is saved, passed to the find-device interface
     * if one is registered.
     */
    private boolean findDeviceStatusOpen;
    /**
     * Non-null only while a step-2 login is pending; the callback's finally block clears it, which
     * is what lets the next submit go ahead.
     */
    private MiPassportLoginFuture.Step2LoginFuture step2LoginFuture;

    /**
     * Lets the watcher and the next submit clear the warning once, instead of on every keystroke.
     */
    private boolean errorShown;

    private Button verifyButton;
    private PassportGroupEditText vcodeEdit;
    private TextView statusView;
    private CheckBox trustDeviceCheckBox;
    private SimpleDialogFragment progressDialog;
    /**
     * Set only after a successful login and kept so onDestroy can cancel the account save.
     */
    private MiPassportLoginFuture.AddOrUpdateAccountFuture addAccountFuture;
    private AnalyticsTracker analyticsTracker;
    /**
     * Not stored in the arguments bundle, so a fragment recreated by the framework has none until
     * setLoginListener is called again; the only use checks for null.
     */
    private OnLoginInterface loginListener;

    /**
     * Added when an error is shown and removed at the start of each submit, so the first edit
     * after an error hides the message and the field's warning state.
     */
    final TextWatcher warningClearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (errorShown) {
                clearWarning();
                errorShown = false;
            }
        }
    };

    public static LoginStep2InputFragment newInstance(String userName, String serviceId,
                                                      String sign, String qs, String callback,String step1Token,OnLoginInterface listener,boolean findDeviceStatusOpen,
                                                      boolean showSkipLogin) {
        LoginStep2InputFragment loginFragment = new LoginStep2InputFragment();
        putArguments(loginFragment, userName, serviceId, sign, qs, callback,step1Token,listener,findDeviceStatusOpen,showSkipLogin);
        return loginFragment;
    }

    /**
     * Every value except the listener goes into the arguments bundle, so only the listener depends
     * on this instance surviving.
     */
    protected static void putArguments(LoginStep2InputFragment thisFramgent,
                                       String userName, String serviceId,
                                       String sign, String qs, String callback,String step1Token,OnLoginInterface listener,boolean findDeviceStatusOpen,
                                       boolean showSkipLogin) {
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_NAME, userName);
        args.putString(EXTRA_SERVICE_ID, serviceId);
        args.putString(EXTRA_SIGN, sign);
        args.putString(EXTRA_QS, qs);
        args.putString(EXTRA_CALLBACK, callback);
        args.putString(EXTRA_STEP_1_TOKEN,step1Token);
        args.putBoolean(FIND_DEVICE_STATUS_OPEN,findDeviceStatusOpen);
        args.putBoolean("extra_show_skip_login", showSkipLogin);
        thisFramgent.setArguments(args);
        thisFramgent.setLoginListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, userName, step1Token, serviceId and loginData stay null and are sent
        // as null in the step-2 request.
        Bundle args = getArguments();
        if (args != null) {
            userName = args.getString(EXTRA_USER_NAME);
            step1Token = args.getString(EXTRA_STEP_1_TOKEN);
            String sign = args.getString(EXTRA_SIGN);
            String qs = args.getString(EXTRA_QS);
            String callback = args.getString(EXTRA_CALLBACK);
            // Bundles the first step's sign, qs and callback values into the step-2 data sent with
            // the request.
            loginData = new MetaLoginData(sign, qs, callback);
            serviceId = args.getString(EXTRA_SERVICE_ID);
            findDeviceStatusOpen = args.getBoolean(FIND_DEVICE_STATUS_OPEN,false);
        }

        // Initialised against the hosting activity here and flushed in onDestroy.
        analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.initialize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached to the container here; the fragment framework attaches the returned view.
        final View contentView = inflater.inflate(R.layout.passport_login_step2, container, false);
        this.contentView = contentView.findViewById(R.id.miui_privision_title);

        verifyButton = (Button) contentView.findViewById(R.id.btn_verify);
        vcodeEdit = (PassportGroupEditText) contentView.findViewById(R.id.et_vcode);
        trustDeviceCheckBox = (CheckBox) contentView.findViewById(R.id.passport_trust_device);
        statusView = (TextView) contentView.findViewById(R.id.tv_status);

        vcodeEdit.setStyle(PassportGroupEditText.Style.SingleItem);

        verifyButton.setOnClickListener(this);
        // Starts with the status line hidden and the field out of warning state.
        clearWarning();

        return contentView;
    }

    @Override
    public void onDestroy() {
        analyticsTracker.flush();
        // Cancels whichever of the two requests is still pending and drops its reference.
        if (step2LoginFuture != null) {
            step2LoginFuture.cancel(true);
            step2LoginFuture = null;
        }

        if (addAccountFuture != null) {
            addAccountFuture.cancel(true);
            addAccountFuture = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens the keyboard and resizes the layout around it, then focuses the code field so
        // typing can start at once.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        vcodeEdit.requestFocus();
    }
    public void setLoginListener(OnLoginInterface l) {
        loginListener = l;
    }

    private void clearWarning() {
        statusView.setVisibility(View.GONE);
        vcodeEdit.setWarning(false);
    }

    /**
     * Field and button are locked together while a request is pending and unlocked at the start of
     * the login callback.
     */
    private void setInputEnabled(boolean enabled) {
        vcodeEdit.setEnabled(enabled);
        verifyButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        // The verify button is the only view this fragment registers as a click target.
        if (view == verifyButton) {
            PassportStatHelper.statCountEvent("click_step2_login_btn", showSkipLogin);
            submitVcode();
        }
    }

    /**
     * Submit Vcode for verification.
     */
    private void submitVcode() {
        String vcode = vcodeEdit.getText().toString();
        // The trust-device choice is read at submit time, so toggling it after submitting has no
        // effect on that request.
        final boolean trustDevice = trustDeviceCheckBox.isChecked();
        // An empty code only shows an inline error on the field; nothing is sent and the input
        // stays enabled.
        if (TextUtils.isEmpty(vcode)) {
            vcodeEdit.setError(getString(R.string.passport_error_empty_vcode));
        } else {
            startStep2Login(userName, vcode, trustDevice, loginData, step1Token, serviceId);
        }
    }

    private void startStep2Login(final String userName, final String vcode, final boolean trustDevice, final MetaLoginData loginData, final String nsToken, final String serviceId) {
        // one login a time
        if (step2LoginFuture != null && !step2LoginFuture.isDone()) {
            AccountLog.e(logTag, "step2 login has not finished");
            return;
        }

        // Removing the watcher here, with showError re-adding it, keeps at most one copy
        // registered across repeated failures.
        vcodeEdit.removeTextChangedListener(warningClearWatcher);
        if (errorShown) {
            clearWarning();
        }
        setInputEnabled(false);
        showProgressDialog();
        Step2LoginParams loginParams = new Step2LoginParams.Builder()
                .setUserId(userName)
                .setServiceId(serviceId)
                .setStep2Token(nsToken)
                .setStep2Data(loginData)
                .setTrustDevice(trustDevice)
                .setCode(vcode)
                .build();

        MiPassportLoginFuture.Step2LoginUICallback step2LoginUICallback = new MiPassportLoginFuture.Step2LoginUICallback() {

            @Override
            protected void onFinished(MiPassportLoginFuture.Step2LoginFuture future) {

                // Input and dialog are restored before the result is examined, so every outcome,
                // including the early returns, leaves the screen usable.
                setInputEnabled(true);
                dismissProgressDialog();

                // -1 means no message to show; success and the two back-navigation cases leave it
                // unset.
                int errMsgId = -1;
                try {
                    AccountInfo accountInfo = future.get();
                    completeLogin(accountInfo);
                } catch (InterruptedException e) {
                    //not throw, just log it
                    AccountLog.d(logTag, "interrupted", e);
                    errMsgId = R.string.passport_error_unknown;
                } catch (ExecutionException e) {
                    try {
                        // Each typed exception caught below selects a message, except the
                        // user-not-found and wrong-credential cases, which leave the screen
                        // instead.
                        future.interpretExecutionException(e);
                    } catch (IOException ex) {
                        AccountLog.d(logTag, "network error", ex);
                        errMsgId = R.string.passport_error_network;
                    } catch (InvalidUserNameException ex) {
                        AccountLog.d(logTag, "nonExist user name", ex);
                        // The return still runs the finally block, so the future is cleared before
                        // the activity goes back.
                        onUserNotExist();
                        return;
                    } catch (InvalidResponseException ex) {
                        AccountLog.d(logTag, "invalid response", ex);
                        errMsgId = R.string.passport_error_server;
                    } catch (AccessDeniedException ex) {
                        AccountLog.d(logTag, "access denied", ex);
                        errMsgId = R.string.passport_access_denied;
                    } catch (InvalidCredentialException ex) {
                        AccountLog.d(logTag, "wrong password", ex);
                        onWrongPassword();
                        return;
                    } catch (IllegalDeviceException ex) {
                        AccountLog.d(logTag, "illegal device id ", ex);
                        errMsgId = R.string.passport_error_device_id;
                    } catch (InvalidStep2codeException ex) {
                        AccountLog.d(logTag, "wrong step2 code", ex);
                        errMsgId = R.string.passport_wrong_vcode;
                    } catch (RemoteException ex) {
                        AccountLog.d(logTag, "remote exception", ex);
                        errMsgId = R.string.passport_error_unknown;
                    }
                } finally {
                    // Clearing here instead of in each branch covers success, every error and both
                    // early returns.
                    step2LoginFuture = null;
                }

                // For example, an InvalidStep2codeException sets passport_wrong_vcode, which is
                // shown under the field with the warning state on and the watcher added again.
                if (errMsgId != -1) {
                    showError(errMsgId);
                }
            }
        };

        // The stored future is what the one-at-a-time check and onDestroy act on.
        step2LoginFuture = MiPassportUIController.getInstance(getActivity())
                .loginByStep2(loginParams, step2LoginUICallback);
    }

    private void showProgressDialog() {
        // A new dialog is created on each call, and the field keeps only the latest one for
        // dismissal.
        progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(getString(R.string.passport_checking_account)).create();
        progressDialog.show(getFragmentManager(), "LoginProgress");
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // Dismissing while allowing state loss avoids an exception if the result arrives after
            // the activity has saved its state.
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the message in the status line and puts the field into warning state until the user
     * edits it or submits again.
     */
    private void showError(int errorId) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setTextAppearance(getActivity(),R.style.Passport_ErrorNoticeAppearance);
        statusView.setText(errorId);
        vcodeEdit.setWarning(true);
        vcodeEdit.addTextChangedListener(warningClearWatcher);
        errorShown = true;
    }

    private void completeLogin(final AccountInfo accountInfo) {
        PassportStatHelper.statCountEvent("login_step2_success", showSkipLogin);
        statusView.setVisibility(View.GONE);
        MiPassportLoginFuture.AddOrUpdateUICallback addOrUpdateUICallback = new MiPassportLoginFuture.AddOrUpdateUICallback() {
            @Override
            protected void onFinished(MiPassportLoginFuture.AddOrUpdateAccountFuture future) {
                // set status of FindDeviceInterface
                if (PassportExternal.getPassportFindDeviceInterface() != null) {
                    PassportExternal.getPassportFindDeviceInterface().updateFindDeviceStatus(getActivity(),
                            findDeviceStatusOpen);
                }
                if (loginListener != null) {
                    // The token handed to the listener combines the account's service token with
                    // its security value into one auth-token string.
                    String serviceToken = ExtendedAuthToken.create(accountInfo.getServiceToken(), accountInfo.getSecurity()).toAuthToken();                    loginListener.onLoginSuccess(accountInfo.getUserId(), serviceToken);
                }
            }
        };
        // Stored so onDestroy can cancel the save if the fragment goes away first.
        addAccountFuture = MiPassportUIController.getInstance(getActivity()).addOrUpdateAccount(accountInfo, addOrUpdateUICallback);
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Protected hook; by default it leaves this step through the activity's back navigation.
     */
    protected void onWrongPassword() {
        goBack();
    }

    /**
     * Protected hook; by default it leaves this step the same way as a wrong password.
     */
    protected void onUserNotExist() {
        goBack();
    }
    /**
     * Receives the user id and combined service token once the account has been added or updated.
     */
    public interface OnLoginInterface {
        void onLoginSuccess(String userId, String serviceToken);
    }
}

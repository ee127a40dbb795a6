/*
 * Second registration step: shows which phone the SMS went to, takes the code the user types, and
 * hands it to VerifyRegisterPhoneTask for checking. A 60-second countdown keeps "resend" disabled;
 * a resend runs the inner GetVerifyCodeTask, whose integer result decides whether to restart the
 * countdown, show a toast, ask for a captcha, or warn that the send limit is reached. Captcha text
 * and key live in a CaptchaDialogController built in onActivityCreated; when a captcha is entered
 * the resend runs again and reads both from the controller. The change-phone action of the verify
 * task goes back to InputRegisterPhoneFragment, and Back finishes the activity only after the user
 * confirms.
 */
package com.xiaomi.passport.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.VerifyRegisterPhoneTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AnalyticsHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InputRegisterVCodeFragment extends BaseFragment implements View.OnClickListener,
        CaptchaDialogController.CaptchaInterface, OnBackListener {

    private static final String TAG = InputRegisterVCodeFragment.class.getSimpleName();
    private String packageName;
    /**
     * Filled from the "phone" argument in onCreateView; if it is still null a resend returns code
     * 1 without calling the server.
     */
    private String phone;

    private TextView smsNoticeText;
    private EditText verifyCodeEditText;
    private TextView resendText;
    /**
     * Non-null only while a countdown runs; onFinish clears it, so startCountdown cancels only a
     * timer that is still running.
     */
    private CountDownTimer countDownTimer;
    private Button verifyButton;

    private GetVerifyCodeTask getCodeTask;
    private VerifyRegisterPhoneTask verifyTask;

    /**
     * Created in onActivityCreated; the resend task reads the captcha code and key from it and
     * uses its dialog in handleResult.
     */
    private CaptchaDialogController captchaController;
    
    private AnalyticsTracker analyticsTracker;
    private Map<String, Object> analyticsParams;

    public InputRegisterVCodeFragment() {
        analyticsParams = new HashMap<String, Object>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getArguments();
        if (extra != null) {
            packageName = extra.getString("androidPackageName");
        }
        analyticsParams.put("package_name", packageName);
        
        analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.initialize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_input_reg_phone_vcode, container, false);
        
        contentView = view.findViewById(R.id.miui_privision_title);
        
        smsNoticeText = (TextView) view.findViewById(R.id.sms_send_notice);
        verifyCodeEditText = (EditText) view.findViewById(R.id.ev_verify_code);
        resendText = (TextView) view.findViewById(R.id.get_vcode_notice);
        verifyButton = (Button) view.findViewById(R.id.btn_verify);

        verifyCodeEditText.requestFocus();
        verifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateVerifyCode();
                }
            }
        });
        
        resendText.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        // Arguments must be present here, since getArguments() is used without a null check; the
        // previous step sets "phone" in them.
        phone = getArguments().getString("phone");
        smsNoticeText.setText(String.format(getResources().getString(
                R.string.passport_reg_sms_send_prompt), phone));

        // The countdown starts at once because the previous step has just sent the first code.
        startCountdown();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SysHelper.setSoftInputVisible(getActivity(), verifyCodeEditText, true);
    }

    @Override
    public void onPause() {
        SysHelper.setSoftInputVisible(getActivity(), verifyCodeEditText, false);
        super.onPause();
    }
    
    @Override
    public void onStart() {
        AnalyticsHelper.trackEventWithParams(analyticsTracker, "v6_user_enter_input_verify_code_page", analyticsParams);
        super.onStart();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once the activity is available, with this fragment as the callback that receives
        // entered captchas and show or dismiss requests.
        captchaController = new CaptchaDialogController(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        // Timer and tasks update this fragment's views, so they are stopped here, when the view is
        // torn down. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a late
        // resend result no longer reaches handleResult.
        super.onDestroyView();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (getCodeTask != null) {
            getCodeTask.cancel(true);
            getCodeTask = null;
        }

        if (verifyTask != null) {
            verifyTask.cancel(true);
            verifyTask = null;
        }
    }
    
    @Override
    public void onDestroy() {
        analyticsTracker.flush();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other view, so only the two buttons log a stat event.
        String event = null;
        if (v == resendText) {
            event = "click_resend_verify_code_btn";
            resendVerifyCode();
        } else if (v == verifyButton) {
            event = "click_check_verify_code_btn";
            // The code is verified only when it is non-empty; validateVerifyCode has already put
            // the error on the field otherwise.
            if (!TextUtils.isEmpty(validateVerifyCode())) {
                verifyPhoneCode(phone, validateVerifyCode());
            }
        }
        if (!TextUtils.isEmpty(event)) {
            PassportStatHelper.statEvent(event, false);
        }
    }

    /**
     * Checks only that the field is not empty and returns the raw text or null; the code's format
     * is not checked here.
     */
    private String validateVerifyCode() {
        String code = verifyCodeEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            verifyCodeEditText.setError(getString(R.string.passport_error_empty_vcode));
            code = null;
        }
        return code;
    }

    /**
     * The captcha and key arguments are not read here; doRequest takes both from captchaController
     * instead.
     */
    @Override
    public void onCaptchaEntered(String captcha, String captchaKey) {
        // resend code with captcha information
        resendVerifyCode();
    }

    @Override
    public void onShowCaptchaDialog() {
        captchaController.showDialog();
    }

    @Override
    public void onDismissCaptchaDialog() {
        captchaController.dismissDialog();
    }

    /**
     * Cancels any running timer and disables resend for 60 s, with a tick each second. The label
     * shows whole seconds left by integer division: at 42,500 ms left it reads "(42)". onFinish
     * re-enables resend and clears the field.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resendText.setEnabled(false);

        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendText.setText(getString(R.string.passport_getting_verify_code) + " (" + millisUntilFinished / 1000
                        + ")");

            }
            
            @Override
            public void onFinish() {
                resendText.setText(getString(R.string.passport_re_get_verify_code));
                resendText.setEnabled(true);
                countDownTimer = null;
            }
        }.start();

    }

    /**
     * A pending resend is cancelled, so only the newest request's result reaches handleResult.
     */
    private void resendVerifyCode() {
        if (getCodeTask != null) {
            getCodeTask.cancel(true);
        }
        
        AnalyticsHelper.trackEvent(analyticsTracker, "reg_refresh_verify_code_start");
        getCodeTask = new GetVerifyCodeTask();
        getCodeTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
    }

    /**
     * Inner, non-static task: it reads phone, captchaController and analyticsTracker from the
     * enclosing fragment on the background thread.
     */
    private class GetVerifyCodeTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        /**
         * 0 restarts the countdown, 3 shows a network toast, 5 shows the limit dialog, and any
         * other code is only logged; each of these then dismisses the captcha dialog. Code 4 shows
         * a captcha in the dialog and returns early so that dialog stays open.
         */
        protected void handleResult(Integer result) {
            switch (result) {
                case 0:
                    startCountdown();
                    break;
                case 3:
                    Toast.makeText(getActivity(),
                            R.string.passport_error_network,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    PassportStatHelper.statCountEvent("phone_reg_need_captcha");
                    captchaController.getCaptchaDialog().showCaptcha();
                    return;
                case 5:
                    showTooManyCodesDialog();
                    break;
                default:
                    AccountLog.e(TAG, "GetVerifyCodeTask result is " + result);
            }
            
            captchaController.getCaptchaDialog().dismissCaptcha();
        }
        
        /**
         * Codes: 0 sent, 1 missing phone or access, authentication, bad-response or illegal-device
         * failure, 3 network error, 4 captcha needed, 5 send limit exceeded. The success event is
         * tracked only after the send call returns without throwing.
         */
        protected Integer doRequest(Void... params) {
            try {
                if (phone == null) {
                    return 1;
                }

                AccountHelper.sendPhoneRegVerifyCode(phone,
                        captchaController.getCaptchaCode(), captchaController.getCaptchaKey());
                AnalyticsHelper.trackEvent(analyticsTracker, "reg_refresh_verify_code_success");
            } catch (IOException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                AnalyticsHelper.trackEvent(analyticsTracker, "reg_refresh_verify_code_error_network");
                return 3;
            } catch (AccessDeniedException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                return 1;
            } catch (AuthenticationFailureException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                return 1;
            } catch (InvalidResponseException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                return 1;
            } catch (NeedCaptchaException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                return 4;
            } catch (IllegalDeviceException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                return 1;
            } catch (SendVerifyCodeExceedLimitException e) {
                AccountLog.d(TAG, "GetVerifyCodeTask ", e);
                return 5;
            }
            return 0;
        }
        
        private void showTooManyCodesDialog() {
            SimpleDialogFragment fragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setMessage(getString(R.string.passport_send_too_many_code))
                .create();

            fragment.setPositiveButton(R.string.passport_confirm, null);
            // showAllowingStateLoss lets the dialog appear even if the result arrives after the
            // activity has saved its state.
            fragment.showAllowingStateLoss(getActivity().getFragmentManager(), "send code exceed limit");
        }
    }
    
    /**
     * Any earlier verify task is cancelled first. If the user picks the change-phone option, a
     * fresh InputRegisterPhoneFragment replaces this one in the same container, found through the
     * parent view's id.
     */
    public void verifyPhoneCode(String phone, String verifyCode) {
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        AnalyticsHelper.trackEvent(analyticsTracker, "reg_check_verify_code_start");
        verifyTask = new VerifyRegisterPhoneTask.Builder(getActivity())
                .setPhone(phone)
                .setVerifyCode(verifyCode)
                .setUplink(false)
                .setChangePhoneListener(new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PassportStatHelper.statEvent("visit_downLink_reg_page",false);
                        SysHelper.replaceFragment(getActivity(), new InputRegisterPhoneFragment(),
                                true, ((ViewGroup) getView().getParent()).getId());
                    }
                })
                .build();
        verifyTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
    }
    
    @Override
    public boolean handleBackPressed() {
        SysHelper.showConfirmDialog(getActivity(),
                getString(R.string.passport_wait_for_sms_prompt),
                new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        return true;
    }
}

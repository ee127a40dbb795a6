/*
 * Verifies a registration phone number, with a verify code or a ticket, through
 * AccountHelper.queryRegisterUserInfo and routes the user by the returned RegisterUserInfo.
 * register runs on the worker thread: it stores userInfo, saves a token when one is present and
 * returns an error code. handleResult then runs on the main thread and reads that shared userInfo.
 * It either runs the matching onVerifySuccessRunnable or falls back to a password page, an account
 * recycle page or the login activity. Failures are counted by PassportStatHelper and, except for
 * restricted numbers, reported through the base class's error mapping.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.AccountRecycleFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;

import java.io.IOException;

public class VerifyRegisterPhoneTask extends RegisterRelatedTask {


    private static final String TAG = VerifyRegisterPhoneTask.class.getSimpleName();
    private final String phone;
    private final String verifyCode;
    private final String ticket;
    private final boolean isUplink;
    private final onVerifySuccessRunnable notRegisteredRunnable;
    private final onVerifySuccessRunnable registeredNotRecycledRunnable;
    private final onVerifySuccessRunnable recycledRunnable;
    private final DialogInterface.OnClickListener changePhoneListener;
    /**
     * Set only by register on the worker thread and read by handleResult afterwards; it stays null
     * when the query throws, which is never the code-0 path.
     */
    private RegisterUserInfo userInfo = null;

    private VerifyRegisterPhoneTask(Activity activity,
                                    String phone,
                                    String verifyCode,
                                    String ticket,
                                    boolean isUplink,
                                    onVerifySuccessRunnable notRegisteredRunnable,
                                    onVerifySuccessRunnable registeredNotRecycledRunnable,
                                    onVerifySuccessRunnable recycledRunnable,
                                    DialogInterface.OnClickListener changePhoneListener) {
        // The base class gets no title, task or callbacks. register is overridden, the default
        // checking-account message is shown, and failures go to the base error dialog since
        // failedRunnable is null.
        super(activity, null, null, null, null, null);
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.ticket = ticket;
        this.isUplink = isUplink;
        this.notRegisteredRunnable = notRegisteredRunnable;
        this.registeredNotRecycledRunnable = registeredNotRecycledRunnable;
        this.recycledRunnable = recycledRunnable;
        this.changePhoneListener = changePhoneListener;
    }

    @Override
    protected void handleResult(Integer result) {
        // Passing null to the base only dismisses the progress dialog, which is why the 0 and 101
        // branches also pass null instead of their code.
        if (null == result) {
            super.handleResult(null);
        } else {
            switch (result) {
                case 0:
                    super.handleResult(null);
                    // Branches on userInfo.a(): 0, 1 and 2 each record a stat event and run their
                    // callback when it is set, otherwise a default page. Any other value is only
                    // logged.
                    switch (userInfo.a()) {
                        case 0:
                            PassportStatHelper.statRegisterEvent("not_registered_phone", isUplink);
                            // The second event name depends on isUplink, e.g.
                            // upLink_visit_password_page for uplink registration.
                            PassportStatHelper.statRegisterEvent(isUplink ? "upLink_visit_password_page" : "downLink_visit_password_page", isUplink);
                            if (notRegisteredRunnable != null) {
                                notRegisteredRunnable.onSuccess(userInfo);
                            } else {
                                navigateToPasswordPage();
                            }
                            break;
                        case 1:
                            PassportStatHelper.statRegisterEvent("registered_possibly_recycled_phone", isUplink);
                            if (recycledRunnable != null) {
                                recycledRunnable.onSuccess(userInfo);
                            } else {
                                navigateToRecyclePage();
                            }
                            break;
                        case 2:
                            PassportStatHelper.statRegisterEvent("registered_not_recycled_phone", isUplink);
                            if (registeredNotRecycledRunnable != null) {
                                registeredNotRecycledRunnable.onSuccess(userInfo);
                            } else {
                                navigateToLoginPage();
                            }
                            break;
                        default:
                            Log.e(TAG, "unexpected status: " + userInfo.a());
                    }
                    break;
                // Code 101 comes from UserRestrictedException. It bypasses the base error mapping,
                // which would show the unknown error text, and shows the restricted dialog
                // instead.
                case 101:
                    super.handleResult(null);
                    PassportStatHelper.statRegisterEvent("reg_restricted_phone", isUplink);
                    showRegisterRestricted();
                    break;
                default:
                    // Remaining codes are 1, 2, 4, 5, 6 and 10 from register; the base maps 10,
                    // which has no case there, to the unknown error text.
                    super.handleResult(result);
            }
        }
    }

    private void showRegisterRestricted() {
        // Built not cancelable, and its one button is the change-phone action wired to
        // changePhoneListener from the Builder.
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(
            1).setTitle(activity.getString(R.string.passport_reg_failed))
            .setMessage(activity.getString(R.string.passport_register_restricted))
            .setCancelable(false)
            .create();
        dialogFragment.setNegativeButton(R.string.passport_change_phone_number, changePhoneListener);

        dialogFragment.showAllowingStateLoss(activity.getFragmentManager(), "Register restricted");
    }

    private void navigateToPasswordPage() {
        // Forwards the current activity's intent extras along with the phone, userInfo.e() and
        // isUplink.
        InputRegisterPasswordFragment passwordFragment = InputRegisterPasswordFragment.newInstance(
            phone, userInfo.e(), isUplink, activity.getIntent().getExtras());
        SysHelper.replaceFragment(activity, passwordFragment, true);
    }

    private void navigateToLoginPage() {
        // setPackage limits resolution to this app's own package. putExtras copies every extra of
        // the current intent before the specific extras are added, so the later keys win on a
        // clash.
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        intent.setPackage(activity.getPackageName());
        intent.putExtras(activity.getIntent());
        intent.putExtra("extra_user_id", userInfo.d());
        intent.putExtra("extra_username", userInfo.b());
        intent.putExtra("extra_ticket_token", userInfo.e());
        intent.putExtra("extra_phone", phone);
        intent.putExtra("registered_but_not_recycled_phone", true);
        intent.putExtra("extra_is_uplink_reg", isUplink);
        // The result arrives in the hosting activity's onActivityResult with request code 256.
        activity.startActivityForResult(intent, 256);
    }

    private void navigateToRecyclePage() {
        AccountRecycleFragment recycleFragment = AccountRecycleFragment.newInstance(
            userInfo.d(), userInfo.b(), userInfo.e(), phone, isUplink);
        SysHelper.replaceFragment(activity, recycleFragment, true);
    }

    /**
     * Called from register on the worker thread after a successful query; the event name is chosen
     * by isUplink.
     */
    protected void statVerifySuccess() {
        PassportStatHelper.statRegisterEvent(isUplink ? "up_verify_phone_success" : "down_verify_phone_success",
            isUplink);
    }

    @Override
    protected Integer register(Void... voids) {
        // Starts at 0 and stays 0 only when every statement in the try block completes.
        int errorCode = 0;
        String reportErrorCode = null;
        try {
            userInfo = AccountHelper.queryRegisterUserInfo(phone, verifyCode, ticket);
            // A token is saved only when userInfo.c() is non-null, passed together with
            // userInfo.d() to saveUserToken.
            if (null != userInfo.c()) {
                AccountHelper.saveUserToken(activity, userInfo.d(), userInfo.c());
            }
            statVerifySuccess();
        } catch (IOException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            errorCode = 1;
            reportErrorCode = "network_error";
        } catch (AccessDeniedException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            errorCode = 10;
            reportErrorCode = "access_denied";
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            errorCode = 10;
            reportErrorCode = "authentication_failure";
        } catch (InvalidResponseException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            errorCode = 2;
            reportErrorCode = "server_error";
        } catch (InvalidPhoneOrTicketException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            // With an empty verifyCode the failure is reported as a phone error (6,
            // invalid_phone); otherwise as a verify-code error (5, invalid_verify_code).
            if (TextUtils.isEmpty(verifyCode)) {
                errorCode = 6;
                reportErrorCode = "invalid_phone";
            } else {
                errorCode = 5;
                reportErrorCode = "invalid_verify_code";
            }
        } catch (IllegalDeviceException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            errorCode = 4;
            reportErrorCode = "illegal_device_id";
        } catch (UserRestrictedException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            errorCode = 101;
            reportErrorCode = "restricted";
        }

        // Only failed queries are sent to statRegisterError; success is counted separately in
        // statVerifySuccess.
        if (reportErrorCode != null) {
            PassportStatHelper.statRegisterError(reportErrorCode);
        }
        return errorCode;
    }


    /**
     * Each callback receives the queried RegisterUserInfo on the main thread and replaces the
     * default navigation for its case.
     */
    public interface onVerifySuccessRunnable {
        void onSuccess(RegisterUserInfo userInfo);
    }

    /**
     * All callbacks and the change-phone listener default to null, and isUplink defaults to false;
     * any callback left null makes the task use its default page.
     */
    public static class Builder {
        private Activity activity;
        private String phone;
        private String verifyCode;
        private String ticket;
        private boolean isUplink;
        private onVerifySuccessRunnable notRegisteredRunnable;
        private onVerifySuccessRunnable registeredNotRecycledRunnable;
        private onVerifySuccessRunnable recycledRunnable;
        private DialogInterface.OnClickListener changePhoneListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setUplink(boolean uplink) {
            isUplink = uplink;
            return this;
        }

        public Builder setNotRegisteredRunnable(onVerifySuccessRunnable notRegisteredRunnable) {
            this.notRegisteredRunnable = notRegisteredRunnable;
            return this;
        }

        public Builder setRegisteredNotRecycledRunnable(onVerifySuccessRunnable registeredNotRecycledRunnable) {
            this.registeredNotRecycledRunnable = registeredNotRecycledRunnable;
            return this;
        }

        public Builder setRecycledRunnable(onVerifySuccessRunnable recycledRunnable) {
            this.recycledRunnable = recycledRunnable;
            return this;
        }

        public Builder setChangePhoneListener(DialogInterface.OnClickListener changePhoneListener) {
            this.changePhoneListener = changePhoneListener;
            return this;
        }

        public VerifyRegisterPhoneTask build() {
            return new VerifyRegisterPhoneTask(activity, phone, verifyCode, ticket, isUplink, notRegisteredRunnable, registeredNotRecycledRunnable, recycledRunnable, changePhoneListener);
        }
    }


}

/*
 * Bound service that exposes the passport UI controller AIDL interface to other processes. Each
 * login method calls AccountHelper synchronously on the binder thread and folds the outcome into a
 * MiLoginResult. Success returns 0 with account info, and captcha, step-2, notification and
 * bad-credential cases get their own codes. A null account gives 12, runtime exceptions give 13,
 * and the remaining checked exceptions go through toErrorCode. Runtime exceptions are also
 * rethrown on a fresh thread, and onCreate registers the application context with
 * XMPassportSettings before any call is served.
 */
package com.xiaomi.passport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.uicontroller.IMiPassportUIControllerService;
import com.xiaomi.passport.utils.AccountHelper;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class MiPassportUIControllerService extends Service {
    private static final String TAG = MiPassportUIControllerService.class.getSimpleName();

    /**
     * A single binder instance is handed out for every bind.
     */
    private IMiPassportUIControllerService.Stub binder = new IMiPassportUIControllerService.Stub() {
        @Override
        public MiLoginResult loginWithPassword(PasswordLoginParams params) {
            // The builder carries the user and service ids into every result, whether success or
            // failure.
            MiLoginResult.Builder loginResultBuilder = new MiLoginResult.Builder(params.userId, params.serviceId);
            try {
                AccountInfo accountInfo = AccountHelper.loginByPassword(params.userId, params.password, params.captchaCode, params.captchaToken, params.serviceId, true);
                if (accountInfo != null) {
                    return loginResultBuilder.accountInfo(accountInfo).resultCode(0).build();
                }
            } catch (NeedCaptchaException e) {
                AccountLog.d(TAG, "need Captcha", e);
                // Codes here are 1 for a captcha, 2 for step 2 with its data and token, 3 for a
                // notification, and 4 for wrong credentials with credential info and a captcha
                // URL.
                return loginResultBuilder.captchaUrl(e.getCaptchaUrl()).resultCode(1).build();
            } catch (NeedVerificationException e) {
                AccountLog.d(TAG, "need steps2 login", e);
                return loginResultBuilder
                        .step2Data(e.getStep2Data())
                        .step2Token(e.getStep2Token())
                        .resultCode(2)
                        .build();
            } catch (NeedNotificationException e) {
                AccountLog.d(TAG, "need notification", e);
                return loginResultBuilder.notificationUrl(e.getNotificationUrl()).resultCode(3).build();
            } catch (InvalidCredentialException e) {
                AccountLog.d(TAG, "wrong password", e);
                return loginResultBuilder.credentialInfo(e.getCredentialInfo()).captchaUrl(e.getCaptchaUrl()).resultCode(4).build();
            } catch (RuntimeException e) {
                // RuntimeException is caught before Exception, so it returns 13 instead of
                // reaching toErrorCode, which throws for types it does not map.
                throwOnNewThread(e);
                AccountLog.d(TAG, "runtime exception", e);
                return loginResultBuilder.resultCode(13).build();
            } catch (Exception e) {
                // The remaining checked exceptions map through toErrorCode; an IOException, for
                // example, gives 5.
                return loginResultBuilder.resultCode(toErrorCode(e)).build();
            }
            // Reached only when AccountHelper returned null without throwing.
            return loginResultBuilder.resultCode(12).build();
        }

        @Override
        public MiLoginResult loginWithNotification(final NotificationLoginEndParams params) {
            MiLoginResult.Builder loginResultBuilder = new MiLoginResult.Builder(params.userId, params.serviceId);

            try {
                // Uses the pass token obtained at the end of a notification login; codes 3 and 4
                // mean the same as in loginWithPassword.
                AccountInfo accountInfo = AccountHelper.loginByNotificationEnd(params.userId, params.passToken, params.serviceId);
                if (accountInfo != null) {
                    return loginResultBuilder.accountInfo(accountInfo).resultCode(0).build();
                }
            } catch (NeedNotificationException e) {
                AccountLog.d(TAG, "need notification", e);
                return loginResultBuilder.notificationUrl(e.getNotificationUrl()).resultCode(3).build();
            } catch (InvalidCredentialException e) {
                return loginResultBuilder.credentialInfo(e.getCredentialInfo()).captchaUrl(e.getCaptchaUrl()).resultCode(4).build();
            } catch (RuntimeException e) {
                throwOnNewThread(e);
                AccountLog.d(TAG, "runtime exception", e);
                return loginResultBuilder.resultCode(13).build();
            } catch (Exception e) {
                return loginResultBuilder.resultCode(toErrorCode(e)).build();
            }

            return loginResultBuilder.resultCode(12).build();
        }

        @Override
        public MiLoginResult loginWithStep2(final Step2LoginParams params) {
            MiLoginResult.Builder loginResultBuilder = new MiLoginResult.Builder(params.userId, params.serviceId);
            try {
                AccountInfo accountInfo = AccountHelper.loginByStep2(params.userId, params.code, params.step2Data, params.trustDevice, params.step2Token, params.serviceId);
                if (accountInfo != null) {
                    return loginResultBuilder.accountInfo(accountInfo).resultCode(0).build();
                }
            } catch (NeedVerificationException e) {
                AccountLog.d(TAG, "wrong step2 code", e);
                // Here a verification request means the step-2 code was rejected, and it is
                // reported as 11, unlike code 2 in loginWithPassword.
                return loginResultBuilder.resultCode(11).build();
            } catch (RuntimeException e) {
                throwOnNewThread(e);
                AccountLog.d(TAG, "runtime exception", e);
                return loginResultBuilder.resultCode(13).build();
            } catch (Exception e) {
                // A checked exception that toErrorCode does not map makes it throw
                // IllegalStateException out of this binder call.
                return loginResultBuilder.resultCode(toErrorCode(e)).build();
            }
            return loginResultBuilder.resultCode(12).build();
        }

        @Override
        public void saveAccountInfo(AccountInfo accountInfo) {
            // Only this app's own uid or the com.xiaomi.finddevice package may save an account;
            // any other caller gets a SecurityException.
            if (!isCallerAuthorized()) {
                throw new SecurityException("no permission");
            }
            AccountHelper.saveAccount(MiPassportUIControllerService.this, accountInfo);
        }

        private boolean isCallerAuthorized() {
            // Binder.getCallingUid gives the uid of the process making the current IPC call.
            int callerUid = Binder.getCallingUid();
            return callerUid == getApplicationInfo().uid
                    || TextUtils.equals(getPackageManager().getNameForUid(callerUid), "com.xiaomi.finddevice");
        }

        @Override
        public NotificationAuthResult authenticateByUrl(String url) {
            try {

                SimpleRequest.StringContent result = SimpleRequest.getAsString(url, null, null, false);

                if (result != null) {
                    Map<String, String> headers = result.getHeaders();
                    // Reads four values from the response headers; a header missing from the map
                    // yields a null field.
                    if (headers != null) {
                        return new NotificationAuthResult.Builder()
                                .userId(headers.get("userId"))
                                .serviceToken(headers.get("serviceToken"))
                                .passportSecurityPh(headers.get("passportsecurity_ph"))
                                .passportSecuritySlh(headers.get("passportsecurity_slh"))
                                .build();
                    }
                }
            } catch (RuntimeException e) {
                throwOnNewThread(e);
                AccountLog.d(TAG, "runtime exception", e);
            } catch (IOException e) {
                AccountLog.d(TAG, "network error", e);
            } catch (AccessDeniedException e) {
                AccountLog.d(TAG, "access denied", e);
            } catch (AuthenticationFailureException e) {
                AccountLog.d(TAG, "auth error", e);
            }
            // Null means no response, no headers, or one of the caught failures.
            return null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind hands out the binder, so later binder calls find the
        // application context already set.
        XMPassportSettings.ensureApplicationContext(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // rethrow on a separate thread so the process crashes while the binder call still returns
    private void throwOnNewThread(final RuntimeException e) {
        new Thread() {
            @Override
            public void run() {
                throw e;
            }
        }.start();
    }

    /**
     * Maps checked exceptions to result codes by instanceof, and the first match wins. IOException
     * gives 5, IllegalDeviceException 9, InvalidUserNameException 8 and AccessDeniedException 7.
     * AuthenticationFailureException and InvalidResponseException both give 6.
     */
    private int toErrorCode(Exception e) {
        int errorCode;
        if (e instanceof IOException) {
            errorCode = 5;
            AccountLog.d(TAG, "network error", e);
        } else if (e instanceof IllegalDeviceException) {
            errorCode = 9;
            AccountLog.d(TAG, "illegal deviceId", e);
        } else if (e instanceof InvalidUserNameException) {
            errorCode = 8;
            AccountLog.d(TAG, "invalid user name", e);
        } else if (e instanceof AccessDeniedException) {
            errorCode = 7;
            AccountLog.d(TAG, "access denied", e);
        } else if (e instanceof AuthenticationFailureException) {
            errorCode = 6;
            AccountLog.d(TAG, "auth error", e);
        } else if (e instanceof InvalidResponseException) {
            errorCode = 6;
            AccountLog.d(TAG, "invalid response", e);
        } else if (e instanceof SSLHandshakeException) {
            AccountLog.d(TAG, "system time or network error", e);
            errorCode = 10;
        } else {
            AccountLog.d(TAG, "this exception should not happen", e);
            // Any other type throws an IllegalStateException built from the exception's cause, not
            // the exception itself, and it propagates out of the calling binder method.
            throw new IllegalStateException(e.getCause());
        }
        return errorCode;
    }
}

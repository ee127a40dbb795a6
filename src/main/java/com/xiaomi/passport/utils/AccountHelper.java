/*
 * Passes sign-in, registration and config requests straight to XMPassport and lets its exceptions
 * reach the caller, then stores results on the device. Several sign-in variants share one call:
 * the notification-end and service-token methods both reduce to loginByPassToken, and the STS-URL
 * methods send the same request as the plain password and step-2 sign-ins. saveAccount writes the
 * account into MiAccountManager, keyed by user id. loginAfterRegister chains a password sign-in
 * and saveAccount on a background executor, so its failures only reach the log. downloadAppConfig
 * builds an entry for each configuration text the server returns for the device language.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PassTokenLoginParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.XMPassportUtil;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.AppConfigure;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * The passport screens' calls to the sign-in service, and the saving of a signed-in account in
 * MiAccountManager.
 */
public class AccountHelper {
    private static final String TAG = "AccountHelper";
    /**
     * Used both for the stored Account and in the auth-result Bundle, so the two agree on the
     * type.
     */
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    public static AccountInfo loginByPassword(String user, String password, String captchaCode, String captchaToken,
            String serviceId, boolean returnStsUrl) throws IOException, InvalidResponseException,
            InvalidCredentialException, InvalidUserNameException, NeedVerificationException, NeedCaptchaException,
            NeedNotificationException, IllegalDeviceException, AccessDeniedException, AuthenticationFailureException {
        return XMPassport.loginByPassword(user, password, captchaCode, captchaToken, serviceId);
    }

    public static AccountInfo loginByStep2(String user, String code, MetaLoginData step2Data, boolean trustDevice,
            String step2Token, String serviceId) throws IOException, InvalidResponseException,
            InvalidCredentialException, InvalidUserNameException, NeedVerificationException, NeedCaptchaException,
            NeedNotificationException, IllegalDeviceException, AccessDeniedException, AuthenticationFailureException {
        return XMPassport.loginByStep2(user, code, step2Data, trustDevice, step2Token, serviceId);
    }

    /** A password sign-in whose answer's STS URL the caller fetches the service token from. */
    public static AccountInfo getStsUrlByPassword(String user, String captchaKey, String serviceId, String password,
            String captchaCode) throws IOException, InvalidResponseException, InvalidCredentialException,
            InvalidUserNameException, NeedVerificationException, NeedCaptchaException, NeedNotificationException,
            IllegalDeviceException, AccessDeniedException, AuthenticationFailureException {
        // The argument order differs from XMPassport's: captchaKey is its captcha token and goes
        // after the captcha code.
        return XMPassport.loginByPassword(user, password, captchaCode, captchaKey, serviceId);
    }

    public static AccountInfo getStsUrlByStep2(String user, String code, MetaLoginData step2Data, boolean trustDevice,
            String step2Token, String serviceId) throws IOException, InvalidResponseException,
            InvalidCredentialException, InvalidUserNameException, NeedVerificationException, NeedCaptchaException,
            NeedNotificationException, IllegalDeviceException, AccessDeniedException, AuthenticationFailureException {
        return XMPassport.loginByStep2(user, code, step2Data, trustDevice, step2Token, serviceId);
    }

    public static AccountInfo loginByPassToken(String userId, String passToken, String serviceId)
            throws IOException, InvalidResponseException, InvalidCredentialException, InvalidUserNameException,
            NeedVerificationException, NeedCaptchaException, NeedNotificationException, IllegalDeviceException,
            AccessDeniedException, AuthenticationFailureException {
        return XMPassport.loginByPassToken(userId, passToken, serviceId);
    }

    public static AccountInfo loginByNotificationEnd(String userId, String passToken, String serviceId)
            throws IOException, InvalidResponseException, InvalidCredentialException, InvalidUserNameException,
            NeedVerificationException, NeedCaptchaException, NeedNotificationException, IllegalDeviceException,
            AccessDeniedException, AuthenticationFailureException {
        // The same request as loginByPassToken, with the user id first and then the pass token.
        return loginByPassToken(userId, passToken, serviceId);
    }

    public static AccountInfo getServiceTokenByPassToken(Context context, PassTokenLoginParams params)
            throws IOException, InvalidResponseException, InvalidCredentialException, InvalidUserNameException,
            NeedVerificationException, NeedCaptchaException, NeedNotificationException, IllegalDeviceException,
            AccessDeniedException, AuthenticationFailureException {
        // Makes the pass-token sign-in from the three fields of params.
        return loginByPassToken(params.userId, params.passToken, params.serviceId);
    }

    /** Adds the account with its pass token as password, or renews the pass token of the one there. */
    public static void saveAccount(Context context, AccountInfo accountInfo) {
        MiAccountManager am = MiAccountManager.getInstance(context);
        // The account name is the user id, so there is at most one stored account per user id
        // under this type.
        Account account = new Account(accountInfo.getUserId(), ACCOUNT_TYPE);
        // addAccountExplicitly returns false when it adds nothing, for example when the account is
        // already there. Then only the stored password is replaced by the new pass token, so a
        // second sign-in of the same user keeps the account and renews its token.
        if (!am.addAccountExplicitly(account, accountInfo.getPassToken(), null)) {
            am.setPassword(account, accountInfo.getPassToken());
        }
    }

    public static Account getXiaomiAccount(Context context) {
        return MiAccountManager.getInstance(context).getXiaomiAccount();
    }

    /** What the account manager's caller reads: the account and its auth token. */
    public static Bundle buildAuthResult(int result, String userId, String authToken) {
        Bundle bundle = new Bundle();
        // Name, type and token are added only for RESULT_OK. RESULT_CANCELED, for example, gives a
        // Bundle holding just the boolean result false.
        if (result == Activity.RESULT_OK) {
            bundle.putString(android.accounts.AccountManager.KEY_ACCOUNT_NAME, userId);
            bundle.putString(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
            bundle.putString(android.accounts.AccountManager.KEY_AUTHTOKEN, authToken);
        }
        bundle.putBoolean(android.accounts.AccountManager.KEY_BOOLEAN_RESULT, result == Activity.RESULT_OK);
        return bundle;
    }

    public static void downloadAppConfig() throws Exception {
        // The locale string is computed once and used both for the request and to tag each built
        // entry.
        String locale = XMPassportUtil.getLocaleString(Locale.getDefault());
        Map<String, String> texts = XMPassport.getAppConfig(locale);
        // Loops over the known ids, not the server's keys, so unknown keys are ignored and an
        // empty map builds nothing. Each match is built with display set to true.
        for (AppConfigure.ConfigureId id : AppConfigure.ConfigureId.values()) {
            if (texts.containsKey(id.value)) {
                new AppConfigure.Builder(id).setText(texts.get(id.value)).setDisplay(true).setLocale(locale).build();
            }
        }
    }

    public static void sendPhoneRegVerifyCode(String phone, String captchaCode, String captchaKey)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            NeedCaptchaException, IllegalDeviceException, SendVerifyCodeExceedLimitException {
        XMPassport.sendPhoneRegVerifyCode(phone, captchaCode, captchaKey);
    }

    public static RegisterUserInfo queryRegisterUserInfo(String phone, String verifyCode, String ticket)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            InvalidPhoneOrTicketException, IllegalDeviceException, UserRestrictedException {
        return XMPassport.queryPhoneUserInfo(phone, verifyCode, ticket);
    }

    public static void saveUserToken(Activity activity, String userId, String userToken) {
        // Tokens are stored in one preferences file keyed by user id, so a later token for the
        // same id replaces the earlier one.
        new SharedPreferencesUtil(activity, "passport_user_token").putString(userId, userToken);
    }

    public static void registerByPhone(String phone, String password, String ticketToken, String region)
            throws IOException, InvalidResponseException, InvalidParameterException, AccessDeniedException,
            AuthenticationFailureException, TokenExpiredException {
        XMPassport.regByPhone(phone, password, ticketToken, region);
    }

    /** Signs the new account in and saves it, in the background. */
    public static void loginAfterRegister(Activity activity, final String account, final String password,
            String packageName) {
        // Captures the application context, so the background task does not hold the Activity.
        final Context context = activity.getApplicationContext();
        XiaomiPassportExecutor.getSingleton().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Signs in with the service id "passportapi" and no captcha. A captcha or
                    // step-2 demand arrives as an exception, is only logged, and no account is
                    // saved.
                    saveAccount(context, loginByPassword(account, password, null, null, "passportapi", false));
                } catch (Exception e) {
                    Log.w(TAG, "login after register failed", e);
                }
            }
        });
    }

    public static void updateAccountPassword(Activity activity, String userId, String password, String packageName) {
        // A password change reuses the post-register flow: a fresh sign-in with the new password,
        // then a save that renews the stored pass token.
        loginAfterRegister(activity, userId, password, packageName);
    }
}

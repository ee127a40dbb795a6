/*
 * Holds the outcome of one login attempt in immutable form: login tasks build it and the login
 * screen reads it. The shorter constructors chain into the nine-argument one and fill every field
 * they do not take with null, so a caller supplies only what its error case needs.
 * LoginBaseFragment.onLoginResult checks the account first. It reads the error code and the
 * follow-up fields only when the account is null.
 */
package com.xiaomi.passport.data;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;

/**
 * The outcome of one login attempt: the account, or an error code (-1 none, 1 wrong password, 2 network,
 * 3 server, 4 access denied, 5 captcha needed, 6 step 2 needed, 7 unknown user, 8 notification needed,
 * 9 illegal device, 10 SSL) with what the next step needs.
 */
public class LoginResult {
    private final AccountInfo accountInfo;
    private final int errorCode;
    private final String serviceId;
    private final String userName;
    private final String captchaUrl;
    private final MetaLoginData step2Data;
    private final String step2Token;
    private final String notificationUrl;

    public LoginResult(AccountInfo accountInfo, int errorCode) {
        this(accountInfo, errorCode, null, null, null);
    }

    /**
     * The fifth argument is accepted and passed down the chain, but no field keeps it.
     */
    public LoginResult(AccountInfo accountInfo, int errorCode, String serviceId, String userName, Object unused) {
        this(accountInfo, errorCode, serviceId, userName, unused, null, null, null);
    }

    /**
     * captchaUrl goes with error 5 and may come with error 1. step2Data and step2Token go with
     * error 6.
     */
    public LoginResult(AccountInfo accountInfo, int errorCode, String serviceId, String userName, Object unused,
                       String captchaUrl, MetaLoginData step2Data, String step2Token) {
        this(accountInfo, errorCode, serviceId, userName, unused, captchaUrl, step2Data, step2Token, null);
    }

    /**
     * notificationUrl goes with error 8 and is the page that the notification screen opens.
     */
    public LoginResult(AccountInfo accountInfo, int errorCode, String serviceId, String userName, Object unused,
                       String captchaUrl, MetaLoginData step2Data, String step2Token, String notificationUrl) {
        this.accountInfo = accountInfo;
        this.errorCode = errorCode;
        this.serviceId = serviceId;
        this.userName = userName;
        this.captchaUrl = captchaUrl;
        this.step2Data = step2Data;
        this.step2Token = step2Token;
        this.notificationUrl = notificationUrl;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    /**
     * For error 6, LoginBaseFragment reads this object's sign, qs and callback directly. A result
     * with that code therefore needs this field set.
     */
    public MetaLoginData getStep2Data() {
        return step2Data;
    }

    public String getStep2Token() {
        return step2Token;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }
}

// Stand-in for the account SDK's InvalidCredentialException: a wrong password or pass token.
package com.xiaomi.accountsdk.account.exception;

public class InvalidCredentialException extends Exception {
    private final String captchaUrl;

    public InvalidCredentialException(String message, String captchaUrl) {
        super(message);
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public String getCredentialInfo() {
        return getMessage();
    }
}

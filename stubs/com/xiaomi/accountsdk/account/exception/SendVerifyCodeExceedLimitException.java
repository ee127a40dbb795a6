// Stand-in for the account SDK's SendVerifyCodeExceedLimitException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class SendVerifyCodeExceedLimitException extends Exception {
    public SendVerifyCodeExceedLimitException(String message) {
        super(message);
    }
}

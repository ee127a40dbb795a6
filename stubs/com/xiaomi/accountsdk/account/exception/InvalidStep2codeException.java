// Stand-in for the account SDK's InvalidStep2codeException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class InvalidStep2codeException extends Exception {
    public InvalidStep2codeException(String message) {
        super(message);
    }
}

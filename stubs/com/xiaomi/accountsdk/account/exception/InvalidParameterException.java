// Stand-in for the account SDK's InvalidParameterException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}

// Stand-in for the account SDK's InvalidUserNameException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class InvalidUserNameException extends Exception {
    public InvalidUserNameException(String message) {
        super(message);
    }
}

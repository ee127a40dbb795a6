// Stand-in for the account SDK's TokenExpiredException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class TokenExpiredException extends Exception {
    public TokenExpiredException(String message) {
        super(message);
    }
}

// Stand-in for the account SDK's AuthenticationFailureException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String message) {
        super(message);
    }
}

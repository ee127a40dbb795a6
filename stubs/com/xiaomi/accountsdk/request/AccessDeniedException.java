// Stand-in for the account SDK's AccessDeniedException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.request;

public class AccessDeniedException extends Exception {
    public AccessDeniedException(String message) {
        super(message);
    }
}

// Stand-in for the account SDK's UserRestrictedException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class UserRestrictedException extends Exception {
    public UserRestrictedException(String message) {
        super(message);
    }
}

// Stand-in for the account SDK's InvalidResponseException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.request;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}

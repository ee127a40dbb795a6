// Stand-in for the account SDK's IllegalDeviceException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String message) {
        super(message);
    }
}

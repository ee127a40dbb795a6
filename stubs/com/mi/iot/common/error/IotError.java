// Stand-in for the spec device SDK's error.
package com.mi.iot.common.error;

public class IotError {

    private final int mCode;
    private final String mMessage;

    public IotError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}

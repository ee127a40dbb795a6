package com.xiaomi.smarthome.frame;

/**
 * Result codes of the cloud API; any code that is not listed maps to INVALID.
 */
public enum ErrorCode {
    SUCCESS(0),
    INVALID(-1);

    private final int mCode;

    ErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public static ErrorCode valueof(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.mCode == code) {
                return errorCode;
            }
        }
        return INVALID;
    }
}

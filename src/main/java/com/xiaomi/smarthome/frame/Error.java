package com.xiaomi.smarthome.frame;

/**
 * An error code with its detail text, and optionally the raw extra message of the reply.
 */
public class Error {
    private final int mCode;
    private final String mDetail;
    private final String mExtra;

    public Error(int code, String detail) {
        this(code, detail, null);
    }

    public Error(int code, String detail, String extra) {
        mCode = code;
        mDetail = detail;
        mExtra = extra;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "Error{code=" + mCode + ", detail=" + mDetail + "}";
    }
}

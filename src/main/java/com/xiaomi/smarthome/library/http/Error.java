/*
 * Holds an error code and its detail text, both fixed at construction and read through getters.
 */
package com.xiaomi.smarthome.library.http;

public class Error {
    private final int mCode;
    private final String mDetail;

    public Error(int code, String detail) {
        mCode = code;
        mDetail = detail;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }
}

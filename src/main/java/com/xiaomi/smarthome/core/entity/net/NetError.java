/*
 * Error of a network call: a numeric code, a detail text and an optional extra message.
 */
package com.xiaomi.smarthome.core.entity.net;

public class NetError {
    private final int mCode;
    private final String mDetail;
    /**
     * Set only by the three-argument constructor; SmartHomeOpenApi puts the body of a non-2xx
     * reply here, and otherwise it stays null.
     */
    private String mExtraMsg;

    public NetError(int code, String detail) {
        mCode = code;
        mDetail = detail;
    }

    public NetError(int code, String detail, String extraMsg) {
        this(code, detail);
        mExtraMsg = extraMsg;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getmExtraMsg() {
        return mExtraMsg;
    }

    @Override
    public String toString() {
        // Leaves out the extra message, so a logged error does not carry a reply body.
        return "NetError{code=" + mCode + ", detail=" + mDetail + "}";
    }
}

/*
 * Addresses one spec property by device did, service iid and property iid, with a value set after
 * construction.
 */
package com.xiaomi.smarthome.device.api.spec.operation;

/**
 * One spec property of a device (did, siid, piid) with its value.
 */
public class PropertyParam {
    private final String mDid;
    private final int mSiid;
    private final int mPiid;
    /**
     * The only mutable field; it is null until setValue, which may replace it any number of times.
     */
    private Object mValue;

    public PropertyParam(String did, int siid, int piid) {
        mDid = did;
        mSiid = siid;
        mPiid = piid;
    }

    public String getDid() {
        return mDid;
    }

    public int getSiid() {
        return mSiid;
    }

    public int getPiid() {
        return mPiid;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }
}

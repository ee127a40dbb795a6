// Stand-in for the device SDK's device type (class and sub type).
package com.lanvirel.common.device;

public class DeviceType {

    private final String mClassType;
    private final String mSubType;

    public DeviceType(String classType, String subType) {
        mClassType = classType;
        mSubType = subType;
    }

    public String getClassType() {
        return mClassType;
    }

    public String getSubType() {
        return mSubType;
    }
}

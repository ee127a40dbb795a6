package com.xiaomi.smarthome.camera;

/**
 * The network a camera stream runs over, as reported in playback stats by its value.
 */
public enum MissNetworkType {
    UNKNOWN("unknown"),
    WIFI("wifi"),
    MOBILE_4G("4g");

    private final String mValue;

    MissNetworkType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}

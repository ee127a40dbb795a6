// Stand-in for the device SDK's developer app settings.
package com.lanvirel.common.config;

public class AppConfiguration {

    private long mAppId;
    private String mAppKey;

    public void setAppId(long appId) {
        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public long getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }
}

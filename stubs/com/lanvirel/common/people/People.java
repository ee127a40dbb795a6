// Stand-in for the device SDK's signed-in account holder.
package com.lanvirel.common.people;

public class People {

    private final String mAccessToken;
    private final String mUserId;
    private final String mServiceSecurity;
    private final long mTimeDiff;

    People(String accessToken, String userId, String serviceSecurity, long timeDiff) {
        mAccessToken = accessToken;
        mUserId = userId;
        mServiceSecurity = serviceSecurity;
        mTimeDiff = timeDiff;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getServiceSecurity() {
        return mServiceSecurity;
    }

    public long getTimeDiff() {
        return mTimeDiff;
    }
}

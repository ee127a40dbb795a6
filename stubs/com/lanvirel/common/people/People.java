// Stand-in for the device SDK's signed-in account holder.
package com.lanvirel.common.people;

import android.os.Parcel;
import android.os.Parcelable;

public class People implements Parcelable {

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeString(mUserId);
        dest.writeString(mServiceSecurity);
        dest.writeLong(mTimeDiff);
    }

    public static final Creator<People> CREATOR = new Creator<People>() {
        @Override
        public People createFromParcel(Parcel in) {
            return new People(in.readString(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };
}

/*
 * Holds a user's id, name, access token, service token and expiry time as a mutable value object,
 * and implements Parcelable so an Account can be written to and rebuilt from an Android Parcel.
 */
package com.mi.iot.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable {

    /**
     * The Parcelable framework rebuilds Accounts through CREATOR, which delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
    private String mUserId;
    private String mName;
    private String mAccessToken;
    private String mServiceToken;
    /**
     * Zero until set; volatile so a write from one thread is seen by readers on other threads.
     */
    private volatile long mExpireTime = 0L;

    public Account() {
    }

    public String getAccessToken() {
        return this.mAccessToken;
    }

    public long getExpireTime() {
        return this.mExpireTime;
    }

    public String getName() {
        return this.mName;
    }

    public String getServiceToken() {
        return this.mServiceToken;
    }

    public String getUserId() {
        return this.mUserId;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setServiceToken(String serviceToken) {
        this.mServiceToken = serviceToken;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String toString() {
        return "Account{mUserId='" + this.mUserId + '\'' + ", mName='" + this.mName + '\''
                + ", mAccessToken='" + this.mAccessToken + '\'' + ", mServiceToken='" + this.mServiceToken
                + '\'' + ", mExpireTime=" + this.mExpireTime + '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUserId);
        dest.writeString(this.mName);
        dest.writeString(this.mAccessToken);
        dest.writeString(this.mServiceToken);
        dest.writeLong(this.mExpireTime);
    }

    /**
     * Reads the four strings and then the long in exactly the order writeToParcel wrote them;
     * Parcel reads are positional, so reordering either side shifts every field.
     */
    protected Account(Parcel in) {
        this.mUserId = in.readString();
        this.mName = in.readString();
        this.mAccessToken = in.readString();
        this.mServiceToken = in.readString();
        this.mExpireTime = in.readLong();
    }
}

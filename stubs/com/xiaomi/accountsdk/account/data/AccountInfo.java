// Stand-in for the account SDK's AccountInfo: what the sign-in service returns for a signed-in account.
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    public final String userId;
    public final String passToken;
    public final String serviceToken;
    public final String security;
    public final String stsUrl;

    public AccountInfo(String userId, String passToken, String serviceToken, String security, String stsUrl) {
        this.userId = userId;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.security = security;
        this.stsUrl = stsUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public String getStsUrl() {
        return stsUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(serviceToken);
        dest.writeString(security);
        dest.writeString(stsUrl);
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}

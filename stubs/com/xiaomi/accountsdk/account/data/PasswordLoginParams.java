// Stand-in for the account SDK's PasswordLoginParams: a password sign-in request.
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PasswordLoginParams implements Parcelable {
    public final String userId;
    public final String password;
    public final String captchaCode;
    public final String captchaToken;
    public final String serviceId;

    public PasswordLoginParams(String userId, String password, String captchaCode, String captchaToken, String serviceId) {
        this.userId = userId;
        this.password = password;
        this.captchaCode = captchaCode;
        this.captchaToken = captchaToken;
        this.serviceId = serviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(password);
        dest.writeString(captchaCode);
        dest.writeString(captchaToken);
        dest.writeString(serviceId);
    }

    public static final Creator<PasswordLoginParams> CREATOR = new Creator<PasswordLoginParams>() {
        @Override
        public PasswordLoginParams createFromParcel(Parcel in) {
            return new PasswordLoginParams(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PasswordLoginParams[] newArray(int size) {
            return new PasswordLoginParams[size];
        }
    };
}

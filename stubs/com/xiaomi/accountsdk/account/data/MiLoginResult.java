// Stand-in for the account SDK's MiLoginResult: one sign-in answer carried over the login service's binder.
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MiLoginResult implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final AccountInfo accountInfo;
    public final int resultCode;
    public final String captchaUrl;
    public final MetaLoginData step2Data;
    public final String step2Token;
    public final String notificationUrl;
    public final String credentialInfo;

    private MiLoginResult(Builder b) {
        userId = b.userId;
        serviceId = b.serviceId;
        accountInfo = b.accountInfo;
        resultCode = b.resultCode;
        captchaUrl = b.captchaUrl;
        step2Data = b.step2Data;
        step2Token = b.step2Token;
        notificationUrl = b.notificationUrl;
        credentialInfo = b.credentialInfo;
    }

    public static class Builder {
        private final String userId;
        private final String serviceId;
        private AccountInfo accountInfo;
        private int resultCode;
        private String captchaUrl;
        private MetaLoginData step2Data;
        private String step2Token;
        private String notificationUrl;
        private String credentialInfo;

        public Builder(String userId, String serviceId) {
            this.userId = userId;
            this.serviceId = serviceId;
        }

        public Builder accountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder captchaUrl(String captchaUrl) {
            this.captchaUrl = captchaUrl;
            return this;
        }

        public Builder step2Data(MetaLoginData step2Data) {
            this.step2Data = step2Data;
            return this;
        }

        public Builder step2Token(String step2Token) {
            this.step2Token = step2Token;
            return this;
        }

        public Builder notificationUrl(String notificationUrl) {
            this.notificationUrl = notificationUrl;
            return this;
        }

        public Builder credentialInfo(String credentialInfo) {
            this.credentialInfo = credentialInfo;
            return this;
        }

        public MiLoginResult build() {
            return new MiLoginResult(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(serviceId);
        dest.writeParcelable(accountInfo, flags);
        dest.writeInt(resultCode);
        dest.writeString(captchaUrl);
        dest.writeParcelable(step2Data, flags);
        dest.writeString(step2Token);
        dest.writeString(notificationUrl);
        dest.writeString(credentialInfo);
    }

    public static final Creator<MiLoginResult> CREATOR = new Creator<MiLoginResult>() {
        @Override
        public MiLoginResult createFromParcel(Parcel in) {
            Builder b = new Builder(in.readString(), in.readString());
            b.accountInfo((AccountInfo) in.readParcelable(AccountInfo.class.getClassLoader()));
            b.resultCode(in.readInt());
            b.captchaUrl(in.readString());
            b.step2Data((MetaLoginData) in.readParcelable(MetaLoginData.class.getClassLoader()));
            b.step2Token(in.readString());
            b.notificationUrl(in.readString());
            b.credentialInfo(in.readString());
            return b.build();
        }

        @Override
        public MiLoginResult[] newArray(int size) {
            return new MiLoginResult[size];
        }
    };
}

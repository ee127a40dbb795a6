// Stand-in for the account SDK's NotificationAuthResult: what an auth-code exchange gives back.
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationAuthResult implements Parcelable {
    public final String userId;
    public final String serviceToken;
    public final String passportSecurityPh;
    public final String passportSecuritySlh;

    private NotificationAuthResult(String userId, String serviceToken, String ph, String slh) {
        this.userId = userId;
        this.serviceToken = serviceToken;
        this.passportSecurityPh = ph;
        this.passportSecuritySlh = slh;
    }

    public static class Builder {
        private String userId;
        private String serviceToken;
        private String ph;
        private String slh;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder serviceToken(String serviceToken) {
            this.serviceToken = serviceToken;
            return this;
        }

        public Builder passportSecurityPh(String ph) {
            this.ph = ph;
            return this;
        }

        public Builder passportSecuritySlh(String slh) {
            this.slh = slh;
            return this;
        }

        public NotificationAuthResult build() {
            return new NotificationAuthResult(userId, serviceToken, ph, slh);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(serviceToken);
        dest.writeString(passportSecurityPh);
        dest.writeString(passportSecuritySlh);
    }

    public static final Creator<NotificationAuthResult> CREATOR = new Creator<NotificationAuthResult>() {
        @Override
        public NotificationAuthResult createFromParcel(Parcel in) {
            return new NotificationAuthResult(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public NotificationAuthResult[] newArray(int size) {
            return new NotificationAuthResult[size];
        }
    };
}

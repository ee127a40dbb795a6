// Stand-in for the account SDK's NotificationLoginEndParams: a pass-token sign-in after the web page.
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationLoginEndParams implements Parcelable {
    public final String userId;
    public final String passToken;
    public final String serviceId;

    private NotificationLoginEndParams(String userId, String passToken, String serviceId) {
        this.userId = userId;
        this.passToken = passToken;
        this.serviceId = serviceId;
    }

    public static class Builder {
        private String userId;
        private String passToken;
        private String serviceId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPassToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public NotificationLoginEndParams build() {
            return new NotificationLoginEndParams(userId, passToken, serviceId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(serviceId);
    }

    public static final Creator<NotificationLoginEndParams> CREATOR = new Creator<NotificationLoginEndParams>() {
        @Override
        public NotificationLoginEndParams createFromParcel(Parcel in) {
            return new NotificationLoginEndParams(in.readString(), in.readString(), in.readString());
        }

        @Override
        public NotificationLoginEndParams[] newArray(int size) {
            return new NotificationLoginEndParams[size];
        }
    };
}

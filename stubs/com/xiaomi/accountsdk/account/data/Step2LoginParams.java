// Stand-in for the account SDK's Step2LoginParams: the step-2 code sign-in request.
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Step2LoginParams implements Parcelable {
    public final String userId;
    public final String code;
    public final MetaLoginData step2Data;
    public final boolean trustDevice;
    public final String step2Token;
    public final String serviceId;

    private Step2LoginParams(String userId, String code, MetaLoginData step2Data, boolean trustDevice,
                             String step2Token, String serviceId) {
        this.userId = userId;
        this.code = code;
        this.step2Data = step2Data;
        this.trustDevice = trustDevice;
        this.step2Token = step2Token;
        this.serviceId = serviceId;
    }

    public static class Builder {
        private String userId;
        private String code;
        private MetaLoginData step2Data;
        private boolean trustDevice;
        private String step2Token;
        private String serviceId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setStep2Data(MetaLoginData step2Data) {
            this.step2Data = step2Data;
            return this;
        }

        public Builder setTrustDevice(boolean trustDevice) {
            this.trustDevice = trustDevice;
            return this;
        }

        public Builder setStep2Token(String step2Token) {
            this.step2Token = step2Token;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Step2LoginParams build() {
            return new Step2LoginParams(userId, code, step2Data, trustDevice, step2Token, serviceId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(code);
        dest.writeParcelable(step2Data, flags);
        dest.writeInt(trustDevice ? 1 : 0);
        dest.writeString(step2Token);
        dest.writeString(serviceId);
    }

    public static final Creator<Step2LoginParams> CREATOR = new Creator<Step2LoginParams>() {
        @Override
        public Step2LoginParams createFromParcel(Parcel in) {
            return new Step2LoginParams(in.readString(), in.readString(),
                    (MetaLoginData) in.readParcelable(MetaLoginData.class.getClassLoader()),
                    in.readInt() != 0, in.readString(), in.readString());
        }

        @Override
        public Step2LoginParams[] newArray(int size) {
            return new Step2LoginParams[size];
        }
    };
}

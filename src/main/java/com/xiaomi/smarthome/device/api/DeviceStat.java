/*
 * A plain device record passed by Parcel, with its fields written and read in one fixed order.
 */
package com.xiaomi.smarthome.device.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device as plugins and the camera code see it; handed to the PiP service in a bundle.
 */
public class DeviceStat implements Parcelable {
    public String did;
    public String model;
    public String name;
    public String token;
    /**
     * Separate from Device.fwVersion; newDeviceStat leaves it unset.
     */
    public String version;
    public boolean isOnline;
    public int isSetPinCode;

    public DeviceStat() {
    }

    /**
     * Reads five strings, then isOnline as an int, then isSetPinCode; any change here must be
     * mirrored in writeToParcel.
     */
    protected DeviceStat(Parcel in) {
        did = in.readString();
        model = in.readString();
        name = in.readString();
        token = in.readString();
        version = in.readString();
        isOnline = in.readInt() != 0;
        isSetPinCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(token);
        dest.writeString(version);
        // true is written as 1 and read back with != 0.
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(isSetPinCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances on the receiving side, e.g. from a Bundle.
     */
    public static final Creator<DeviceStat> CREATOR = new Creator<DeviceStat>() {
        @Override
        public DeviceStat createFromParcel(Parcel in) {
            return new DeviceStat(in);
        }

        @Override
        public DeviceStat[] newArray(int size) {
            return new DeviceStat[size];
        }
    };
}

/*
 * Holds one device as the cloud lists it and moves it across components as a Parcelable. The
 * Parcel constructor and writeToParcel use the same field order, with isOnline stored as an int, 1
 * or 0. isShared is the one member that reaches outside the object: it asks the device manager
 * about this did.
 */
package com.xiaomi.smarthome.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.core.SmartHomeClient;

/**
 * A device of the account as the cloud lists it.
 */
public class Device implements Parcelable {
    public String did;
    public String model;
    public String name;
    public String token;
    public String specUrn;
    public String fwVersion;
    public boolean isOnline;
    /** Non-zero when the device (a camera) is protected by a PIN. */
    public int isSetPinCode;

    public Device() {
    }

    /**
     * Field order has to match writeToParcel exactly: six strings, then isOnline, then
     * isSetPinCode.
     */
    protected Device(Parcel in) {
        did = in.readString();
        model = in.readString();
        name = in.readString();
        token = in.readString();
        specUrn = in.readString();
        fwVersion = in.readString();
        // Booleans travel as ints; any non-zero value reads back as true.
        isOnline = in.readInt() != 0;
        isSetPinCode = in.readInt();
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public int getIsSetPinCode() {
        return isSetPinCode;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getSpecUrn() {
        return specUrn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /** Whether another account shares this device with the user (its home is not the user's). */
    public boolean isShared() {
        // Asks the device manager on each call instead of storing a flag, so the answer follows
        // the manager's current state.
        return SmartHomeClient.getDeviceManager().isSharedDevice(did);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(token);
        dest.writeString(specUrn);
        dest.writeString(fwVersion);
        // Written as 1 or 0, to match the != 0 test on read.
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(isSetPinCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a Device from a Parcel, e.g. one passed in an Intent or Bundle.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}

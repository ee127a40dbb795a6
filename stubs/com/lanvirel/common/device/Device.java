// Stand-in for the device SDK's device description; parcels as its id and is looked up again.
package com.lanvirel.common.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.api.MiotManager;

import java.util.ArrayList;
import java.util.List;

public class Device implements Parcelable {

    private final String mDeviceId;
    private final String mName;
    private final String mModel;
    private final String mAddress;
    private final boolean mOnline;
    private final DeviceType mType;
    private final List<Service> mServices = new ArrayList<>();

    public Device(String deviceId, String name, String model, String address, boolean online, DeviceType type) {
        mDeviceId = deviceId;
        mName = name;
        mModel = model;
        mAddress = address;
        mOnline = online;
        mType = type;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getName() {
        return mName;
    }

    public String getModel() {
        return mModel;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public DeviceType getType() {
        return mType;
    }

    public List<Service> getServices() {
        return mServices;
    }

    public Service getService(String type) {
        for (Service service : mServices) {
            if (service.getType().equals(type)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            // Unparcelling returns the very object the DeviceManager holds, or null for an id it
            // has not loaded, whereas a Parcelable normally builds a new object from the fields
            // written to the parcel.
            return MiotManager.getDeviceManager().findDevice(in.readString());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}

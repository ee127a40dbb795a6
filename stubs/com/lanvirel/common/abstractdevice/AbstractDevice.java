// Stand-in for the device SDK's device wrapper base: reads everything from its Device.
package com.lanvirel.common.abstractdevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.common.device.Device;

public class AbstractDevice implements Parcelable {

    private Device mDevice;

    public AbstractDevice() {
    }

    public AbstractDevice(Device device) {
        mDevice = device;
    }

    protected void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    public String getDeviceId() {
        return mDevice.getDeviceId();
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getDeviceModel() {
        return mDevice.getModel();
    }

    public boolean isOnline() {
        return mDevice.isOnline();
    }

    public boolean isConnectionEstablished() {
        return mDevice.isOnline();
    }

    public void readFromParcel(Parcel in) {
        mDevice = in.readParcelable(Device.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
    }

    public static final Creator<AbstractDevice> CREATOR = new Creator<AbstractDevice>() {
        @Override
        public AbstractDevice createFromParcel(Parcel in) {
            AbstractDevice device = new AbstractDevice();
            device.readFromParcel(in);
            return device;
        }

        @Override
        public AbstractDevice[] newArray(int size) {
            return new AbstractDevice[size];
        }
    };
}

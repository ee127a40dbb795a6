/*
 * Typed wrapper for a walking pad. create accepts a generic Device only when its type strings
 * match and it exposes the walking-pad service URN. It then hands that service to
 * mWalkingpadService and stores the device in the base class. Parcelling writes only the wrapped
 * Device, and reading it back runs the same init. So a restored instance is rebuilt from the
 * device's own services rather than from copied state.
 */
package com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Device;
import com.lanvirel.common.device.Service;

public class KsmbWalkingpad extends AbstractDevice {
    private static final String TAG = "KsmbWalkingpad";
    private static final String DEVICE_TYPE = "KsmbWalkingpad";
    public static final String SERVICE_WalkingpadService = "urn:schemas-mi-com:service:Walkingpad:Service:1";
    /**
     * Created together with the instance, before init runs, so the field is never null. It only
     * gets a service when init succeeds.
     */
    public WalkingpadService mWalkingpadService = new WalkingpadService(this);

    private KsmbWalkingpad() {

    }

    public static final Parcelable.Creator<KsmbWalkingpad> CREATOR = new Parcelable.Creator<KsmbWalkingpad>() {
        @Override
        public KsmbWalkingpad createFromParcel(Parcel in) {
            return new KsmbWalkingpad(in);
        }

        @Override
        public KsmbWalkingpad[] newArray(int size) {
            return new KsmbWalkingpad[size];
        }
    };

    private KsmbWalkingpad(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The class type and sub type are joined with no separator, so together they must spell
     * DEVICE_TYPE exactly. Anything else, or a device without the service, returns null.
     */
    public static synchronized KsmbWalkingpad create(Device device) {
        Log.d(TAG, "create");
        if ((device.getType().getClassType() + device.getType().getSubType()).equals(DEVICE_TYPE)) {
            KsmbWalkingpad d_ = new KsmbWalkingpad();
            if (d_.init(device)) {
                return d_;
            }
        }
        return null;
    }

    private boolean init(Device device) {
        if (device != null) {
            Service mWalkingpadService_ = device.getService(SERVICE_WalkingpadService);
            if (mWalkingpadService_ != null) {
                this.mWalkingpadService.setService(mWalkingpadService_);
                // The device is stored only after the service has been found, so a failed init
                // leaves the base class without a device.
                super.setDevice(device);
                return true;
            }
        }
        return false;
    }

    @Override
    public void readFromParcel(Parcel in) {
        Device device = in.readParcelable(Device.class.getClassLoader());
        // A failed init is only logged, so the unparcelled object still exists, but it has no
        // device and no bound service.
        if (!init(device)) {
            Log.d(TAG, "init from device failed!");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.getDevice(), flags);
    }
}

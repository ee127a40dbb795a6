/*
 * M1 Walkingpad delegate that, once an abstract device is present, calls reportStatus(false) for a
 * device that reports itself offline. It logs a static status field and the view tag before
 * running the base initialization, and updateInfo simply defers to the base.
 */
package com.xiaomi.smarthome.tv.device.delegate;

import android.util.Log;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

public class WalkingpadM1 extends BaseWalkingpad {

    private static final String TAG = "WalkingpadM1";
    private static String mLastM1Status;

    public WalkingpadM1(DeviceTabView view, Device device, AbstractDevice abstractDevice) {
        super(view, device, abstractDevice);
    }

    @Override
    protected void applyStatus() {
        // Nothing is applied until an abstract device has been supplied.
        if (mAbstractDevice == null) {
            return;
        }
        // Only a non-null device whose isOnline() is false leads to reportStatus(false); online
        // devices produce no call from this method.
        if (getDevice() != null && !getDevice().isOnline()) {
            reportStatus(false);
        }
    }

    @Override
    protected void init() {
        Log.e(TAG, "mLastM1Status: " + mLastM1Status);
        Log.e(TAG, "M1 tag: " + getView().getTag());
        super.init();
    }


    @Override
    public void updateInfo() {
        super.updateInfo();
    }
}

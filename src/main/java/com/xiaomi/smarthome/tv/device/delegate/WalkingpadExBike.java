/*
 * Walkingpad delegate variant that reports status only when the device is known to be offline. It
 * calls reportStatus(false) in that case. Initialization and updateInfo defer to the base class;
 * init adds one log line first.
 */
package com.xiaomi.smarthome.tv.device.delegate;

import android.util.Log;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

public class WalkingpadExBike extends BaseWalkingpad {

    private static final String TAG = "WalkingpadExBike";

    public WalkingpadExBike(DeviceTabView view, Device device, AbstractDevice abstractDevice) {
        super(view, device, abstractDevice);
    }

    @Override
    protected void applyStatus() {
        // With no abstract device the method returns at once, so the offline check below is never
        // reached.
        if (mAbstractDevice == null) {
            return;
        }
        // A null device is skipped rather than treated as offline, and an online device triggers
        // no report here; only the offline case produces a reportStatus(false) call.
        if (getDevice() != null && !getDevice().isOnline()) {
            reportStatus(false);
        }
    }

    @Override
    protected void init() {
        Log.e(TAG, "tag: " + getView().getTag());
        super.init();
    }


    @Override
    public void updateInfo() {
        super.updateInfo();
    }
}

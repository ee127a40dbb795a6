/*
 * Version-two Walkingpad delegate that calls reportStatus(false) when its device is offline and an
 * abstract device is present. It logs a static status value and the view tag before handing
 * initialization to the base class; updateInfo also defers to the base.
 */
package com.xiaomi.smarthome.tv.device.delegate;

import android.util.Log;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

public class Walkingpadv2 extends BaseWalkingpad {

    private static String mLastV2Status;

    public Walkingpadv2(DeviceTabView view, Device device, AbstractDevice abstractDevice) {
        super(view, device, abstractDevice);
    }

    @Override
    protected void applyStatus() {
        // Without an abstract device the status step is skipped entirely.
        if (mAbstractDevice == null) {
            return;
        }
        // Only the offline case is reported; a null or online device leaves status untouched.
        if (getDevice() != null && !getDevice().isOnline()) {
            reportStatus(false);
        }
    }

    @Override
    protected void init() {
        Log.e("jcj", "mLastV2Status: " + mLastV2Status);
        Log.e("jcj9", "v3 tag: " + getView().getTag());
        super.init();
    }

    @Override
    public void updateInfo() {
        super.updateInfo();
    }

}

/*
 * Walkingpad device-tab delegate that keeps its base class's behaviour, adding log output before
 * initialization and giving applyStatus an empty body.
 */
package com.xiaomi.smarthome.tv.device.delegate;

import android.util.Log;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

public class Walkingpad extends BaseWalkingpad {

    private static Boolean mLastV1Status;

    public Walkingpad(DeviceTabView view, Device device, AbstractDevice abstractDevice) {
        super(view, device, abstractDevice);
    }

    @Override
    protected void init() {
        // Logging runs before super.init(), so it shows the static field and the view tag as they
        // stand before base initialization.
        Log.e("jcj", "mLastV1Status: " + mLastV1Status);
        Log.e("jcj9", "v1 tag: " + getView().getTag());
        super.init();
    }


    @Override
    public void updateInfo() {
        super.updateInfo();
    }

    @Override
    protected void applyStatus() {

    }
}

package com.xiaomi.smarthome.tv.device.delegate;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

/**
 * A walking pad's home tile: the tile, its cloud device and the device SDK's handle. Each model
 * decides in applyStatus what state it reports to the tile.
 */
public abstract class BaseWalkingpad {

    private final DeviceTabView mView;
    private final Device mDevice;
    protected AbstractDevice mAbstractDevice;

    public BaseWalkingpad(DeviceTabView view, Device device, AbstractDevice abstractDevice) {
        mView = view;
        mDevice = device;
        mAbstractDevice = abstractDevice;
        init();
    }

    protected void init() {
        updateInfo();
    }

    public void updateInfo() {
        mView.showDevice();
        applyStatus();
    }

    protected abstract void applyStatus();

    /** Shows the pad's on/off state on the tile (activated while it runs). */
    protected void reportStatus(boolean on) {
        mView.setActivated(on);
    }

    public DeviceTabView getView() {
        return mView;
    }

    public Device getDevice() {
        return mDevice;
    }
}

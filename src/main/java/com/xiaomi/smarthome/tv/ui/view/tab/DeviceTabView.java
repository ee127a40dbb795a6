/*
 * A grid tile bound to one Device through setDevice, which also picks a fitness delegate by spec
 * URN. With a delegate, setDevice and updateInfo leave the tile's text to the delegate; without
 * one, both draw name and online state through showDevice. Focus scales the tile. Enter builds an
 * explicit intent by class name for the matching page, and every other key returns false so the
 * caller handles it.
 */
package com.xiaomi.smarthome.tv.ui.view.tab;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.device.delegate.BaseWalkingpad;
import com.xiaomi.smarthome.tv.device.delegate.Walkingpad;
import com.xiaomi.smarthome.tv.device.delegate.WalkingpadExBike;
import com.xiaomi.smarthome.tv.device.delegate.WalkingpadM1;
import com.xiaomi.smarthome.tv.device.delegate.WalkingpadM1V1;
import com.xiaomi.smarthome.tv.device.delegate.Walkingpadv2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A device tile of the room grid: name and state. Enter opens the device's page: the camera
 * player for a camera, the fitness page for a walking pad, treadmill or bike, else the spec page.
 */
public class DeviceTabView extends BaseTabView {
    /**
     * Null until setDevice is called; showDevice and onEnterPress both return early while it is
     * null.
     */
    private Device mDevice;
    /**
     * Null for any device whose URN matches none of the models in createWalkingpad; that null is
     * what routes refreshes to showDevice.
     */
    private BaseWalkingpad mWalkingpad;
    private TextView mName;
    private TextView mStatus;

    public DeviceTabView(Context context) {
        super(context);
    }

    public DeviceTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mName = findViewById(R.id.tv_device_name);
        mStatus = findViewById(R.id.device_status);
    }

    public void setDevice(Device device) {
        mDevice = device;
        // A walking pad's delegate shows the tile as it starts.
        mWalkingpad = createWalkingpad(device);
        if (mWalkingpad == null) {
            showDevice();
        }
    }

    /** A walking pad, treadmill or bike tile keeps the delegate of its model (by spec URN), as its page does. */
    private BaseWalkingpad createWalkingpad(Device device) {
        // A missing URN becomes "", so every contains test fails and no delegate is made.
        String urn = device.getSpecUrn() == null ? "" : device.getSpecUrn();
        // Built before the URN checks, so it is made even when no delegate results.
        AbstractDevice abstractDevice = IotHelper.translateAbstractDevice(device);
        // Substring tests run in order, and the colons stop, for example, ":ksmb-m1:" from
        // matching ":ksmb-m1v1:", which has its own branch.
        if (urn.contains(":ksmb-v1:")) {
            return new Walkingpad(this, device, abstractDevice);
        } else if (urn.contains(":ksmb-v3:")) {
            return new Walkingpadv2(this, device, abstractDevice);
        } else if (urn.contains(":ksmb-m1:")) {
            return new WalkingpadM1(this, device, abstractDevice);
        } else if (urn.contains(":ksmb-m1v1:") || urn.contains(":ksmb-m2:")) {
            return new WalkingpadM1V1(this, device, abstractDevice);
        } else if (urn.contains(":runmi-jscrm1:")) {
            return new WalkingpadExBike(this, device, abstractDevice);
        }
        return null;
    }

    /**
     * With a delegate, the delegate's updateInfo decides what the tile shows; otherwise the name
     * and state are redrawn here.
     */
    public void updateInfo() {
        if (mWalkingpad != null) {
            mWalkingpad.updateInfo();
        } else {
            showDevice();
        }
    }

    /** Name and online state; a walking pad's delegate adds its status. */
    public void showDevice() {
        if (mDevice == null) {
            return;
        }
        mName.setText(mDevice.getName());
        // Online state comes from the Device's isOnline field as it was when the device was set or
        // last refreshed.
        mStatus.setText(mDevice.isOnline ? R.string.device_tab_online : R.string.device_tab_offline);
    }

    /**
     * Scales to 108% when focused and back to 100% otherwise, over 150 ms. setSelected lets
     * selector drawables show the focused look.
     */
    public void onFocus(boolean focused) {
        setSelected(focused);
        animate().scaleX(focused ? 1.08f : 1f).scaleY(focused ? 1.08f : 1f).setDuration(150).start();
    }

    public void stopRefresh() {
        // Cancels a running focus animation, leaving the tile at whatever scale it had reached.
        animate().cancel();
    }

    @Override
    public boolean onEnterPress() {
        if (mDevice == null) {
            return false;
        }
        Context context = getContext();
        Intent intent = new Intent();
        // A missing URN becomes "" here too, so such a device falls through to the spec page
        // unless it is a supported camera.
        String urn = mDevice.getSpecUrn() == null ? "" : mDevice.getSpecUrn();
        // The camera check comes first, so a supported camera opens the player even if its URN
        // would also match a fitness type.
        if (PanelDeviceModelManager.getInstance().isSupportedDevice(DeviceStatUtil.newDeviceStat(mDevice))) {
            intent.setClassName(context, "com.xiaomi.cameragroup.player.YiCamerasPlayerActivity");
            // The player gets a one-device list under "deviceList" and "home" under "from".
            intent.putExtra("deviceList", new ArrayList<>(Collections.singletonList(mDevice)));
            intent.putExtra("from", "home");
        } else if (urn.contains(":walking-pad:") || urn.contains(":treadmill:") || urn.contains(":stationary-bicycle:")) {
            intent.setClassName(context, "com.xiaomi.smarthome.tv.ui.DeviceDetailActivity");
            intent.putExtra("device", mDevice);
        } else {
            // Other devices go to the spec page by did, model and name, not as the whole Device
            // object.
            intent.setClassName(context, "com.xiaomi.smarthome.tv.ui.DeviceDetailNewActivity");
            intent.putExtra("did", mDevice.getDid());
            intent.putExtra("model", mDevice.getModel());
            intent.putExtra("device_name", mDevice.getName());
        }
        context.startActivity(intent);
        // Returns true after starting the page so the caller does not handle Enter again.
        return true;
    }

    @Override
    public boolean onBackPress() {
        // Back and every key below return false, leaving navigation, Back, long press and Menu to
        // the parent.
        return false;
    }

    @Override
    public boolean onDPadUpPress() {
        return false;
    }

    @Override
    public boolean onDPadDownPress() {
        return false;
    }

    @Override
    public boolean onDPadLeftPress() {
        return false;
    }

    @Override
    public boolean onDPadRightPress() {
        return false;
    }

    @Override
    public boolean onEnterLongPress() {
        return false;
    }

    @Override
    public boolean onMenuPress() {
        return false;
    }
}

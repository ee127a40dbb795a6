/*
 * Hosts the full-screen detail view for one fitness device passed in the launching intent under
 * "device". onCreate maps the device's spec URN to one of five DeviceOperation2 view
 * implementations and keeps it in mDeviceOp. Later lifecycle callbacks forward pause, resume, stop
 * and destroy to it, and D-pad key events reach it as press and release handlers. Each resume
 * first checks login and cloud status, and redirects to login or a cloud authorization screen
 * instead of resuming the view.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.device.delegate2.DeviceOperation2;
import com.xiaomi.smarthome.tv.device.delegate2.WalkingPadDetailViewExBike;
import com.xiaomi.smarthome.tv.device.delegate2.WalkingPadM1DetailView;
import com.xiaomi.smarthome.tv.device.delegate2.WalkingPadM1V1DetailView;
import com.xiaomi.smarthome.tv.device.delegate2.WalkingPadV1DetailView;
import com.xiaomi.smarthome.tv.device.delegate2.WalkingPadV3DetailView;

public class DeviceDetailActivity extends TVCommonActivity {

    private static final String TAG = "DeviceDetailActivity";
    /**
     * Built in onCreate; stays null for an unknown URN or when translation to an abstract device
     * fails, so every use checks for null.
     */
    private DeviceOperation2 mDeviceOp;

    /**
     * False until the first onPause, so the first onResume after creation resumes without
     * refreshStatus and each later resume refreshes first.
     */
    boolean canRefresh = false;

    private void initWalkingPad(Device device, AbstractDevice abstractDevice) {
        mDeviceOp = new WalkingPadV1DetailView(this, device, abstractDevice);
    }

    private void initWalkingPadM1(Device device, AbstractDevice abstractDevice) {
        mDeviceOp = new WalkingPadM1DetailView(this, device, abstractDevice);
    }

    private void initWalkingPadBike(Device device, AbstractDevice abstractDevice) {
        mDeviceOp = new WalkingPadDetailViewExBike(this, device, abstractDevice);
    }
    /**
     * Chosen for both the ksmb-m1v1 and ksmb-m2 URNs (types 3 and 4).
     */
    private void initWalkingPadM1V1(Device device, AbstractDevice abstractDevice) {
        mDeviceOp = new WalkingPadM1V1DetailView(this, device, abstractDevice);
    }

    /**
     * Builds the V3 view, chosen for the ksmb-v3 URN (type 1).
     */
    private void initWalkingPadV2(Device device, AbstractDevice abstractDevice) {
        mDeviceOp = new WalkingPadV3DetailView(this, device, abstractDevice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the cloud authorization screen started from onResume; success finishes
        // this activity, any other result ends the process.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "Set account other success, Sync after auth.");
                finish();
            } else {
                System.exit(-1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device device = null;
        // Any exception while reading the parcelable is swallowed and leaves device null, which
        // the check below handles by finishing.
        try {
            device = getIntent().getParcelableExtra("device");
        } catch (Exception ignore) {

        }
        if (device == null || device.getSpecUrn() == null) {
            Log.d(TAG, "device is null!");
            finish();
            return;
        }
        int type;
        // Maps the spec URN to a type code; for example the ksmb-m2 treadmill URN yields 4, which
        // the next switch handles together with 3. Unknown URNs yield -1.
        switch (device.getSpecUrn()) {
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                type = 0;
                break;
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                type = 1;
                break;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                type = 2;
                break;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
                type = 3;
                break;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                type = 4;
                break;
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                type = 5;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                // If translation returns null, no view is built and the activity stays open with
                // mDeviceOp null.
                AbstractDevice abstractDevice = IotHelper.translateAbstractDevice(device);
                if (abstractDevice != null) {
                    initWalkingPad(device, abstractDevice);
                }
                break;
            case 1:
                abstractDevice = IotHelper.translateAbstractDevice(device);
                if (abstractDevice != null) {
                    initWalkingPadV2(device, abstractDevice);
                }
                break;
            case 2:
                abstractDevice = IotHelper.translateAbstractDevice(device);
                if (abstractDevice != null) {
                    initWalkingPadM1(device, abstractDevice);
                }
                break;
            case 4:
            case 3:
                abstractDevice = IotHelper.translateAbstractDevice(device);
                if (abstractDevice != null) {
                    initWalkingPadM1V1(device, abstractDevice);
                }
                break;
            case 5:
                abstractDevice = IotHelper.translateAbstractDevice(device);
                if (abstractDevice != null) {
                    initWalkingPadBike(device, abstractDevice);
                }
                break;
            // Unsupported URN: the activity finishes without a delegate.
            default:
                Log.d(TAG, "error type: %s" + device.getSpecUrn());
                finish();
                break;
        }
        // Stretches the window to fill the screen in both dimensions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the delegate and drops the reference so any later callback sees null.
        if (mDeviceOp != null) {
            mDeviceOp.destroy();
        }
        mDeviceOp = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arrow keys are consumed only when a delegate exists and its handler returns true;
        // otherwise false is returned without calling the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return mDeviceOp != null && mDeviceOp.onDPadLeftPress();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return mDeviceOp != null && mDeviceOp.onDPadRightPress();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return mDeviceOp != null && mDeviceOp.onDPadDownPress();
            case KeyEvent.KEYCODE_DPAD_UP:
                return mDeviceOp != null && mDeviceOp.onDPadUpPress();
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Tracking the down event lets the framework deliver onKeyLongPress for center and
                // Enter while they are held.
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses of center and Enter are consumed and do nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A short press of center or Enter is swallowed on release. When the up event carries
        // FLAG_LONG_PRESS, a left or right release is passed to the delegate's unpressed handler.
        // All other cases go to the default handling.
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return true;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mDeviceOp != null) {
                        mDeviceOp.onDPadRightUnpressed();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mDeviceOp != null) {
                        mDeviceOp.onDPadLeftUnpressed();
                    }
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.recordPageEnd(this, DeviceDetailActivity.class.getCanonicalName());
        // Marks that later resumes must refresh device status.
        canRefresh = true;
        if (mDeviceOp != null) {
            mDeviceOp.pause();
            // Each pause sends the device's did with the status-update action for any receiver of
            // that action.
            Intent intent = new Intent("action:device status update");
            intent.putExtra("prop:did", mDeviceOp.getDevice().getDid());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.recordPageStart(this, DeviceDetailActivity.class.getCanonicalName());
        // Not logged in: calls popAllActivity, finishes this screen and opens login with no
        // transition animation. The delegate is not resumed.
        if (!AccountHelper.isLogin()) {
            popAllActivity(this);
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(0,0);
        } else if (!AccountHelper.checkMiTVCloudStatus()) {
            Intent intent = new Intent("com.xiaomi.account.action.CLOUD_OPEN");
            intent.putExtra("extra_account_login_desc", getResources().getString(R.string.cloud_auth_dlg_desc_txt));
            startActivityForResult(intent, 1);
        } else {
            // Only when both checks pass is the delegate refreshed (after a prior pause) and then
            // resumed.
            if (mDeviceOp != null) {
                if (canRefresh) {
                    mDeviceOp.refreshStatus();
                    LogUtil.e(TAG, "refresh on resume");
                }
                mDeviceOp.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop is forwarded separately, after pause has already run in onPause.
        if (mDeviceOp != null) {
            mDeviceOp.stop();
        }
    }

}

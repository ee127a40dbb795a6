/*
 * Plays one or several cameras on a TV screen. The devices come from the launching intent, either
 * as a device list or as a single did and model. They are converted to TVCameraDevice and shown
 * either as one CameraPlayFragment or as a CameraListFragment in the same container.
 * mNeedBackToListFragment records whether Back should return from a single camera to the list. An
 * optional Messenger from the intent is told when the player closes (what 0) and when focus moves
 * in the list (what 5). The activity finishes itself when stopped, on the close broadcast, when
 * the account is logged out, or when cloud access is missing.
 */
package com.xiaomi.cameragroup.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.xiaomi.smarthome.camera.CameraPipWindowManager;
import com.xiaomi.smarthome.camera.panel.manager.PanelDeviceManager;
import com.xiaomi.smarthome.camera.pincode.PinCodeManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.tv.ui.BaseActivity;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YiCamerasPlayerActivity extends BaseActivity {

    /**
     * Local broadcast action; the receiver registered in onCreate finishes the activity when it
     * arrives.
     */
    public static final String ACTION_CLOSE = "com.xiaomi.camera.player.CLOSE_PLAYER";
    public static final String DID_ALL = "ALL";
    /**
     * Values of the "from" extra. showNewDevices compares them to pick device resolution and
     * statistics: voice and idm trigger the local device lookup, while minus, home and voice are
     * recorded for a single camera.
     */
    public static final String FROM_SOURCE_HOME = "home";
    public static final String FROM_SOURCE_MINUS = "minus";
    public static final String FROM_SOURCE_VOICE = "voice";
    public static final String FROM_SOURCE_IDM = "idm";
    /**
     * Value of Message.what sent to mMessenger from onStop.
     */
    public static final int CALL_BACK_MESSAGE_PLAYER_CLOSED = 0;
    /**
     * Intent extra keys. startPlay writes the device list, messenger and source; the did and model
     * keys are read only when the device list key is absent.
     */
    private static final String EXTRA_DEVICES = "deviceList";
    private static final String EXTRA_DID = "did";
    private static final String EXTRA_MODEL = "model";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_MESSAGER = "messager";
    private static final String TAG = "YiCamerasPlayerActivity";
    /**
     * Cleared to null in onPause and read through getCurrentPlayDid. Volatile, so a read on
     * another thread sees the latest write.
     */
    volatile static String sCurrentPlayDid;
    /**
     * Gets the first chance at key events; when it returns true, the activity's own handling is
     * skipped.
     */
    private ProxyKeyEventListener mKeyEventListener = null;
    /**
     * Backs the list fragment and lookups in getCameraDevices. When a single device is opened, it
     * holds all cameras of the current home instead of that device.
     */
    private List<TVCameraDevice> mCameraDevices = new ArrayList<>();
    /**
     * Kept from the last intent that carried the messenger key; a later intent without that key
     * leaves the previous messenger in place.
     */
    private Messenger mMessenger = null;
    /**
     * The single device last opened from an intent; getCameraDevices falls back to it when
     * mCameraDevices has no match.
     */
    private TVCameraDevice mCameraDevice;
    /**
     * Reset to null for each new device set, so the next showAllCameras builds a fragment on the
     * new mCameraDevices.
     */
    private CameraListFragment mCameraListFragment;
    /**
     * True only while a camera opened from the list is showing, so Back returns to the list
     * instead of leaving.
     */
    private boolean mNeedBackToListFragment;
    int mIndex = 0;

    public static String getCurrentPlayDid() {
        return sCurrentPlayDid;
    }

    /**
     * Builds the device set from the intent and shows it. Any empty or unresolved case calls
     * finish. For the voice or idm sources, each passed device with a non-empty did is replaced by
     * the locally known Device when one exists. For example, two passed devices, one of them known
     * locally, give a list of the local one plus the other as passed.
     */
    private void showNewDevices(Intent intent) {
        LogUtil.i(TAG, "showNewDevices, intent = " + (intent == null ? "null" : intent.toString()));
        Bundle extras = intent.getExtras();
        LogUtil.i(TAG, "showNewDevices, intent.extras = " + (extras == null ? "null" : extras.toString()));
        List<Device> deviceList = null;
        String from = "";
        // Without extras, deviceList stays null and the activity finishes below.
        if (extras != null) {
            if (extras.containsKey(EXTRA_MESSAGER)) {
                mMessenger = extras.getParcelable(EXTRA_MESSAGER);
            }
            if (extras.containsKey(EXTRA_FROM)) {
                from = extras.getString(EXTRA_FROM);
            }

            LogUtil.i(TAG, "showNewDevices, mMessenger = " + (mMessenger == null ? "null" : mMessenger.toString()));
            LogUtil.i(TAG, "showNewDevices, from = " + from);

            boolean extrasContainsKeyDeviceList = extras.containsKey(EXTRA_DEVICES);
            LogUtil.i(TAG, "showNewDevices, extrasContainsKeyDeviceList = " + extrasContainsKeyDeviceList);
            if (extrasContainsKeyDeviceList) {
                if (TextUtils.equals(from, FROM_SOURCE_VOICE) || TextUtils.equals(from, FROM_SOURCE_IDM)) {
                    // Prefer the locally known device over the one passed in the intent
                    deviceList = new ArrayList<>();

                    List<Device> tempDeviceList = intent.getParcelableArrayListExtra(EXTRA_DEVICES);
                    for (Device device : tempDeviceList) {
                        // Entries that are null or have an empty did are dropped, so the list can
                        // end up empty and lead to finish.
                        if (device != null && !TextUtils.isEmpty(device.did)) {
                            Device shCore = SmartHomeClient.getDeviceManager().getDeviceByDid(device.did);
                            if (null != shCore) {
                                deviceList.add(shCore);
                            } else {
                                deviceList.add(device);
                            }
                        }
                    }

                } else {
                    // Other sources use the passed list as is.
                    deviceList = intent.getParcelableArrayListExtra(EXTRA_DEVICES);
                }

            } else {
                // No list given: a single device is built from did and model. A local device with
                // that did wins; otherwise a bare Device carries just the two fields.
                String model = extras.getString(EXTRA_MODEL);
                String did = extras.getString(EXTRA_DID);

                LogUtil.i(TAG, "showNewDevices, model = " + model);
                LogUtil.i(TAG, "showNewDevices, did = " + did);

                // An empty did leaves deviceList null, which finishes the activity.
                if (!TextUtils.isEmpty(did)) {
                    Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
                    LogUtil.i(TAG, "device local,  = " + device);
                    if (device == null) {
                        device = new Device();
                        device.setModel(model);
                        device.setDid(did);
                    }
                    deviceList = Arrays.asList(device);
                }
            }
        }

        LogUtil.i(TAG, "showNewDevices, devices = " + (deviceList == null ? "null" : deviceList.size()));

        if (deviceList != null && !deviceList.isEmpty()) {
            List<TVCameraDevice> devices = transCameraDevices(deviceList);
            if (devices.isEmpty()) {
                Toast.makeText(this, getResources().getText(StringIds.unsupported_camera), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // New devices get a list fragment of their own when the list is next shown.
            mCameraListFragment = null;
            // A single device is played directly, but mCameraDevices is filled with all home
            // cameras. For example, opening one camera in a home with three cameras makes
            // showAllCamera() return true, while Back still leaves because canBackToList is false.
            if (devices.size() == 1) {

                mCameraDevices = transCameraDevices(IotHelper.getCurrentHomeCameras());
                mCameraDevice = devices.get(0);

                // Only minus, home and voice record an open event here; idm and any other value
                // record nothing in this branch.
                if (!TextUtils.isEmpty(from)) {
                    if (TextUtils.equals(from, FROM_SOURCE_MINUS)) {
                        StatHelper.recordOpenCamera(deviceList.get(0).did, deviceList.get(0).model, FROM_SOURCE_MINUS, SmartHomeClient.getDeviceManager().isSharedDevice(deviceList.get(0).did));
                    } else if (TextUtils.equals(from, FROM_SOURCE_HOME)) {
                        StatHelper.recordOpenCamera(deviceList.get(0).did, deviceList.get(0).model, FROM_SOURCE_HOME, SmartHomeClient.getDeviceManager().isSharedDevice(deviceList.get(0).did));
                    } else if (TextUtils.equals(from, FROM_SOURCE_VOICE)) {
                        StatHelper.recordOpenCamera(deviceList.get(0).did, deviceList.get(0).model, FROM_SOURCE_VOICE, SmartHomeClient.getDeviceManager().isSharedDevice(deviceList.get(0).did));
                    }
                }
                showOneCamera(devices.get(0), false);
            } else {
                // Several devices: the passed list itself backs the list fragment.
                mCameraDevices = transCameraDevices(deviceList);
                showAllCameras();
                // Any source other than voice, including an empty one, is counted as home.
                if (TextUtils.equals(from, FROM_SOURCE_VOICE)) {
                    StatHelper.recordOpenCameraList(FROM_SOURCE_VOICE);
                } else {
                    StatHelper.recordOpenCameraList(FROM_SOURCE_HOME);
                }
            }
            // Recorded once for every non-empty device set, whatever the source.
            StatHelper.recordOpenCameraEveryWhere(from);
        } else {
            finish();
        }
    }

    /**
     * Starts the player with a device list. A list that is not an ArrayList is copied into one for
     * the extra. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is
     * not an activity.
     */
    public static void startPlay(Context context, List<Device> devices, boolean newTask, Messenger messenger, String from) {
        Intent intent = new Intent(context, YiCamerasPlayerActivity.class);
        ArrayList<Device> device = devices instanceof ArrayList ? (ArrayList<Device>) devices : new ArrayList<>(devices);
        intent.putExtra(EXTRA_DEVICES, device);
        intent.putExtra(EXTRA_MESSAGER, messenger);
        intent.putExtra(EXTRA_FROM, from);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LogUtil.i(TAG, "startPlay, starting...");
        context.startActivity(intent);
        LogUtil.i(TAG, "startPlay, completed.");
    }

    /**
     * Returns one TVCameraDevice per input device, in the same order; a null input gives an empty
     * list.
     */
    private List<TVCameraDevice> transCameraDevices(List<Device> devices) {
        List<TVCameraDevice> cameraDevices = new ArrayList<>();
        if (devices == null) {
            return cameraDevices;
        }
        for (Device device : devices) {
            cameraDevices.add(TVDeviceFactory.getDevice(DeviceStatUtil.newDeviceStat(device)));
        }
        return cameraDevices;
    }

    private BroadcastReceiver mCloseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE.equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Starts the account app's cloud-open screen in a new task with request code 1. onResume calls
     * this and then finishes.
     */
    public void askCloudService(Context context) {
        LogUtil.i(TAG, "askCloudService");
        Intent intent = new Intent("com.xiaomi.account.action.CLOUD_OPEN");
        intent.putExtra("extra_account_login_desc", context.getResources().getString(StringIds.cloud_auth_dlg_desc_txt));
        intent.putExtra("package_name", "com.xiaomi.smarthome.tv");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 1);
    }

    /**
     * Searches mCameraDevices first, then the single mCameraDevice, and returns null when neither
     * has the did.
     */
    public TVCameraDevice getCameraDevices(String did) {
        for (TVCameraDevice device : mCameraDevices) {
            if (TextUtils.equals(device.getDid(), did)) {
                return device;
            }
        }
        if (mCameraDevice != null && TextUtils.equals(mCameraDevice.getDid(), did)) {
            return mCameraDevice;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // One Back press returns from a single camera to the list; the next press leaves normally.
        if (mNeedBackToListFragment) {
            showAllCameras();
            mNeedBackToListFragment = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the TV screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activty_camera_players);
        LogUtil.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);

        // Devices are read from the intent only on a fresh start. After recreation from saved
        // state, mCameraDevices stays empty until a new intent arrives.
        if (savedInstanceState == null) {
            showNewDevices(getIntent());
        }

        // A start without devices has finished already, and then onStop, which unregisters, never
        // runs.
        if (!isFinishing()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CLOSE);
            LocalBroadcastManager.getInstance(this).registerReceiver(mCloseBroadcastReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pin code state and the panel device state for the did that the picture-in-picture
        // manager reports as current.
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        PinCodeManager.getInstance().clear();
        PanelDeviceManager.INSTANCE.clear(CameraPipWindowManager.getInstance().getCurrentCameraDid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The listener consumes the event by returning true; otherwise default handling runs.
        if (mKeyEventListener != null && mKeyEventListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mKeyEventListener != null && mKeyEventListener.onKeyLongPress(keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mKeyEventListener != null && mKeyEventListener.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent: ");
        // Replaces the shown devices with those of the new intent. getIntent() still returns the
        // first intent, because setIntent is not called.
        showNewDevices(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with recordPageStart in onResume.
        StatHelper.recordPageEnd(this, YiCamerasPlayerActivity.class.getCanonicalName());
        // Set false here and true in onResume, so the stub state follows whether the player is in
        // the foreground.
        CameraPipWindowManager.getInstance().updatePlayStubState(false);
        sCurrentPlayDid = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        StatHelper.recordPageStart(this, YiCamerasPlayerActivity.class.getCanonicalName());
        // A logged-out user finishes at once. A logged-in user without cloud access is sent to the
        // cloud prompt and the player finishes. updatePlayStubState(true) still runs in both
        // cases.
        if (!AccountHelper.isLogin()) {
            finish();
        } else {
            if (!AccountHelper.checkMiTVCloudStatus()) {
                LogUtil.i(TAG, "onResume, no cloud-service granted, do asking and finish");
                askCloudService(this);
                finish();
            }
        }
        CameraPipWindowManager.getInstance().updatePlayStubState(true);
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop: ");
        super.onStop();
        // Tells the caller through the messenger that the player closed, unregisters the close
        // receiver, and finishes. Leaving the screen therefore always ends this activity, and a
        // later start creates a new one.
        Message message = Message.obtain();
        message.what = CALL_BACK_MESSAGE_PLAYER_CLOSED;
        try {
            if (mMessenger != null) {
                mMessenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseBroadcastReceiver);
        finish();
    }

    public void setKeyEventListener(ProxyKeyEventListener keyEventListener) {
        mKeyEventListener = keyEventListener;
    }

    /**
     * True only when more than one camera backs the list.
     */
    boolean showAllCamera() {
        return mCameraDevices.size() > 1;
    }

    /**
     * Shows the list of mCameraDevices in the container and clears the back-to-list flag.
     */
    public void showAllCameras() {
        LogUtil.i(TAG, "showAllCameras, player-devices = ");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The list fragment is created once for each device list and reused on later calls. Its
        // device list is set only at creation.
        if (mCameraListFragment == null) {
            mCameraListFragment = CameraListFragment.newInstance(this);
            mCameraListFragment.setOnFocusedChildListener(mOnFocusedChildListener);
            mCameraListFragment.setCameraDevices(mCameraDevices);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any play fragment in the container, so only one of the two fragments is
        // shown at a time.
        fragmentTransaction.replace(ViewIds.container, mCameraListFragment);
        fragmentTransaction.commit();
        mNeedBackToListFragment = false;
    }

    /**
     * Shows a new CameraPlayFragment for the given device on each call. With canBackToList true,
     * the open is recorded with source "max" and Back returns to the list.
     */
    public void showOneCamera(TVCameraDevice player, boolean canBackToList) {
        LogUtil.i(TAG, "showOneCamera, player = " + player);

        if (canBackToList && player != null) {
            StatHelper.recordOpenCamera(player.getDid(), player.getModel(), "max", SmartHomeClient.getDeviceManager().isSharedDevice(player.getDid()));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CameraPlayFragment cameraPlayFragment = CameraPlayFragment.newInstance(player);
        fragmentTransaction.replace(ViewIds.container, cameraPlayFragment);
        fragmentTransaction.commit();
        mNeedBackToListFragment = canBackToList;
    }

    /**
     * Reports the focused list entry to the messenger as what 5 with name, model and did. Nothing
     * is sent without a messenger or when the position is outside mCameraDevices.
     */
    private CameraListFragment.OnFocusedChildListener mOnFocusedChildListener = new CameraListFragment.OnFocusedChildListener() {

        @Override
        public void onFocusChild(int position) {
            if (mMessenger == null || position < 0 || position >= mCameraDevices.size()) {
                return;
            }

            TVCameraDevice device = mCameraDevices.get(position);
            Message message = Message.obtain();
            message.what = 5;
            Bundle bundle = new Bundle();
            bundle.putString("name", device.getName());
            bundle.putString("model", device.getModel());
            bundle.putString("did", device.getDid());
            message.setData(bundle);
            try {
                mMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets a fragment take key events before the activity; returning true from a method marks that
     * event as consumed.
     */
    public interface ProxyKeyEventListener {

        boolean onKeyUp(int keyCode, KeyEvent event);

        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }
}

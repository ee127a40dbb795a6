/*
 * Turns TV system broadcasts into camera picture-in-picture actions: a doorbell broadcast opens a
 * window for the ringing device, and a boot-completed broadcast closes a camera window that is
 * still open. A doorbell broadcast first waits for the system account to sync. The event extras
 * are then read on the global worker handler and device data is refreshed. Only after that is the
 * device looked up and the window started. A static map of the last timestamp per device id,
 * shared by every broadcast in the process, drops repeats of the same doorbell event.
 */
package com.xiaomi.smarthome.camera.doorbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.camera.CameraPipWindowManager;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.login.LoginUtils;
import com.xiaomi.smarthome.tv.core.login.SyncAccountCallback;

import java.util.HashMap;
import java.util.Map;

public class MiTVBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MiTVBroadcastReceiver";
    private static final String ACTION_SCREEN_EXIT_SAVER = "com.duokan.intent.action.show.screensaver";
    private static final String ACTION_SCREEN_SAVER = ACTION_SCREEN_EXIT_SAVER;
    private static final String ACTION_STR_BOOT_COMPLETED = "mitv.action.STR_BOOT_COMPLETED";

    /**
     * Keyed by device id, holding the last non-empty event timestamp seen for it. It lives for the
     * whole process, so a rebroadcast of an already shown event is dropped even when it arrives
     * much later. Only parseIntent reads or writes it.
     */
    private static Map<String, String> sDoorbellTimestampMap = new HashMap<>();

    /**
     * Last step of the doorbell path, run after the device data refresh; a did the device manager
     * does not know ends here. For example, two broadcasts for one did carrying timestamp "t1"
     * open one window, and a later one with "t2" opens another and replaces the stored value. An
     * empty timestamp skips the check, so such events are never deduplicated.
     */
    private static void parseIntent(Context ctx, String did, String status, String timestamp, String traceId,
                                    long receiverTime) {
        Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
        if (device == null) {
            Log.e(TAG, "device is null!");
            return;
        }
        if (!TextUtils.isEmpty(timestamp)) {
            String tmp = sDoorbellTimestampMap.get(did);
            if (TextUtils.equals(timestamp, tmp)) {
                Log.e(TAG, "ignore repeated doorbell event");
                return;
            } else {
                sDoorbellTimestampMap.put(did, timestamp);
            }
        }

        DeviceStat deviceStat = DeviceStatUtil.newDeviceStat(device);

        // The permission result is only logged, and the window is started either way. A throw from
        // the check is treated the same as a missing permission.
        boolean checkFloatPermission = false;
        try {
            checkFloatPermission = YiCameraAppUtil.checkFloatPermission(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!checkFloatPermission) {
            Log.e(TAG, "May not have pop-up floating window permission ");
        }
        STAT.mjtv.enter_app("app_doorbell");
        YiCameraAppUtil.getInstance().startPipWindow(deviceStat, traceId, 2, "", timestamp, receiverTime);
    }

    /**
     * Account sync comes before anything else; the extras are read only in onLoginSuccess, and the
     * other callbacks just log, so the event is dropped when sync does not succeed. The intent and
     * receiverTime are captured by the callbacks and used later on the worker thread.
     */
    private void receiveDoorBellAction(Intent intent, final long receiverTime) {
        LoginUtils.syncSystemAccount(null, SmartHomeClient.getAccountClient().isLoggedIn(), SmartHomeClient.getAccountClient().getMiId(),
                new SyncAccountCallback() {
                    @Override
                    public void onLoginSuccess(String userId) {
                        Log.d(TAG, "onLoginSuccess");
                        CoreApi.getGlobalWorkerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Reading the extras and all later work run on the global worker
                                // handler instead of inside the sync callback.
                                Bundle extras = intent.getExtras();
                                if (extras == null) {
                                    Log.e(TAG, "intent bundle is null");
                                    return;
                                }
                                String did = extras.getString("doorbell_did");
                                String status = extras.getString("doorbell_status", "");
                                String timestamp = extras.getString("doorbell_timestamp", "");
                                String traceId = extras.getString("traceId", "");
                                Log.d(TAG, "intent get did = " + did + ", status = " + status + ", timestamp = " + timestamp + ", traceId = " + traceId
                                        + " , receiverTime = " + receiverTime + " , currentTime = " + System.currentTimeMillis());
                                // A missing device id ends the event before any refresh is
                                // started.
                                if (TextUtils.isEmpty(did)) {
                                    return;
                                }
                                // parseIntent runs in both callbacks, so a failed refresh does not
                                // stop the window from opening as long as the device can still be
                                // found.
                                IotHelper.refreshAllData(true, new AsyncCallback<String, com.xiaomi.smarthome.frame.Error>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        parseIntent(SmartHomeClient.getAppContext(), did, status, timestamp, traceId, receiverTime);
                                    }

                                    @Override
                                    public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                                        parseIntent(SmartHomeClient.getAppContext(), did, status, timestamp, traceId, receiverTime);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed() {
                        Log.e(TAG, "onLoginFailed");
                    }

                    @Override
                    public void onLogoutSuccess() {
                        Log.e(TAG, "onLogoutSuccess");
                    }

                    @Override
                    public void onLogoutFailed() {
                        Log.e(TAG, "onLogoutFailed");
                    }
                });
    }

    /**
     * The receive time is taken here, before the asynchronous sync and refresh, and is carried
     * unchanged through to startPipWindow.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive - " + intent.getAction());

        // A broadcast without an action is ignored.
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(ACTION_SCREEN_SAVER) || intent.getAction().equals(ACTION_SCREEN_EXIT_SAVER)) {
            // screensaver actions need no handling
        } else if (TextUtils.equals(intent.getAction(), "com.xiaomi.smarthome.ACTION_DOORBELL_DID")) {
            receiveDoorBellAction(intent, System.currentTimeMillis());
        } else if (TextUtils.equals(ACTION_STR_BOOT_COMPLETED, intent.getAction())) {
            Log.d(TAG, "onReceive ACTION_STR_BOOT_COMPLETED isCameraPipSwitchOpen: " + CameraPipWindowManager.getInstance().isCameraPipSwitchOpen());
            // After the boot-completed action, a camera window whose switch is still open is
            // closed.
            if (CameraPipWindowManager.getInstance().isCameraPipSwitchOpen()) {
                CameraPipWindowManager.getInstance().closeCameraPip("camera_str");
            }
        }
    }
}

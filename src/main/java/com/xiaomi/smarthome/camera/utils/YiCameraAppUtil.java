/*
 * Singleton that turns an incoming camera intent into a doorbell picture-in-picture window.
 * receiveCameraAction first syncs the system account. On login success it moves to the global
 * worker handler, reads the did and refreshes all device data, then calls parseCameraIntent
 * whether the refresh succeeds or fails. That method resolves the device, drops a repeated
 * timestamp for the same did, checks the overlay permission only for logging, and calls
 * startPipWindow. startPipWindow packs the values under CameraPipWindowService's keys and starts
 * that service, which needs init to have set the application context first.
 */
package com.xiaomi.smarthome.camera.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.camera.service.CameraPipWindowService;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.login.LoginUtils;
import com.xiaomi.smarthome.tv.core.login.SyncAccountCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class YiCameraAppUtil {

    /**
     * Set only by init; startPipWindow builds its intents with it.
     */
    private Context appContext;

    private Handler sGlobalHandler;

    private static final String TAG = YiCameraAppUtil.class.getName();
    /**
     * Last timestamp string seen per did, which parseCameraIntent uses to drop repeats; each new
     * timestamp overwrites the entry.
     */
    private static Map<String, String> sCameraLinkageTimestampMap = new HashMap<>();

    public Context getAppContext() {
        return appContext;
    }

    public Handler getGlobalHandler() {
        return sGlobalHandler;
    }

    public void init(Context appContext, Handler sGlobalHandler) {
        this.appContext = appContext;
        this.sGlobalHandler = sGlobalHandler;
    }

    private YiCameraAppUtil() {
    }

    /**
     * Returns true below KitKat without any check. From KitKat up to L, Context.APP_OPS_SERVICE
     * and AppOpsManager.checkOp are reached by reflection and the op's result is compared with
     * MODE_ALLOWED. Any reflection failure yields false.
     */
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // The field is static, so the class object passed to get is ignored. A value that
                // is not a String gives false.
                Object value = field.get(clazz);
                if (!(value instanceof String)) {
                    return false;
                }
                String str = (String) value;
                Object obj = clazz.getMethod("getSystemService", String.class).invoke(context, str);
                clazz = Class.forName("android.app.AppOpsManager");
                field = clazz.getDeclaredField("MODE_ALLOWED");
                field.setAccessible(true);
                Method method = clazz.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                // checkOp is called with op 24, the calling uid from Binder, and this package
                // name.
                int result = (int) method.invoke(obj, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                return result == field.getInt(clazz);
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O the overlay op is read by its string name with this process's uid. Both
            // MODE_ALLOWED and MODE_IGNORED count as permitted, so only other modes give false.
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) return false;
            String opStr = AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW;
            int mode = appOpsManager.checkOpNoThrow(opStr, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        } else {
            // M through N_MR1 use the public Settings.canDrawOverlays check.
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches Holder, and class
     * initialisation makes that happen once.
     */
    static class Holder {
        static YiCameraAppUtil INSTANCE = new YiCameraAppUtil();
    }

    public static YiCameraAppUtil getInstance() {
        return Holder.INSTANCE;
    }

    public void receiveCameraAction(Intent intent, long receiverTime) {
        boolean isLogin = SmartHomeClient.getAccountClient().isLoggedIn();
        String userId = SmartHomeClient.getAccountClient().getMiId();
        Log.d(TAG, "receiveCameraAction");
        // Only onLoginSuccess leads to a window; the other three outcomes only log.
        LoginUtils.syncSystemAccount(null, isLogin, userId, new SyncAccountCallback() {
            @Override
            public void onLoginFailed() {
                Log.e(TAG, "onLoginFailed");
            }

            @Override
            public void onLoginSuccess(String mid) {
                Log.d(TAG, "onLoginSuccess");
                // The intent is processed on the global worker handler rather than inside the
                // account callback.
                CoreApi.getGlobalWorkerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            Log.e(TAG, "intent bundle is null");
                            return;
                        }
                        String did = bundle.getString("did");
                        // This is wall-clock time in milliseconds. It feeds the repeat check and
                        // the doorbell timestamp extra.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        Log.d(TAG, "intent get did = " + did + ", timestamp = " + timestamp + ", traceId = " + 0 + " , receiverTime = " + receiverTime + " , currentTime = " + System.currentTimeMillis());
                        if (TextUtils.isEmpty(did)) {
                            // did参数为空
                            return;
                        }
                        // Both outcomes of the full refresh continue the same way, so a failed
                        // refresh still reaches parseCameraIntent. traceId is always "0" here.
                        IotHelper.refreshAllData(true, new AsyncCallback<String, com.xiaomi.smarthome.frame.Error>() {
                            @Override
                            public void onSuccess(String result) {
                                parseCameraIntent(SmartHomeClient.getAppContext(), did, timestamp, "0", receiverTime);
                            }

                            @Override
                            public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                                parseCameraIntent(SmartHomeClient.getAppContext(), did, timestamp, "0", receiverTime);
                            }
                        });
                    }
                });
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

    private static void parseCameraIntent(Context context, String did, String timestamp, String traceId, long receiverTime) {
        Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
        // A did unknown to the device manager ends the flow with only a log.
        if (device == null) {
            Log.e(TAG, "device is null!");
            return;
        }
        Log.d(TAG, "parseCameraIntent device.model: " + device.model);
        // An event is dropped only when its timestamp string equals the last one stored for that
        // did. receiveCameraAction passes System.currentTimeMillis(), so two events for one did
        // collide only within the same millisecond. An empty timestamp skips the check and is not
        // stored.
        if (!TextUtils.isEmpty(timestamp)) {
            if (TextUtils.equals(timestamp, sCameraLinkageTimestampMap.get(did))) {
                Log.e(TAG, "ignore repeated doorbell event");
                return;
            }
            sCameraLinkageTimestampMap.put(did, timestamp);
        }
        DeviceStat deviceStat = DeviceStatUtil.newDeviceStat(device);
        Log.d(TAG, "parseCameraIntent deviceStat.model: " + deviceStat.model);
        boolean hasPermission = false;
        try {
            // The permission result only decides the log below; the window is requested either
            // way, and a check that throws counts as no permission.
            hasPermission = checkFloatPermission(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasPermission) {
            Log.e(TAG, "May not have pop-up floating window permission ");
        }
        // Always a doorbell-type window with source "camera". The timestamp is a current
        // millisecond string of 13 digits, so CameraPipWindowService does not scale it again.
        getInstance().startPipWindow(deviceStat, traceId, CameraPipWindowService.TYPE_PIP_DOORBELL, "camera", timestamp, receiverTime);
    }


    /**
     * Packs the device, trace id, type and source under CameraPipWindowService's keys and starts
     * the service. On O and later it must be a foreground start, which the service answers by
     * calling startForeground in onCreate. Any exception is printed and swallowed.
     */
    public void startPipWindow(DeviceStat deviceStat, String traceId, int type, String source) {
        try {
            Intent intent = new Intent(appContext, CameraPipWindowService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(CameraPipWindowService.DEVICE_STAT, deviceStat);
            bundle.putString(CameraPipWindowService.DEVICE_TRACE_ID, traceId);
            bundle.putInt(CameraPipWindowService.DEVICE_TYPE, type);
            bundle.putString(CameraPipWindowService.DEVICE_SOURCE, source);
            intent.putExtras(bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the four-argument form plus the doorbell timestamp string and receive time, which
     * the service's doorbell branch reads. Without them that branch falls back to a receive time
     * of 0.
     */
    public void startPipWindow(DeviceStat deviceStat, String traceId, int type, String source, String doorbellTimestamp, long receiverTime) {
        try {
            Intent intent = new Intent(appContext, CameraPipWindowService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(CameraPipWindowService.DEVICE_STAT, deviceStat);
            bundle.putString(CameraPipWindowService.DEVICE_TRACE_ID, traceId);
            bundle.putInt(CameraPipWindowService.DEVICE_TYPE, type);
            bundle.putString(CameraPipWindowService.DEVICE_SOURCE, source);
            bundle.putString(CameraPipWindowService.DOORBELL_TIMESTAMP, doorbellTimestamp);
            bundle.putLong(CameraPipWindowService.DOORBELL_RECEIVER_TIME, receiverTime);
            intent.putExtras(bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

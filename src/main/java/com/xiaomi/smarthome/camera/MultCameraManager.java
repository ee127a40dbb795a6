/*
 * Connects the audio/video library in the `app.sylanor` package to this app. `setEnvironment`
 * fills the static `AVConfig` fields and installs three callbacks. The `DeviceHost` routes
 * subscriptions, device calls, HTTP calls and device lookups to `SmartHomeClient`,
 * `XmPluginHostApi` and `DeviceSubscribeManager`. The log sink forwards library logs to `LogUtil`
 * with a prefix per channel. The `ITvCameraApi` answers camera-list and floating-window queries
 * from `IotHelper.sData`, `YiCamerasPlayerActivity` and `CameraPipWindowManager`.
 * `AVConfig.context` is set here and read later by `getAllCamera`, so `setEnvironment` must run
 * before the TV API is used.
 */
package com.xiaomi.smarthome.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sylanor.AVConfig;
import app.sylanor.AVHostHolder;
import app.sylanor.AVLog;
import app.sylanor.DeviceHost;
import app.sylanor.FaceDetector;
import app.sylanor.PanelSubscribeCallback;
import app.sylanor.PlaybackStats;

import com.xiaomi.cameragroup.player.YiCamerasPlayerActivity;
import com.xiaomi.smarthome.camera.panel.remote.CameraInfo;
import com.xiaomi.smarthome.camera.panel.remote.ICameraInfoCallback;
import com.xiaomi.smarthome.camera.remote.ITvCameraApi;
import com.xiaomi.smarthome.camera.remote.TvCameraApi;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.device.api.XmPluginHostApi;
import com.xiaomi.smarthome.devicesubscribe.DeviceSubscribeManager;
import com.xiaomi.smarthome.devicesubscribe.SubscribeCallback;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.core.bean.IotData;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.utils.RefreshHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultCameraManager{

    public static final String STAT_SOURCE_DETAIL = "detail";
    public static final String STAT_SOURCE_WINDOW = "window";
    public static final String STAT_SOURCE_LIST = "list";
    public static final String STAT_SOURCE_DOORBELL_WINDOW = "doorbellWindow";

    private static final String TAG = "MultCameraManager";

    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile MultCameraManager sInstance;

    private MultCameraManager(){

    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static MultCameraManager getInstance(){
        if (sInstance == null){
            synchronized (MultCameraManager.class){
                if (sInstance == null){
                    sInstance = new MultCameraManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null context is ignored, and nothing is configured. Each call with a context reinstalls
     * the host, the log sink and the TV API.
     */
    public void init(Context context){
        if (context != null ){
            setEnvironment(context);
        }
    }

    /**
     * Static and independent of the singleton. It sets process-wide state, and a later call
     * replaces the earlier host, sink and API implementation.
     */
    public static void setEnvironment(Context context){
        // The application context is stored so that a passed Activity is not kept alive.
        // getAllCamera later uses it for LocalBroadcastManager.
        AVConfig.context = context.getApplicationContext();
        AVConfig.enabled = true;
        AVConfig.testLogEnabled = false;
        AVConfig.cloudEnabled = true;
        PlaybackStats.getInstance().setPlatform("tv");

        AVHostHolder.getInstance().setHost(new DeviceHost() {
            @Override
            public FaceDetector createAIFaceDetect(FaceDetector.FaceDetectCallback callback) {
                // Always returns null, so the library gets no face detector from this host.
                return null;
            }

            public void executeTask(Runnable runnable) {
                // Each task starts a new thread of its own; there is no pooling or queueing.
                new Thread(runnable).start();
            }

            @Override
            public void subscribeDeviceForPanel(String did, int property, List<String> params, int type, PanelSubscribeCallback subscribeCallback) {
                android.util.Log.d(TAG, "subscribeDeviceForPanel: ");
                // The library's PanelSubscribeCallback is wrapped in a SubscribeCallback. A null
                // subscribeCallback is tolerated in every branch. A failure Error is split into
                // its code and detail.
                DeviceSubscribeManager.getInstance().startSubscribe(did,
                        property, params, type, new SubscribeCallback() {
                            @Override
                            public void onFailure(Error error) {
                                if (subscribeCallback != null) {
                                    subscribeCallback.onFailure(error.getCode(), error.getDetail());
                                }
                            }

                            @Override
                            public void onReceive(String did, String model, JSONArray prop) {
                                android.util.Log.d("jdoe1111", "onReceive: " + did + "   &&model=" + model + "  &&prop=" + prop.toString());
                                if (subscribeCallback != null) {
                                    subscribeCallback.onReceive(did, model, prop);
                                }
                            }

                            @Override
                            public void onSuccess(String subId) {
                                if (subscribeCallback != null) {
                                    subscribeCallback.onSuccess(subId);
                                }
                            }
                        });
            }

            @Override
            public void unSubscribeDeviceForPanel(String did, int property, List<String> args, String subId) {
                android.util.Log.d(TAG, "unSubscribeDeviceForPanel: " + did + "   mSubId=" + subId);
                // No callback is passed, so the outcome of unsubscribing is not reported back.
                DeviceSubscribeManager.getInstance().stopSubscribe(did, property, args, subId, null);

            }

            @Override
            public <T> void callMethod(String did, String method, Callback<T> callback, Parser<T> parser) {
                Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
                // For an unknown did the callback receives a failure.
                if (device == null) {
                    Log.e(TAG, "callMethod failed, device is null");
                    if (callback != null) {
                        callback.onFailure(-1, "device is null");
                    }
                    return;
                }
                // The device's own did and token from the device record are sent with the RPC; the
                // did argument is used only for the lookup.
                SmartHomeClient.getNetworkClient().callMethod(device.did, device.getToken(), method, callback, parser);
            }

            @Override
            public <T> void callSmartHomeApi(String did, String url, JSONObject params, Callback<T> callback, Parser<T> parser) {
                XmPluginHostApi.instance().callSmartHomeApi(did, url, params, callback, parser);
            }

            @Override
            public <T> void callSmartHomeApi(String did, String url, String method, String data, String argumentName, Callback<T> callback, final Parser<T> parser) {
                // The parser is not used. The response is parsed as a JSONObject and cast to T
                // without a check, so callers must expect a JSONObject. If the text does not
                // parse, the error is printed and the callback receives a failure.
                SmartHomeClient.getNetworkClient().callSmartHomeApi(url, method, data, argumentName, new AsyncCallback<String, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.onFailure(error.getCode(), error.getDetail());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (callback != null) {
                            try {
                                JSONObject object = new JSONObject(s);
                                callback.onSuccess((T) object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailure(-1, e.toString());
                            }
                        }
                    }
                });
            }

            @Override
            public <T> void callHttpApi(String did, String url, String method, Map<String, String> headers, Callback<T> callback, final Parser<T> parser) {
                // The header map is copied into KeyValuePair entries one by one; the did argument
                // is not used.
                List<KeyValuePair> keyValuePairs = new ArrayList<>();
                for (String s : headers.keySet()) {
                    keyValuePairs.add(new KeyValuePair(s, headers.get(s)));
                }
                // The body argument is passed as null, and the caller's callback and parser go
                // straight to the network client.
                SmartHomeClient.getNetworkClient().callHttpApi(url, method, null, keyValuePairs, callback, parser);
            }

            @Override
            public String getDevicePincode(String did) {
                return XmPluginHostApi.instance().getDevicePincode(did);
            }

            @Override
            public void subscribeDevice(String did, int token, List<String> propertyIndex, int propertyNameType, Callback<Void> callback) {
                XmPluginHostApi.instance().subscribeDevice(did, token, propertyIndex, propertyNameType, callback);
            }

            @Override
            public boolean isRemotePlayer(String did) {
                // Returns false for every did.
                return false;
            }

            @Override
            public DeviceStat getDeviceByDid(String did) {
                // Returns null for an unknown did; otherwise the Device is converted to a
                // DeviceStat.
                Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
                if (device == null) {
                    return null;
                }
                return DeviceStatUtil.newDeviceStat(device);
            }

            @Override
            public void postStat(String event, JSONObject eventData) {
                STAT.camera.monitor(event, eventData);
            }
        });
        // Each library log channel gets a tag prefix: A_ for analysis, G_ for general, N_ for
        // native camera, T_ for test and M_ for miss. logOnAll also uses A_, but at debug level.
        AVLog.setSink(new AVLog.LogSink() {
            @Override
            public void writeLogForAnalysis(String tag, String log) {
                LogUtil.i("A_" + tag, log);
            }

            @Override
            public void logGeneral(String tag, String log) {
                LogUtil.i("G_" + tag, log);
            }

            @Override
            public void logNativeCamera(String tag, String log) {
                LogUtil.i("N_" + tag, log);
            }

            @Override
            public void logOnAll(String tag, String log) {
                LogUtil.d("A_" + tag, log);
            }


            @Override
            public void logOnTest(String tag, String log) {
                // testLogEnabled is set to false above, so T_ lines are dropped unless another
                // caller sets the flag to true.
                if (AVConfig.testLogEnabled) LogUtil.i("T_" + tag, log);
            }

            @Override
            public void logMiss(String tag, String log) {
                LogUtil.i("M_" + tag, log);
            }

            @Override
            public void log(String tag, String s) {
                LogUtil.d("log," + tag, s);
            }
        });
        TvCameraApi.setImpl(new ITvCameraApi() {
            @Override
            public void getAllCamera(ICameraInfoCallback callback) {
                try{
                    AVLog.debug(TAG, "getAllCamera");
                    // Without a signed-in TV cloud account, the callback gets a null home and a
                    // null list, and no refresh is started.
                    if(!AccountHelper.checkMiTVCloudStatus()){
                        callback.onDataLoad(null, null);
                        return;
                    }
                    // When no IoT data is loaded yet, a full refresh starts and a one-shot
                    // receiver waits for "action_internal_refresh_success". The receiver answers
                    // the callback and then unregisters itself. If that broadcast never comes, the
                    // callback is never called.
                    if(IotHelper.sData == null){
                        RefreshHelper.getInstance().refreshAllData();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("action_internal_refresh_success");
                        LocalBroadcastManager.getInstance(AVConfig.context).registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                callbackAllCameraInfo(callback);
                                LocalBroadcastManager.getInstance(AVConfig.context).unregisterReceiver(this);
                            }
                        }, intentFilter);
                    }
                    else{
                        callbackAllCameraInfo(callback);
                    }
                }catch (RemoteException e){
                    AVLog.error(TAG, e.toString());
                }
            }

            @Override
            public void setFloatWindowState(boolean isShow, boolean isUseAnim) {
                CameraPipWindowManager.getInstance().setFloatWindowState(isShow, isUseAnim);
            }

            // Lists the cameras of the current home, leaving out those with a pin code
            // (getIsSetPinCode() != 0) and the camera playing now. Each label is the room name, a
            // space and the device name, for example "Hall" and "Door" give "Hall Door". When the
            // player shows "ALL", the list stays empty and homeName stays null.
            private void callbackAllCameraInfo(ICameraInfoCallback callback){
                if (callback != null) {
                    List<CameraInfo> list = new ArrayList<>();
                    String homeName = null;
                    String currentPlayDid = YiCamerasPlayerActivity.getCurrentPlayDid();
                    AVLog.debug(TAG, "callbackAllCameraInfo currentPlayDid," + currentPlayDid);
                    if(!TextUtils.equals(currentPlayDid, "ALL")) {
                        if (IotHelper.sData != null && IotHelper.sData.getCurrentHome() != null) {
                            homeName = IotHelper.sData.getCurrentHome().getRawName();
                            List<Device> cameraList = IotHelper.sData.getAllCamera(IotHelper.sData.getCurrentHome().getId());
                            if (cameraList != null) {
                                for (Device data : cameraList) {
                                    if(data.getIsSetPinCode() == 0 && !TextUtils.equals(data.getDid(), currentPlayDid)){
                                        list.add(new CameraInfo(data.did, SmartHomeClient.getHomeManger().getRoomNameByDid(data.did) + " " + data.name));
                                    }
                                }
                            }
                        }
                    }
                    try {
                        // onDataLoad is called even when the list is empty or the home is unknown,
                        // so callers always get an answer.
                        callback.onDataLoad(homeName, list);
                        AVLog.debug(TAG, "callbackAllCameraInfo " + list.size());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void startFloatWindow(String did) {
                // The lookup goes through the installed host. For an unknown did, getDeviceByDid
                // returns null, and that null is passed on to startPipWindow.
                DeviceStat deviceStat = AVHostHolder.getHost().getDeviceByDid(did);
                YiCameraAppUtil.getInstance().startPipWindow(deviceStat, "", 1, "camera_control_center");
            }

            @Override
            public void closeFloatWindow() {
                CameraPipWindowManager.getInstance().closeCameraPip("camera_control_center");
            }

            // Returns false while the player shows "ALL", and false when the floating window
            // already shows the camera the player shows. Otherwise it reports whether the
            // picture-in-picture switch is open.
            @Override
            public boolean isExistCameraFloatWindow() {
                String currentPlayDid = YiCamerasPlayerActivity.getCurrentPlayDid();
                if(TextUtils.equals(currentPlayDid, "ALL")){
                    return false;
                }
                if (TextUtils.equals(CameraPipWindowManager.getInstance().getCurrentCameraDid(), currentPlayDid)){
                    return false;
                }
                return CameraPipWindowManager.getInstance().isCameraPipSwitchOpen();
            }

            // Answers with at most one entry, the camera in the floating window. When its device
            // record or the current home is missing, the list is empty and homeName is null.
            @Override
            public void getCurrentFloatCamera(ICameraInfoCallback callback) {
                AVLog.debug(TAG, "getCurrentFloatCamera");
                String did = CameraPipWindowManager.getInstance().getCurrentCameraDid();
                if (callback != null) {
                    List<CameraInfo> list = new ArrayList<>();
                    String homeName = null;
                    Device deviceRecord = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
                    if (deviceRecord != null && IotHelper.sData != null && IotHelper.sData.getCurrentHome() != null) {
                        homeName = IotHelper.sData.getCurrentHome().getRawName();
                        list.add(new CameraInfo(did, SmartHomeClient.getHomeManger().getRoomNameByDid(did) + " " + deviceRecord.name));
                    }
                    AVLog.debugFormat(TAG, "getCurrentFloatCamera %d", list.size());
                    try {
                        callback.onDataLoad(homeName, list);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }
}

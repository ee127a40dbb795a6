/*
 * Exposes camera listing, float-window control and live playback over Binder to a caller whose uid
 * maps to one given package. Every transaction is checked against the caller's packages before the
 * stub dispatches it. Most methods then forward to TvCameraApi. startPlay looks up the device and
 * wraps the remote ICameraPlayCallback in a local controller callback, which it keeps per did in a
 * map. It then starts the controller on the main thread, and stopPlay later takes that same
 * callback out of the map to release it. PlaybackStats is told of each start, first frame, failure
 * and stop.
 */
package com.xiaomi.smarthome.camera.remote;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import app.sylanor.AVHostHolder;
import app.sylanor.AVLog;
import app.sylanor.base.util.PackageChecker;
import app.sylanor.PlaybackStats;

import com.xiaomi.cameragroup.player.TVDeviceFactory;
import com.xiaomi.smarthome.camera.panel.core.CameraControllerManager;
import com.xiaomi.smarthome.camera.panel.core.CameraErrorCode;
import com.xiaomi.smarthome.camera.panel.core.ICameraControllerCallback;
import com.xiaomi.smarthome.camera.panel.core.ICameraViewController;
import com.xiaomi.smarthome.camera.panel.core.ViewCameraControllerCallback;
import com.xiaomi.smarthome.camera.panel.remote.ICameraBinder;
import com.xiaomi.smarthome.camera.panel.remote.ICameraInfoCallback;
import com.xiaomi.smarthome.camera.panel.remote.ICameraPlayCallback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.library.common.network.NetworkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteCameraService extends Service {
    private static final String STAT_SOURCE_REMOTE = "remote";
    private static final String TAG = "RemoteCameraService";

    /**
     * Created once in the constructor and returned from every onBind, so all bound clients share
     * one stub and one callback map.
     */
    private ICameraBinder.Stub mStub;
    /**
     * Main-looper handler that both startPlay and stopPlay post to, so a stop posted after a start
     * runs after it in the same queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public RemoteCameraService() {
        mStub = new ICameraBinder.Stub() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // This runs before every method dispatch. If the calling uid's packages do not
                // include the named package, false is returned and the transaction never reaches
                // the generated stub, so none of the methods below run.
                PackageManager pm = RemoteCameraService.this.getPackageManager();
                String[] pkgs = pm.getPackagesForUid(Binder.getCallingUid());
                if(!PackageChecker.containsPackage(pkgs, "com.xiaomi.mitv.smartpanel")) {
                    AVLog.logAll(TAG, "onTransact not support");
                    return false;
                }
                return super.onTransact(code, data, reply, flags);
            }

            @Override
            public void getAllCamera(ICameraInfoCallback callback) {
                TvCameraApi.impl().getAllCamera(callback);
            }

            @Override
            public void getCurrentFloatCamera(ICameraInfoCallback callback) {
                TvCameraApi.impl().getCurrentFloatCamera(callback);
            }

            @Override
            public void startFloatWindow(String did) {
                TvCameraApi.impl().startFloatWindow(did);
            }

            @Override
            public void closeFloatWindow() {
                TvCameraApi.impl().closeFloatWindow();
            }

            @Override
            public boolean isExistCameraFloatWindow() {
                return TvCameraApi.impl().isExistCameraFloatWindow();
            }

            @Override
            public void setFloatWindowState(boolean existFloatWindow, boolean exist) {
                TvCameraApi.impl().setFloatWindowState(existFloatWindow, exist);
            }

            // Holds the controller callback from the latest startPlay for each did. A second start
            // for the same did replaces the entry, and stopPlay removes it to hand to release. It
            // is synchronized because binder methods can run on several binder threads at once.
            Map<String, ICameraControllerCallback> mCallbackMap = Collections.synchronizedMap(new HashMap<>());

            @Override
            public void startPlay(final String did, final ICameraPlayCallback callback) {
                AVLog.debugFormat(TAG, "startPlay %s", did);
                DeviceStat deviceStat = AVHostHolder.getHost().getDeviceByDid(did);
                // An unknown did returns without any callback or stats, so the caller hears
                // nothing.
                if(deviceStat == null) {
                    return;
                }
                // With no network the caller gets error -2 and its message, and no start is
                // recorded in PlaybackStats. A RemoteException here is only printed.
                if(!NetworkUtils.isNetworkAvailable(RemoteCameraService.this)) {
                    try {
                        callback.onErrorInfo(-2
                                , CameraErrorCode.getErrorMsgFromCode(-2, deviceStat.model));
                        return;
                    }catch (RemoteException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                PlaybackStats.getInstance().onStartPlay(did, deviceStat.model, STAT_SOURCE_REMOTE, false);
                // The controller is looked up from the device built for this DeviceStat. The
                // callback below bridges its events to the remote ICameraPlayCallback.
                final ICameraViewController controller = CameraControllerManager.INSTANCE.getCameraPlayerController(TVDeviceFactory
                        .getDevice(deviceStat));
                ICameraControllerCallback rawCallback = new ViewCameraControllerCallback() {
                    @Override
                    public Surface getSurface() {
                        try {
                            // If the remote call fails, the controller gets a null surface.
                            return callback.getSurface();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void setVideoSize(int i, int i2) {
                        try {
                            callback.setVideoSize(i, i2);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorInfo(int errorCode, String errorInfo) {
                        try {
                            callback.onErrorInfo(errorCode, errorInfo);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The failure is recorded even when forwarding it to the remote side
                        // threw.
                        PlaybackStats.getInstance().onPlayFailed(did, errorCode);
                    }

                    @Override
                    public void onFirstFrame() {
                        PlaybackStats.getInstance().onPlaySuccess(did);
                    }

                    @Override
                    public void onFirstVideoShow() {

                    }

                    @Override
                    public void onPowerChange(boolean b) {
                        // Only a power-off (false) is reported, as error 12 with the model's
                        // power-off tip. A power-on is ignored.
                        if(!b) {
                            try {
                                callback.onErrorInfo(12
                                        , CameraErrorCode.getCameraPowerOffTips(deviceStat.model));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onCtrlData(String s, int i, byte[] bytes) {

                    }
                };
                // Stored before the post, so a stopPlay that arrives right after can already find
                // it.
                mCallbackMap.put(did, rawCallback);
                // The controller is started on the main thread rather than on the binder thread.
                mHandler.post(() -> {
                    controller.startPlay(rawCallback);
                });
            }

            @Override
            public void stopPlay(String did) {
                AVLog.debugFormat(TAG, "stopPlay stop %s", did);
                // Recorded at once on the binder thread, while the release itself is posted to the
                // main thread behind any pending start.
                PlaybackStats.getInstance().onPlayStop(did);
                mHandler.post(() -> {
                    // remove returns null when no start was stored for did, and release then
                    // receives that null.
                    CameraControllerManager.INSTANCE.release(did, mCallbackMap.remove(did));
                });
            }

            @Override
            public int getApiLevel() {
                AVLog.debug(TAG, "getApiLevel 1");
                // Fixed at 1 and logged on every call.
                return 1;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }
}

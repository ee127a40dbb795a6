/*
 * Drives live camera playback for one device. startPlay either fetches the device spec or goes
 * straight to doStartPlay, which passes the request through a chain of gates: retry budget,
 * cat-eye wakeup, a one-time power check and a password update, and then hands a surface to the
 * shared player. Device and player callbacks call back into doStartPlay, so each gate is checked
 * again after its async step finishes. Player errors come back through mInnerPanelPlayCallback
 * into onVideoPlayError, which either retries, often with a delay on the main-thread handler, or
 * ends in showError, which releases everything and reports a code. Stop and release act only for
 * the callback currently attached, and release nulls the handler so that delayed work is dropped
 * until the next startPlay.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sylanor.AVLog;
import app.sylanor.PanelSubscribeCallback;

import com.xiaomi.smarthome.camera.XmActionCallback;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.camera.XmVideoViewGl;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.fastvideo.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础相机控制工具
 * this class to do some main control to sdk
 */
class CameraViewController implements ICameraViewController {
    /**
     * Retry budget once a first frame has arrived; onFirstFrame raises mMaxRetryCount to this.
     */
    private static final int MAX_RETRY_PLAY_COUNT = 4;
    /**
     * Retry budget set by each startPlay, before any frame has been seen.
     */
    private static final int MIN_RETRY_PLAY_COUNT = 2;
    /**
     * Extra password-update attempts after the first, so a failing update is tried three times in
     * total before error 5.
     */
    private static final int UPDATE_PWD_RETRY_TIME = 2;
    private final CtrlCameraDevice mCameraDevice;
    private final IAllCameraPlayer mCameraPlayer;
    /**
     * The constructor adds the device id and hash code, so log lines from separate controller
     * instances can be told apart.
     */
    private String TAG = "CVC_";
    /**
     * Set when a guarded power check starts and cleared nowhere here, so the checks in doStartPlay
     * and onVideoPlayError each run at most once per controller.
     */
    private boolean mIsPowerCheck = false;
    /**
     * Main-thread handler for delayed retries; release sets it to null, which makes postDelayed
     * drop work, and startPlay creates a new one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment the player is asked to start until stopPlay or showError clears it.
     */
    private boolean mStart;
    private int mRetryCount;
    private int mMaxRetryCount;
    /**
     * Set by doStartPlay and cleared by release; while it is set and the device is on, startPlay
     * skips the spec fetch.
     */
    private boolean mGetSpec;
    /**
     * Whether the current VideoView has reported shown video; used to replay onFirstVideoShow to a
     * newly attached callback.
     */
    private boolean mVideoShowing;

    private ICameraControllerCallback mControllerCallback;
    private VideoView mVideoView;
    /**
     * Last power state pushed by the power subscription; starts true, and while false, startPlay
     * fetches the spec again.
     */
    private boolean mIsDevicePowerOn = true;

    CameraViewController(CtrlCameraDevice baseCameraDevice) {
        mCameraDevice = baseCameraDevice;
        TAG = TAG + mCameraDevice.getDid() + String.format("_%2d", hashCode());
        this.mCameraPlayer = AllPanelCameraPlayer.getCameraClient(mCameraDevice);
        AVLog.debug(TAG, "create");
    }

    /**
     * Used by the spec fetch. A failed check counts as a retry, while a successful one subscribes
     * to power changes if the device is on, pushes the current state into refreshPowerStatus and
     * starts play without using the budget.
     */
    private void checkPower() {
        mCameraDevice.checkPowerStatus(new Callback<Void>() {

            @Override
            public void onFailure(int i, String str) {
                doStartPlay(true);
            }

            @Override
            public void onSuccess(Void obj) {
                if (mCameraDevice.isPowerOn()) {
                    subscribePowerChangeListener("prop.power");
                }
                mCameraDevice.refreshPowerStatus("prop.power", mCameraDevice.isPowerOn());
                doStartPlay(false);
            }
        });
    }

    /**
     * Returns true only when a wakeup request was sent, which tells doStartPlay to stop there
     * while the request's callbacks resume the flow. Nothing is sent for a device that is not a
     * cat-eye, for one with MISS support, or when it is already woken.
     */
    private boolean checkWakeup() {
        if (!mCameraDevice.isLoockCateye() || mIsWakeUp || mCameraDevice.getSupportMISS()) {
            return false;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("video", 1);
        } catch (Exception e) {
        }
        // On success the device counts as woken and the spec is fetched again, which leads back
        // into doStartPlay, where this check now returns false.
        mCameraDevice.callMethod("wakeup", jSONObject, new Callback<String>() {

            @Override
            public void onSuccess(String str) {
                mIsWakeUp = true;
                mWakeUpTimes = 0;
                mLastWakeUpTime = System.currentTimeMillis();
                getSpec();

            }

            @Override
            public void onFailure(int i, String str) {
                // Failures other than code -2 are retried one second apart; after five retries, or
                // at once on -2, error 11 is shown.
                if (mWakeUpTimes < 5 && i != -2) {
                    mWakeUpTimes++;
                    postDelayed(() -> checkWakeup(), (long) 1000);
                    return;
                }
                mWakeUpTimes = 0;
                showError(11);
            }
        }, null);
        return true;
    }

    /**
     * Each call passes through the gates in order and stops at the first one that starts async
     * work. That work calls back here with isRetry false, so only failures use the budget.
     */
    private void doStartPlay(boolean isRetry) {
        mGetSpec = true;
        AVLog
                .debugFormat(TAG, "startPlay isRetry %b retryCount %d:%d", isRetry, mRetryCount, mMaxRetryCount);
        // Post-increment: the current count is compared, then bumped. With the starting budget of
        // 2, retries at counts 0 and 1 go ahead and the third retry shows error 6. Only retries
        // (isRetry true) use the budget.
        if (isRetry && mRetryCount++ >= mMaxRetryCount) {
            // Budget exhausted: showError releases the player and view before reporting code 6.
            showError(6);
        } else if (checkWakeup()) {
        } else {
            // Both outcomes of this one-time check come back with isRetry false; mIsPowerCheck
            // stays set, so the next pass goes on to the password and play steps.
            if (mCameraDevice.needCheckPower() && !mIsPowerCheck) {
                mIsPowerCheck = true;
                mCameraDevice.checkPowerStatus(new Callback<Void>() {

                    @Override
                    public void onFailure(int i, String str) {
                        AVLog.debug(TAG, "getPower error=" + str);
                        doStartPlay(false);
                    }

                    @Override
                    public void onSuccess(Void obj) {
                        doStartPlay(false);
                        AVLog
                                .debugFormat(TAG, "getPower %b", mCameraDevice.isPowerOn());
                    }
                });
            } else if (mCameraDevice.needUpdatePwd()) {
                // Success returns to doStartPlay, so needUpdatePwd is asked again before playing.
                updatePwd(UPDATE_PWD_RETRY_TIME);
            } else {
                playerStart();
            }
        }
    }

    /**
     * The callback routes each outcome back to the matching controller method, so the device side
     * decides whether to check power, subscribe, start play or fail.
     */
    private void getSpec() {
        AVLog.debugFormat(TAG, "getSpec: %d", mRetryCount);
        mCameraDevice.getSpecPropertiesFromServer(new ICameraUpdatePropertyCallback() {

            @Override
            public void checkPower() {
                AVLog.debug(TAG, "checkPower: ");
                CameraViewController.this.checkPower();
            }

            @Override
            public void showError(int code) {
                AVLog.debug(TAG, "showError: " + code);
                CameraViewController.this.showError(code);

            }

            @Override
            public void startPlay() {
                AVLog.debug(TAG, "startPlay: ");
                doStartPlay(false);
            }

            @Override
            public void subscribePowerChangeListener(String powerKey) {
                CameraViewController.this.subscribePowerChangeListener(powerKey);
            }
        });
    }

    /**
     * Maps a player error code to an outcome; the first test reads as (MISS support and code 15)
     * or code 36. Branch order matters: on a cat-eye, -90 is retried before the general -42/-90
     * branch could show error 1.
     */
    private void onVideoPlayError(int i, String str) {
        AVLog.logAll(TAG, "onVideoPlayError error " + i + ":" + str);
        if (mCameraDevice.getSupportMISS() && i == 15 || i == 36) {
            showError(10);
        } else if (i == PanelDeviceModelManager.getInstance
                ().getMaxConnectErrorCode(mCameraDevice.getModel())) {
            showError(10);
        } else if (mCameraDevice.isLoockCateye() && i == -90) {
            // A wakeup more than six seconds old counts as expired, so the retry sends a new one;
            // with mLastWakeUpTime still at -1 the gap is always over six seconds.
            if (System.currentTimeMillis() - mLastWakeUpTime > 6000) {
                mIsWakeUp = false;
            }
            postDelayed(() -> doStartPlay(true), 400);
        } else if (i == -42 || i == -90) {
            showError(1);
        } else if (i == -48) {
            showError(10);
        } else if (!mCameraDevice.isSyvoLin() && !mIsPowerCheck) {
            mIsPowerCheck = true;
            mCameraDevice.checkPowerStatus(new Callback<Void>() {

                @Override
                public void onFailure(int i, String str) {
                    doStartPlay(true);
                }

                @Override
                public void onSuccess(Void obj) {
                    if (!mCameraDevice.isPowerOn()) {
                        showError(12);
                    } else {
                        doStartPlay(false);
                    }
                }
            });
        } else if (mRetryCount >= mMaxRetryCount ||
                mControllerCallback == null || isFirstFrame()) {
            doStartPlay(true);
        } else {
            // Otherwise the wait grows with the count: at mRetryCount 0 the retry runs at once,
            // and at 1 it waits 2000 ms.
            postDelayed(() -> doStartPlay(true), (long) (mRetryCount * 2000));
        }
    }

    /**
     * Prefers the surface supplied by the callback, then the VideoView's; if the view exists but
     * has no surface yet, play starts when the surface becomes available. With no callback, or
     * with no surface and no view, nothing starts.
     */
    private void playerStart() {
        AVLog.debug(TAG, "playerStart");
        if (mControllerCallback == null) {
            return;
        }
        Surface surface = mControllerCallback.getSurface();
        if (surface != null) {
            realStartPlay(surface);
        } else if (mVideoView != null &&
                mVideoView.getSurface() == null) {
            mVideoView.setOnSurfaceAvailableListener(() -> {
                // Checked again because release may have cleared mVideoView before the surface
                // arrived.
                if (mVideoView != null) {
                    realStartPlay(mVideoView.getSurface());
                }
            });
        } else if (mVideoView != null) {
            realStartPlay(mVideoView.getSurface());
        }
    }

    /**
     * Drops the runnable when release has cleared the handler.
     */
    private void postDelayed(Runnable runnable, long j) {
        if (handler != null) {
            handler.postDelayed(runnable, j);
        }
    }

    /**
     * A null surface is logged and ignored, leaving mStart unchanged.
     */
    private void realStartPlay(Surface surface) {
        AVLog.debug(TAG, "realStartPlay");
        if (surface == null) {
            AVLog.error(TAG, "surface is not available");
            return;
        }
        mStart = true;
        mCameraPlayer.startPlay(surface, mInnerPanelPlayCallback);
    }

    /**
     * Releases with the current callback so that release's identity check passes, then reports the
     * code with a model-specific message. The callback stays attached, so a later startPlay with
     * it can try again.
     */
    private void showError(int i) {

        mStart = false;
        AVLog.debugFormat(TAG, "showError:%d", i);
        release(mControllerCallback);
        if (mControllerCallback != null) {
            mControllerCallback
                    .onErrorInfo(i, CameraErrorCode.getErrorMsgFromCode(i, mCameraDevice
                            .getModel()));
        }
    }

    /**
     * Subscribes only when a key is given and no subscription id is held; the id arrives later in
     * mPowerChangeListener.onSuccess and is what release uses to unsubscribe.
     */
    private void subscribePowerChangeListener(String str) {
        if (!TextUtils.isEmpty(str) && TextUtils.isEmpty(mSubId)) {
            mSubscribeKey = str;
            mCameraDevice.getCameraProperties().setProperty(mSubscribeKey, Boolean.valueOf(true));
            mCameraDevice.getPropertyManger().subscribe(str, 10, mPowerChangeListener);
        }
    }

    /**
     * retryTime counts down on each failure, with one second between tries, and at 0 the next
     * failure shows error 5; starting from 2, that makes three tries.
     */
    private void updatePwd(int retryTime) {
        AVLog.logAll(TAG, "updatePwd, retryTime = " + retryTime);
        mCameraDevice.updatePwd(new Callback<XmP2PInfo>() {
            @Override
            public void onFailure(final int i, final String str) {
                if (retryTime > 0) {
                    postDelayed(() -> updatePwd(retryTime - 1), 1000);
                    return;
                }
                AVLog.logAll(TAG, "updatePwd failed, can't get info, error = " + i + ", errorInfo = " + str);
                showError(5);
            }

            @Override
            public void onSuccess(XmP2PInfo obj) {
                doStartPlay(false);
            }
        });
    }

    /**
     * Sends a wakeup call with an empty parameter object to a woken cat-eye when play stops;
     * unlike checkWakeup, it carries no video flag.
     */
    private void wakeupStop(Callback callback) {
        if (mCameraDevice.isLoockCateye() &&
                mIsWakeUp) {
            JSONObject jSONObject = new JSONObject();
            mCameraDevice.callMethod("wakeup", jSONObject, callback);
        }
    }

    /**
     * Attaches the video view to frameLayout for this callback. An existing view that already has
     * a surface is reused and moved; otherwise any old view is released and a new one is made for
     * the device's full id. z sets whether the view is touchable, and bitmap sets its mask.
     */
    @Override
    public void addVideoView(ICameraControllerCallback controllerCallback,
                             FrameLayout frameLayout, boolean z,
                             Bitmap bitmap) {
        mControllerCallback = controllerCallback;


        if (mVideoView != null && mVideoView.getSurface() != null) {
            AVLog.debug(TAG, "addVideoView reset");
            mVideoView.setMask(bitmap);
            if (mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            // The reused view will not report its first video again, so a new callback is told now
            // if video was already showing.
            if (mVideoShowing && mControllerCallback != null) {
                mControllerCallback.onFirstVideoShow();
                AVLog.debug(TAG, "onFirstVideoShow fake");
            }
        } else {
            AVLog.debug(TAG, "addVideoView create");
            if (mVideoView != null) {
                if (mVideoView.getParent() != null) {
                    ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
                }
                mVideoView.release();
            }
            mVideoView = new VideoView(frameLayout.getContext(), bitmap);
            mVideoView.attachVideoRemote(mCameraDevice.getFullDid());
        }

        // Cleared after the replay above; the scale listener sets it again when the view reports
        // video.
        mVideoShowing = false;
        mVideoView.setAutoRelease(false);
        mVideoView.setTouchable(z);
        mVideoView.resetScale();
        // -1 by -1 is MATCH_PARENT in both directions.
        frameLayout.addView(mVideoView, -1, -1);
        mVideoView.setOnScaleListener(new XmVideoViewGl.OnScaleListener() {
            @Override
            public void onFirstVideoShow() {
                mVideoShowing = true;
                if (mControllerCallback != null) {
                    mControllerCallback.onFirstVideoShow();
                }
                AVLog.debug(TAG, "onFirstVideoShow");
            }
        });
        mVideoView.setVideoViewListener(() -> {
            if (mControllerCallback != null) {
                mControllerCallback.onViewClick();
            }
        });

    }

    @Override
    public boolean isCalling() {
        if (mCameraPlayer != null) {
            return mCameraPlayer.isCalling();
        }
        return false;
    }

    @Override
    public boolean isDoorbell() {
        return mCameraDevice != null && mCameraDevice.isDoorRing();
    }

    /**
     * Used by onVideoPlayError and onProgress to tell whether the stream has already produced a
     * frame.
     */
    @Override
    public boolean isFirstFrame() {
        return mCameraPlayer.isFirstFrame();
    }

    @Override
    public boolean isStart() {
        return mStart;
    }

    /**
     * Returns false and does nothing when another callback has since been attached, so an earlier
     * owner cannot tear down a newer session. Otherwise it stops play, releases the view and the
     * player client, drops the power subscription, and clears mGetSpec and the handler so the next
     * startPlay fetches the spec and makes a new handler.
     */
    @Override
    public boolean release(ICameraControllerCallback cameraControllerCallback) {

        if (mControllerCallback != cameraControllerCallback) {
            AVLog.logAll(TAG, "release already replace");
            return false;
        }
        AVLog.debug(TAG, "release:" + mSubId);
        stopPlay(cameraControllerCallback);
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
        if (mCameraPlayer != null) {
            mCameraPlayer.stopPlay(mInnerPanelPlayCallback);
            mCameraPlayer.releaseClient(false, mInnerPanelPlayCallback);
        }

        if (mCameraDevice != null && mCameraDevice.getPropertyManger() != null) {
            if (!TextUtils.isEmpty(mSubscribeKey) && !TextUtils.isEmpty(mSubId)) {
                mCameraDevice.getPropertyManger().unsubscribe(mSubscribeKey, mSubId);
                mSubId = null;
            }
            mCameraDevice.getPropertyManger().clear();
        }
        mGetSpec = false;
        handler = null;
        return true;
    }

    @Override
    public void setDirection(int type, XmActionCallback xmActionCallback) {
        if (mCameraPlayer != null) {
            mCameraPlayer.setDirection(type, xmActionCallback);
        }
    }


    @Override
    public void setMute(boolean z) {

        if (mCameraPlayer != null) {
            mCameraPlayer.setMute(z);
        }
    }

    @Override
    public void setQuality(int i, XmActionCallback xmActionCallback) {
        if (mCameraPlayer != null) {
            mCameraPlayer.setQuality(i, xmActionCallback);
        }
    }

    @Override
    public void setVoiceType(int i) {
        if (mCameraPlayer != null) {
            mCameraPlayer.setVoiceType(i);
        }
    }

    /**
     * Unmutes before starting the call; stopCall stops the call and then mutes.
     */
    @Override
    public void startCall() {
        if (mCameraPlayer != null) {
            mCameraPlayer.setMute(false);
            mCameraPlayer.startCall();
        }
    }

    /**
     * Each session resets the budget to MIN_RETRY_PLAY_COUNT and the count to zero. The spec is
     * fetched first unless it was fetched already and the device is on; doorbells skip the fetch
     * and go straight to doStartPlay.
     */
    @Override
    public void startPlay(ICameraControllerCallback controllerCallback) {

        mControllerCallback = controllerCallback;
        mMaxRetryCount = MIN_RETRY_PLAY_COUNT;
        mRetryCount = 0;
        AVLog.debug(TAG, "FIRST_RENDER:startPlay");
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (!mIsDevicePowerOn || !mGetSpec) {
            if (mCameraDevice.isDoorRing()) {
                doStartPlay(false);
            } else {
                getSpec();
            }
        } else {
            doStartPlay(false);
        }
    }

    @Override
    public void stopCall() {
        if (mCameraPlayer != null) {
            mCameraPlayer.stopCall();
            mCameraPlayer.setMute(true);
        }
    }

    /**
     * Only the attached callback may stop play. The wakeup stop and the clearing of pending
     * retries happen only when the player reports that it stopped.
     */
    @Override
    public void stopPlay(ICameraControllerCallback cameraControllerCallback) {

        if (mControllerCallback != cameraControllerCallback) {
            AVLog.logAll(TAG, "stopPlay already replace");
            return;
        }
        AVLog.logAll(TAG, "stopPlay");
        mStart = false;
        if (mCameraPlayer != null && mCameraPlayer.stopPlay(mInnerPanelPlayCallback)) {
            wakeupStop(null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }


    /**
     * Receives player events: errors go to onVideoPlayError, and the other events are passed on to
     * mControllerCallback and the view.
     */
    private IPanelPlayCallback mInnerPanelPlayCallback = new IPanelPlayCallback() {

        @Override
        public void onCtrlData(String str, int i, byte[] bArr) {

        }

        @Override
        public void onErrorInfo(int errorCode, String errDec) {
            AVLog.debugFormat(TAG, "onErrorInfo %d ,%s", errorCode, errDec);
            onVideoPlayError(errorCode, errDec);
        }

        @Override
        public void onFirstFrame() {
            AVLog.debug(TAG, "onFirstFrame");
            if (mControllerCallback != null) {
                mControllerCallback.onFirstFrame();
            }
            if (mVideoShowing && mControllerCallback != null) {
                mControllerCallback.onFirstVideoShow();
            }
            // A stream that has produced a frame gets the larger budget for later errors until
            // startPlay resets it.
            mMaxRetryCount = MAX_RETRY_PLAY_COUNT;
        }

        @Override
        public void onProgress(int i) {
            AVLog.logAll(TAG, "progress = " + i);
            // Progress is forwarded only while the first frame is still pending.
            if (mControllerCallback != null && !isFirstFrame()) {
                mControllerCallback.onProgress(i);
            }
        }

        @Override
        public void setVideoSize(int i, int i2) {
            AVLog.debugFormat(TAG, "setVideoSize %d:%d", i, i2);
            if (mVideoView != null) {
                mVideoView.setVideoSize(i, i2);
            }
            if (mControllerCallback != null) {
                mControllerCallback.setVideoSize(i, i2);
            }
        }
    };

    /**
     * Consecutive failed wakeup calls, reset on success or when giving up.
     */
    private int mWakeUpTimes = 0;
    private String mSubscribeKey;
    private boolean mIsWakeUp = false;
    /**
     * Time of the last successful wakeup; -1 until one happens.
     */
    private long mLastWakeUpTime = -1;
    /**
     * Power subscription id, set when subscribing succeeds and cleared on release.
     */
    private String mSubId;

    /**
     * Handles the power subscription: stores its id and turns each pushed power value into
     * mIsDevicePowerOn.
     */
    private PanelSubscribeCallback mPowerChangeListener = new PanelSubscribeCallback() {

        @Override
        public void onFailure(int i, String str) {

        }

        @Override
        public void onSuccess(String str) {
            AVLog.debug(TAG, "ISubCallBackForPanel " + str);
            mSubId = str;
        }

        // Reads the first entry of the "value" array in the first pushed object; an empty array
        // throws JSONException, which is caught and printed. Only a change of state is acted on,
        // and a switch to on restarts play through startPlay with the current callback.
        @Override
        public void onReceive(String str, String str2, JSONArray jSONArray) {
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(0);
                if (jSONObject != null) {
                    JSONArray optJSONArray = jSONObject.optJSONArray("value");
                    if (optJSONArray != null) {
                        boolean result = getBooleanProperty(optJSONArray.get(0).toString(), false);
                        AVLog.debug(TAG, "onReceive: powerOn=" + mIsDevicePowerOn + "   &&" + result);
                        if (mIsDevicePowerOn != result) {
                            mIsDevicePowerOn = result;
                            if (mControllerCallback != null) {
                                mControllerCallback.onPowerChange(mIsDevicePowerOn);
                            }
                            if (mIsDevicePowerOn) {
                                startPlay(mControllerCallback);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Values arrive here as strings, so "true" and "on" give true, "off" gives false, and
        // anything else, including "false", gives the default z; for example, "1" gives false with
        // the default used above.
        public boolean getBooleanProperty(Object obj, boolean z) {
            if (obj == null) {
                return z;
            }
            if (obj instanceof Boolean) {
                return ((Boolean) obj).booleanValue();
            }
            if ("on".equals(obj)) {
                return true;
            }
            if ("true".equals(obj)) {
                return true;
            }
            return "off".equals(obj) ? false : z;
        }

    };
}

/*
 * Drives one camera's live stream over a P2P connection and passes its audio and video frames to
 * an ICameraPlayerListener. Public calls such as start, stop, pause, resume and release only post
 * messages to a private HandlerThread, so connect, play and disconnect run one at a time and in
 * order on that thread. start posts MSG_INIT; its handler builds the AntsCamera and then posts
 * MSG_START, which connects and plays. Frames and errors come back through mAntsCameraListener,
 * which adds a 28-byte info header to each frame before handing it on. updatePwd fills the shared
 * P2PDevice from two HTTP calls, first the TNP server string when it is missing and then the
 * device password, after which needUpdatePwd returns false.
 */
package com.xiaomi.smarthome.camera.panel.syvolin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.sylanor.AVHostHolder;
import app.sylanor.AVLog;

import com.p2p.pppp_api.PPPP_APIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Packet;
import com.tutk.P2PUtils;
import com.xiaomi.camera.utils.HmacSha1;
import com.xiaomi.smarthome.camera.ICameraPlayerListener;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.mjbuffer.MjBuffer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class XYCameraDevice {

    public static final String MODEL = "yunyi.camera.v1";
    protected static final int MSG_CONNECT = 2;
    protected static final int MSG_DISCONNECT = 3;
    protected static final int MSG_INIT = 1;
    protected static final int MSG_NONE = 0;
    protected static final int MSG_PAUSE = 6;
    protected static final int MSG_RELEASE = 8;
    protected static final int MSG_RESUME = 7;
    protected static final int MSG_START = 4;
    protected static final int MSG_STOP = 5;
    public static final int RESOLUTION_AUTO = 0;
    public static final int RESOLUTION_HIGH = 1;
    public static final int RESOLUTION_NORMAL = 2;
    private static final String SYVOLIN_TOKEN = "SYVOLIN_HMAC_KEY_PLACEHOLDER";
    /**
     * Set by release and cleared by start once it has rebuilt the handler thread; doRelease
     * deinitializes the TNP client only while this is still set.
     */
    private boolean isRelease;
    /**
     * Written on the camera thread in initAntsCamera and read from caller threads, for example in
     * setEnableAudio and setResolution.
     */
    private volatile AntsCamera mAntsCamera;
    private Handler mCameraHandler;
    private ICameraPlayerListener mCameraListener;
    private String TAG = "SyvoLinCameraDevice";
    /**
     * Starts at RESOLUTION_AUTO and is sent to the camera again on every connect success.
     */
    private int mCurrentRes = 0;
    private boolean mEnableAudio = true;
    /**
     * Only ever 0 or 1: p2pInitial increments it only from 0, and p2pUnInitial never lets it drop
     * below 0.
     */
    private volatile int mP2PInitialRef = 0;
    protected volatile boolean mIsPlaying = false;

    private AntsCameraListener mAntsCameraListener = new AntsCameraListener() {
        // Reset on each connect success so that progress 100 is reported once for each connection.
        private boolean first_flag = true;

        @Override
        public void receiveAudioFrameData(AVFrame avFrame) {
            if (mCameraListener != null && avFrame != null) {
                AVLog.debugFormat(TAG, "receiveAudioFrameData %d", avFrame.frmData.length);
                mCameraListener.onAudioData(avFrame.frmData, frameToAudioInfo(avFrame));
            }
        }

        @Override
        public void receiveConnectSuccess() {
            first_flag = true;
            // Applies the last chosen resolution to the new connection, so a quality chosen before
            // the camera existed still takes effect.
            setResolution(mCurrentRes, null);
        }

        @Override
        public void receiveErrorState(String s, int error, int state) {
            AVLog.logAll(TAG, "receiveErrorState step = [" + s + "], state = [" + error + "], reason = [" + state + "]");
            // Code -20012 is only logged. Any other code marks playback stopped, queues a
            // disconnect on the camera thread and reports the error together with the step text.
            if (error != -20012) {
                mIsPlaying = false;
                mCameraHandler.sendEmptyMessage(MSG_STOP);
                if (mCameraListener != null) {
                    mCameraListener.onError(error, String.format("[%s] %d", s, state));
                }
            }
        }

        @Override
        public void receiveSendIOError(int i, int i1) {

        }

        @Override
        public void receiveSpeakEnableInfo(boolean b) {

        }

        @Override
        public void receiveVideoFrameData(AVFrame avFrame) {
            // first_flag is reset on every connect, so progress 100 is reported for the first
            // video frame after each connect.
            if (mCameraListener != null && first_flag) {
                mCameraListener.onProgress(100);
            }
            first_flag = false;
            if (mCameraListener != null && avFrame != null) {
                mCameraListener.onVideoData(avFrame.frmData, frameToVideoInfo(avFrame));
                // The frame is also stored under the prefixed did from getDid, not under the bare
                // uid.
                MjBuffer.put(getDid(), avFrame.frmData, avFrame.getTimestamp_ms(), avFrame.isIFrame(), 0);
            }
        }

        @Override
        public void receiveVideoInfoChanged(AVFrame avFrame) {

        }

        @Override
        public void receiveConnectingProgress(int i) {

        }

        @Override
        public void receivePasswordError(int i, int i1) {
            AVLog.logAll(TAG, "receivePasswordError: " + i + ":" + i1);
            if (mCameraListener != null) {
                mCameraListener.onError(i1, "password error");
            }
        }
    };

    private final P2PDevice mP2PDevice;
    private volatile boolean syvolinInitFlag = false;

    /**
     * Returns 2 when the did has a hyphen after its first character, else 1 when it has no
     * uppercase letter, else 0. For example, "ab-12" gives 2, "abc123" gives 1 and "ABC123" gives
     * 0.
     */
    public static int checkTypeByDid(String str) {
        char c;
        if (hasUnderline(str)) {
            c = 2;
        } else {
            c = !hasUpperCase(str) ? (char) 1 : 0;
        }
        return c;
    }

    /**
     * The camera object is not created here; the constructor only starts the TNP client and the
     * handler thread, and the camera is built later when start posts MSG_INIT.
     */
    public XYCameraDevice(DeviceStat deviceStat) {
        mP2PDevice = createP2PDevice(deviceStat);
        TAG += deviceStat.name;
        init();
    }

    private P2PDevice createP2PDevice(DeviceStat deviceStat) {
        String did = deviceStat.did;

        // Drops the six-character "yunyi." prefix; getDid adds it back for the server calls and
        // for MjBuffer.
        if (did.startsWith("yunyi.")) {
            did = did.substring(6);
        }

        // The raw offset is truncated to whole hours, so a +5:30 zone (19800000 ms) gives 5.
        // Daylight saving time is not included.
        long convert = TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS);
        String model = deviceStat.model;
        int checkTypeByDid = checkTypeByDid(did);
        return new P2PDevice(did,
                did,
                "",
                null,
                checkTypeByDid,
                "",
                "",
                model,
                true,
                (int) convert);
    }

    private void doPause() {
        try {
            AVLog.logAll(TAG, "doPause() called");
            if (mAntsCamera == null) {
                AVLog.logAll(TAG, "Camera is not ready");
                return;
            }
            // The connection stays open; doResume calls connect and startPlay again.
            mAntsCamera.pausePlay();
            mIsPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doRelease() {
        synchronized (this) {
            // A start() after release() has taken the TNP client over.
            if (isRelease) {
                deinitTNPClient();
            }
        }
        // After quit, messages posted to this handler are dropped until start calls init and
        // builds a new thread and handler.
        mCameraHandler.getLooper().quit();
    }

    private void doResume() {
        try {
            AVLog.logAll(TAG, "doResume() called");
            if (mAntsCamera == null) {
                AVLog.logAll(TAG, "Camera is not ready");
                return;
            }
            // Unlike doStart, this does not reset the camera, re-apply the audio setting or take a
            // P2P reference.
            mAntsCamera.connect();
            mAntsCamera.startPlay();
            mIsPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doStart() {
        try {
            AVLog.logAll(TAG, "doStart() called");
            if (mAntsCamera == null) {
                AVLog.logAll(TAG, "Camera is not ready");
                return;
            }
            // Takes the P2P reference that doStop gives back through p2pUnInitial.
            p2pInitial();
            mAntsCamera.reset();
            if (mCameraListener != null) {
                // Progress goes 20 before connect and 40 after play starts; the listener reports
                // 100 on the first video frame.
                mCameraListener.onProgress(20);
            }
            mAntsCamera.setEnableListening(mEnableAudio);
            mAntsCamera.connect();
            mAntsCamera.startPlay();
            mIsPlaying = true;
            if (mCameraListener != null) {
                mCameraListener.onProgress(40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doStop() {
        try {
            AVLog.logAll(TAG, "doStop() called");
            if (mAntsCamera == null) {
                AVLog.logAll(TAG, "Camera is not ready");
                return;
            }
            // Cleared before disconnect so that isPlaying reads false even if disconnect throws.
            mIsPlaying = false;
            mAntsCamera.disconnect();
            p2pUnInitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the 28-byte header: the codec id in byte 0, the fixed value 8000 in bytes 8 to 11 and
     * the frame timestamp in bytes 12 to 15. All other bytes stay zero.
     */
    private static byte[] frameToAudioInfo(AVFrame aVFrame) {
        byte[] bArr = new byte[28];
        bArr[0] = (byte) aVFrame.getCodecId();
        System.arraycopy(Packet.intToByteArray(8000, false), 0, bArr, 8, 4);
        System.arraycopy(Packet.intToByteArray(aVFrame.getTimeStamp(), false), 0, bArr, 12, 4);
        return bArr;
    }

    /**
     * Same 28-byte layout as the audio header: the codec id in byte 0, 1 in byte 2 for an I-frame,
     * the width in bytes 8 to 9, the height in bytes 10 to 11 and the timestamp in bytes 12 to 15.
     */
    private static byte[] frameToVideoInfo(AVFrame aVFrame) {
        byte[] bArr = new byte[28];
        bArr[0] = (byte) aVFrame.getCodecId();
        bArr[2] = (byte) (aVFrame.isIFrame() ? 1 : 0);
        System.arraycopy(Packet.shortToByteArray((short) aVFrame.getVideoWidth(), false), 0, bArr, 8, 2);
        System.arraycopy(Packet.shortToByteArray((short) aVFrame.getVideoHeight(), false), 0, bArr, 10, 2);
        System.arraycopy(Packet.intToByteArray(aVFrame.getTimeStamp(), false), 0, bArr, 12, 4);
        return bArr;
    }

    static {
        // Loaded once when the class is first loaded. The P2P libraries are loaded separately in
        // initTNPClient.
        System.loadLibrary("AVAPIs");
        System.loadLibrary("IOTCAPIs");
    }

    /**
     * Gives back the prefixed form, for example uid "ABC" becomes "yunyi.ABC". A uid that already
     * has the prefix is returned unchanged.
     */
    private String getDid() {
        String did = mP2PDevice.uid;
        if (!did.startsWith("yunyi.")) {
            did = "yunyi." + did;
        }
        return did;
    }

    /**
     * Joins the entries in insertion order as key=value pairs separated by "&", drops the leading
     * "&" and signs the result. For example, {uid: "ABC"} is signed as "uid=ABC".
     */
    private static String getHmac(LinkedHashMap<String, String> map, String key) {
        String str = "";

        Iterator<String> it = map.keySet().iterator();

        while (it.hasNext()) {
            String key2 = it.next();
            str = str + "&" + key2 + "=" + map.get(key2);
        }

        if (str.length() > 0) {
            str = str.substring(1);
        }

        return HmacSha1.sign(str, key);
    }

    /**
     * On code 20000 with both InitString and DID present, fills the device and switches it to type
     * 2. If either is missing, success is still reported and the device is left unchanged. Any
     * other code fails with the whole JSON. If parsing throws, failure is reported with -1.
     */
    private void getTnpServerString(final P2PDevice dev, final com.xiaomi.smarthome.device.api.Callback callback) {
        // The request sends the uid together with an HMAC computed over that same uid.
        Map<String, String> paramsMap = new HashMap();
        paramsMap.put("uid", dev.uid);

        LinkedHashMap<String, String> map = new LinkedHashMap();

        map.put("uid", dev.uid);

        paramsMap.put("hmac", getHmac(map, "SYVOLIN_HMAC_KEY_PLACEHOLDER"));

        AVHostHolder.getHost().callHttpApi(MODEL, "https://api.syvolin.com/v4/tnp/device_info_mi", "GET", paramsMap, new com.xiaomi.smarthome.device.api.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String str;
                try {
                    int code = jsonObject.optInt("code");

                    if (code == 20000) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String initString = data.optString("InitString", "");
                        str = data.optString("DID", "");
                        if (TextUtils.isEmpty(initString) || TextUtils.isEmpty(str)) {
                            callback.onSuccess(data);
                            return;
                        }
                        dev.tnpServerString = initString;
                        dev.p2pid = str;
                        dev.type = 2;
                        String oldLicense = data.optString("License");
                        if (!TextUtils.isEmpty(oldLicense)) {
                            // Keeps only the text before the first colon, so "K1:extra" stores
                            // "K1"; a license with no colon is stored whole.
                            dev.tnpLicenseDeviceKey = oldLicense.split(":")[0];
                        }
                        callback.onSuccess(data);
                        return;
                    }

                    callback.onFailure(code, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1, e.toString());
                }

            }

            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

        }, Parser.DEFAULT_PARSER);
    }

    /**
     * A hyphen at index 0 does not count, because indexOf must return a value above 0.
     */
    private static boolean hasUnderline(String str) {
        return str.indexOf("-") > 0;
    }

    private static boolean hasUpperCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isUpperCase(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes the TNP client before creating the thread, so later handler work can rely on it.
     * Each call makes a new HandlerThread and replaces mCameraHandler.
     */
    private void init() {
        initTNPClient(); // 初始化P2P
        HandlerThread thread = new HandlerThread("SyvoLinCameraDevice:" + mP2PDevice.uid);
        thread.start();
        mCameraHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        doStart();
                        break;
                    case MSG_STOP:
                        doStop();
                        break;
                    case MSG_PAUSE:
                        doPause();
                        break;
                    case MSG_RESUME:
                        doResume();
                        break;
                    case MSG_RELEASE:
                        doRelease();
                        break;
                    case MSG_INIT:
                        initAntsCamera();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Reuses the existing camera on repeat starts, so the listener is attached only once; it then
     * always posts MSG_START unless camera creation throws.
     */
    private void initAntsCamera() {
        try {
            AVLog.logAll(TAG, "initAntsCamera() ");

            if (mAntsCamera == null) {
                AntsCamera camera = AntsCameraManage.getAntsCamera(mP2PDevice);
                camera.setAntsCameraListener(mAntsCameraListener);
                mAntsCamera = camera;
            }
            mCameraHandler.sendEmptyMessage(MSG_START);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setResolution(int i, final Callback<Boolean> callback) {
        if (mAntsCamera == null) {
            AVLog.logAll(TAG, "setResolution: device is not ready");
            return;
        }

        // Type 2 cameras take the resolution directly, and the callback is never called on that
        // path. Other types go through a command, and the callback is notified when it answers.
        if (mAntsCamera.getCameraType() == 2) {
            mAntsCamera.setResolutionType(i);
        } else {
            mAntsCamera.getCommandHelper().setResolution(i, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onError(int errorCode) {
                    AVLog.logAll(TAG, "setResolution onError: errorCode = " + errorCode);
                    if (callback != null) {
                        callback.onFailure(errorCode, "");
                    }
                }

                @Override
                public void onResult(Integer integer) {
                    AVLog.logAll(TAG, "setResolution onResult: " + integer);
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }
            });
        }
        // Stored only when a camera exists; the early return above leaves mCurrentRes unchanged.
        mCurrentRes = i;
    }

    public void deinitTNPClient() {
        int PPPP_DeInitialize = PPPP_APIs.PPPP_DeInitialize();
        AntsLog.i(this.TAG, "TNP version:0x" + Integer.toHexString(PPPP_APIs.PPPP_GetAPIVersion()) + "; init ret:" + PPPP_DeInitialize);
        // Clearing the flag lets the next initTNPClient load the libraries and initialize again.
        this.syvolinInitFlag = false;
    }

    public void initTNPClient() {
        // The flag makes repeat calls no-ops until deinitTNPClient clears it.
        if (!this.syvolinInitFlag) {
            System.loadLibrary("miio_PPPP_API");
            System.loadLibrary("miio_webrtc_aecm");
            System.loadLibrary("miio_faad");
            int PPPP_Initialize = PPPP_APIs.PPPP_Initialize("".getBytes(), 12);
            AntsLog.i(this.TAG, "TNP version:0x" + Integer.toHexString(PPPP_APIs.PPPP_GetAPIVersion()) + "; init ret:" + PPPP_Initialize);
            this.syvolinInitFlag = true;
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean needUpdatePwd() {
        return mP2PDevice.pwd == null;
    }

    /**
     * Synchronized with p2pUnInitial, so the 0/1 check and the change to the count happen as one
     * step.
     */
    protected synchronized void p2pInitial() {
        if (mP2PInitialRef == 0) {
            AVLog.debug("P2PZC", "initial  yes  " + TAG);
            P2PUtils.initial(mP2PDevice.uid);
            mP2PInitialRef++;
        } else {
            AVLog.debug("P2PZC", "initial  no  " + TAG);
        }
    }

    protected synchronized void p2pUnInitial() {
        // An extra stop with no matching start is a no-op and cannot push the count below 0.
        if (mP2PInitialRef == 0) {
            AVLog.debug("P2PZC", "unInitial  no  " + TAG);
            return;
        }
        mP2PInitialRef--;
        if (mP2PInitialRef == 0) {
            AVLog.debug("P2PZC", "unInitial  yes  " + TAG);
            P2PUtils.unInitial(mP2PDevice.uid);
        } else {
            AVLog.debug("P2PZC", "unInitial  no  " + TAG);
        }
    }

    public void pause() {
        AVLog.logAll(TAG, "pause: ");
        mCameraHandler.sendEmptyMessage(MSG_PAUSE);
    }

    /**
     * Pending messages are removed first so a queued start or resume cannot run. Stop is queued
     * before release so disconnect happens before the looper quits. deinitTNPClient runs on the
     * camera thread after the queued stop.
     */
    public synchronized void release() {
        AVLog.debug(TAG, "release() called");
        isRelease = true;
        mCameraHandler.removeCallbacksAndMessages(null);
        mCameraHandler.sendEmptyMessage(MSG_STOP);
        mCameraHandler.sendEmptyMessage(MSG_RELEASE);
    }

    public void resume() {
        AVLog.logAll(TAG, "resume: ");
        mCameraHandler.sendEmptyMessage(MSG_RESUME);
    }

    public void setCameraListener(ICameraPlayerListener iCameraPlayerListener) {
        mCameraListener = iCameraPlayerListener;
    }

    public void setEnableAudio(boolean z) {
        mEnableAudio = z;
        // Stored for the next doStart, which applies it again after reset; it is also applied
        // right away when a camera exists.
        if (mAntsCamera != null) {
            mAntsCamera.setEnableListening(mEnableAudio);
        }
    }

    public void setVideoQuality(int i) {
        // Stored first so the choice survives even when setResolution returns early because no
        // camera exists yet.
        mCurrentRes = i;
        setResolution(i, null);
    }

    public synchronized void start() {
        AVLog.logAll(TAG, "start: ");
        // A start after release needs a new handler thread, because doRelease quits the old
        // looper.
        if (isRelease) {
            init();
            isRelease = false;
        }
        mCameraHandler.sendEmptyMessage(MSG_INIT);
    }

    public void stop() {
        AVLog.logAll(TAG, "stop: ");
        mCameraHandler.sendEmptyMessage(MSG_STOP);
    }

    public void updatePwd(final Callback<XmP2PInfo> callback) {
        AVLog.logAll(TAG, "doPrepare() called with: pincode = []");
        // Device types 1 and 2 need the TNP server string before the password. The fetch runs only
        // when that string is still empty.
        if ((mP2PDevice.type == 2 || mP2PDevice.type == 1) && TextUtils.isEmpty(mP2PDevice.tnpServerString)) {
            getTnpServerString(mP2PDevice, new Callback() {
                public void onFailure(int code, String message) {
                    // A failed fetch goes to the camera listener's onError, and the caller's
                    // callback is never called.
                    AVLog.logAll("CameraWidget", "syvolin doPrepare error. code " + code + " msg is " + message);
                    if (mCameraListener != null) {
                        mCameraListener.onError(code, message);
                    }
                }

                public void onSuccess(Object obj) {
                    updatePwd("", callback);
                }

            });
        } else {
            updatePwd("", callback);
        }
    }

    private void updatePwd(String str, final Callback callback) {
        String did = getDid();
        // A missing pincode is sent as an empty string.
        String showPassword = AVHostHolder.getHost().getDevicePincode(did);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("did", did);
            if (showPassword == null) {
                showPassword = "";
            }
            jsonObject.put("pincode", showPassword);
        } catch (JSONException e) {
            Log.e(TAG, "updatePwd: ", e);
            if (callback != null) {
                callback.onFailure(-1, e.toString());
            }
            return;
        }
        AVLog.logAll("miotreq", "SyvoLinCamera doPrepare");

        AVHostHolder.getHost().callSmartHomeApi("yunyi.camera.v1", "/home/yunyi", jsonObject, new Callback<JSONObject>() {
            @Override
            public void onFailure(int code, String message) {
                AVLog.logAll(TAG, "updatePwd onFailure: " + message);
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // the response carries the device password, so it is not logged
                AVLog.logAll(TAG, "updatePwd onSuccess");
                int ret = response.optInt("ret", 0);
                // The password is stored before ret is checked, and optString gives "" when the
                // key is absent, so after any response needUpdatePwd returns false.
                mP2PDevice.pwd = response.optString("password");
                // Success passes null to the callback. Any non-zero ret fails with that ret and an
                // empty message.
                if (ret == 0) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else if (ret == -1) {
                    if (callback != null) {
                        callback.onFailure(ret, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(ret, "");
                    }
                }
            }
        }, Parser.DEFAULT_PARSER);
    }
}

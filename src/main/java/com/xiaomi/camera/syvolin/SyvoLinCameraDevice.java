/*
 * Adapts a Syvolin P2P camera to the generic CameraDevice in two stages. Preparation
 * (startPrepare) may first fetch device info through an HMAC-signed HTTP GET, then posts the pin
 * code to the smart-home API; pwdCallback stores the returned password and reports prepared, pin
 * error or failure. Streaming runs on a private HandlerThread: public calls post message codes 4
 * to 8, which map to doStart, doStop, doPause, doResume and quitting the looper, so camera
 * operations run in the order posted. The shared AntsCamera is created once by initCamera, and
 * cameraListener sends SDK video frames to onFrame, audio to enqueueFrame and errors to
 * onFrameError.
 */
package com.xiaomi.camera.syvolin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.aac.utils.DecodeAAC;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.race604.drawable.wave.WaveDrawable;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.player.CameraUtils;
import com.xiaomi.camera.utils.HmacSha1;
import com.xiaomi.camera.utils.P2PUtils;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.yicamera.camera.R;

import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyvoLinCameraDevice extends CameraDevice {
    private static final String TAG = "SyvoLinCameraDevice";

    /**
     * Built once in the constructor with the "yunyi." prefix removed from the id;
     * requestDeviceInfo later fills its server fields and pwdCallback fills pwd.
     */
    private final P2PDevice p2pDevice;
    /**
     * Volatile because initCamera writes it on the caller's thread while the handler thread reads
     * it in doStart, doStop, doPause and doResume.
     */
    private volatile AntsCamera camera;
    /**
     * Last requested resolution code (0 until set); receiveConnectSuccess sends it again after
     * each new connection.
     */
    private int resolution = 0;
    /**
     * Speaker state kept even while no camera exists; doStart applies it after each reset.
     */
    private boolean listening = false;
    /**
     * Cleared by doStop and doPause on the handler thread; volatile so other threads see the
     * change.
     */
    private volatile boolean playing = false;
    /**
     * Bound to this device's own thread, so start, stop, pause and resume never overlap and run in
     * posting order.
     */
    private Handler handler;

    /**
     * Maps the smart-home reply to the prepare outcome: ret 0 means prepared, -1 means a wrong pin
     * code, and any other value is passed on as the error code.
     */
    private CameraUtils.Callback pwdCallback = new CameraUtils.Callback() {
        @Override
        public void onSuccess(JSONObject rsp) {
            Log.i(TAG, "updatePwd onSuccess");
            // A reply without "ret" defaults to 0 and is treated as success.
            int ret = rsp.optInt("ret", 0);
            // The password is stored before the result is checked, so a failed reply also
            // overwrites pwd (with an empty string if the field is missing).
            p2pDevice.pwd = rsp.optString("password");
            if (ret == 0) {
                onPrepared();
            } else if (ret == -1) {
                onPinCodeError();
            } else {
                onPrepareError(ret, "operate failed");
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Log.e(TAG, "updatePwd onFailure: " + errMsg);
            onPrepareError(errCode, errMsg);
        }
    };

    public SyvoLinCameraDevice(AbstractDevice abstractDevice) {
        super(abstractDevice);
        p2pDevice = createP2PDevice(abstractDevice);
        // The thread must be started before the Handler is built, because getLooper waits for the
        // running thread's looper.
        HandlerThread thread = new HandlerThread("SyvoLinCameraDevice:" + p2pDevice.uid);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 4 start, 5 stop, 6 pause, 7 resume, 8 quit the looper; other codes are
                // ignored.
                switch (msg.what) {
                    case 4:
                        doStart();
                        break;
                    case 5:
                        doStop();
                        break;
                    case 6:
                        doPause();
                        break;
                    case 7:
                        doResume();
                        break;
                    case 8:
                        // Once the looper quits, messages posted later are not run, so this device
                        // cannot stream again after connect().
                        handler.getLooper().quit();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void setSpeakerphone(boolean on) {
        // Remembered so doStart can apply it to a camera that is created or reset later.
        listening = on;
        if (camera != null) {
            camera.setEnableListening(on);
        }
    }

    @Override
    public void startStream() {
        Log.d(TAG, "start: ");
        // Creating the camera runs on the caller's thread; the connect and play steps are posted
        // to the handler thread.
        initCamera();
    }

    @Override
    public void stopStream() {
        Log.d(TAG, "stop: ");
        // Posts code 5, so doStop disconnects the camera but keeps the AntsCamera object for a
        // later startStream.
        handler.sendEmptyMessage(5);
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "pause: ");
        // Posts code 6, which runs doPause: playback is paused and the connection is not closed.
        handler.sendEmptyMessage(6);
    }

    @Override
    protected void startPrepare(final String pincode) {
        Log.d(TAG, "doPrepare() called");
        // Type 1 and 2 devices without a server init string must first fetch it; the others go
        // straight to the pin-code check.
        if ((p2pDevice.type == 2 ||
                p2pDevice.type == 1) &&
                TextUtils.isEmpty(p2pDevice.tnpServerString)) {
            requestDeviceInfo(p2pDevice, new CameraUtils.Callback() {
                @Override
                public void onSuccess(JSONObject object) {
                    // Runs even when the reply carried no InitString or DID, because
                    // requestDeviceInfo reports success in that case too.
                    updatePassword(pincode, pwdCallback);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    onPrepareError(errCode, errMsg);
                }
            });
        } else {
            updatePassword(pincode, pwdCallback);
        }
    }

    @Override
    protected void onAudioStart() {
        // The native AAC decoder is opened when audio starts and closed when it stops; decodeAudio
        // in between returns whatever the decoder reports.
        DecodeAAC.nOpen();
    }

    @Override
    protected void onAudioStop() {
        DecodeAAC.nClose();
    }

    @Override
    protected int decodeAudio(short frmNo, byte[] source, int size, byte[] target, int max) {
        return DecodeAAC.nDecode(source, size, target, max);
    }

    @Override
    public void connect() {
        Log.d(TAG, "release() called");
        // Pending start, stop or pause messages are dropped first, then stop runs before quit, so
        // the camera is disconnected before the handler thread ends.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(5);
        handler.sendEmptyMessage(8);
    }

    /**
     * Sends the device id and pin code to the "/home/yunyi" smart-home endpoint; the reply, or a
     * JSON build error as -1, goes to the given callback.
     */
    private void updatePassword(String pinCode, CameraUtils.Callback callback) {
        String did = p2pDevice.uid;
        // The API wants the prefixed id, the reverse of createP2PDevice stripping it: uid "abc123"
        // is sent as "yunyi.abc123".
        if (!did.startsWith("yunyi.")) {
            did = "yunyi." + did;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("did", did);
            // A null pin code is sent as an empty string, not omitted.
            if (pinCode == null) pinCode = "";
            params.put("pincode", pinCode);
        } catch (JSONException e) {
            Log.e(TAG, "updatePwd: ", e);
            if (callback != null) {
                callback.onFailure(-1, e.toString());
            }
            return;
        }
        CameraUtils.getSmartHomeApi().request("yunyi.camera.v1", "/home/yunyi", params, callback);
    }

    private void initCamera() {
        // The SDK camera is made once and reused by later starts; the listener is attached before
        // the volatile field is written, so the handler thread never sees a camera without a
        // listener.
        if (camera == null) {
            AntsCamera tmp = AntsCameraManage.getAntsCamera(p2pDevice);
            tmp.setAntsCameraListener(cameraListener);
            camera = tmp;
        }
        // Start is posted every time, even when the camera already existed.
        handler.sendEmptyMessage(4);
    }

    private void doStart() {
        Log.d(TAG, "doStart() called");
        if (camera == null) {
            Log.e(TAG, "Camera is not ready");
            return;
        }
        P2PUtils.init();
        // Order on the handler thread: reset, re-apply the speaker flag, connect, then start
        // playing.
        camera.reset();
        camera.setEnableListening(listening);
        camera.connect();
        camera.startPlay();
    }

    private void doStop() {
        Log.d(TAG, "doStop() called");
        if (camera == null) {
            Log.e(TAG, "Camera is not ready");
            return;
        }
        camera.disconnect();
        playing = false;
    }

    private void doPause() {
        Log.d(TAG, "doPause() called");
        if (camera == null) {
            Log.e(TAG, "Camera is not ready");
            return;
        }
        camera.pausePlay();
        playing = false;
    }

    private void doResume() {
        Log.d(TAG, "doResume() called");
        if (camera == null) {
            Log.e(TAG, "Camera is not ready");
            return;
        }
        // Unlike doStart, this neither resets the camera nor re-applies the listening flag.
        camera.connect();
        camera.startPlay();
    }

    /**
     * Camera type 2 takes the resolution directly; the other types get an SDK command whose reply
     * is only logged. With no camera, nothing is sent and the value is not stored.
     */
    private void setResolution(int resolution) {
        if (camera == null) {
            Log.w(TAG, "setResolution: device is not ready");
            return;
        }
        if (camera.getCameraType() == 2) {
            camera.setResolutionType(resolution);
        } else {
            camera.getCommandHelper().setResolution(resolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer integer) {
                    Log.i(TAG, "setResolution onResult: " + integer);
                }

                @Override
                public void onError(int errorCode) {
                    Log.e(TAG, "setResolution onError: errorCode = " + errorCode);
                }
            });
        }
        // Stored whether or not the command succeeded, so the next receiveConnectSuccess sends it
        // again.
        this.resolution = resolution;
    }

    @Override
    public int setVideoQuality(VideoQuality quality) {
        // The base class records the quality first, even when this method then returns -1 for lack
        // of a camera.
        super.setVideoQuality(quality);
        if (camera == null) {
            Log.w(TAG, "setVideoQuality: device is not ready");
            return -1;
        }
        int resolution;
        // MAX and HIGH map to 1, NORMAL and LOW to 2, and any other level to 0; the method returns
        // 0 once the request is handed to setResolution, not when the camera confirms it.
        switch (quality) {
            case MAX:
            case HIGH:
                resolution = 1;
                break;

            case NORMAL:
            case LOW:
                resolution = 2;
                break;
            default:
                resolution = 0;
                break;
        }
        setResolution(resolution);
        return 0;
    }

    private P2PDevice createP2PDevice(AbstractDevice device) {
        String uid = device.getDeviceId();
        // Strips the six-character "yunyi." prefix: "yunyi.abc123" becomes "abc123".
        if (uid.startsWith("yunyi.")) {
            uid = uid.substring(6);
        }
        // Whole hours of the raw zone offset, with daylight saving left out and fractions cut:
        // UTC+5:30 gives 19,800,000 ms, which converts to 5.
        final int tz = (int) TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS);
        String model = device.getDeviceModel();
        int type = SyvoLinCameraDevice.getDeviceType(uid);
        // The id fills both id slots; the server string and password start empty and are filled
        // later by requestDeviceInfo and pwdCallback.
        return new P2PDevice(uid, uid,
                "", null, type, "", "", model, true, tz);
    }

    /**
     * Guesses the device type from the id: a dash after the first character gives 2, otherwise any
     * upper-case letter gives 0, otherwise 1. For example, "ab-12" gives 2, "AB123" gives 0,
     * "ab123" gives 1, and "-AB" gives 0 because a dash at index 0 does not count.
     */
    public static int getDeviceType(String did) {
        if (hasDash(did)) {
            return 2;
        } else if (hasUpperCase(did)) {
            return 0;
        } else {
            return 1;
        }
    }

    private static boolean hasDash(String str) {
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
     * On code 20000 with both InitString and DID present, fills the device's server string, p2pid
     * and license key and forces type 2; if either is missing the device is left unchanged but
     * success is still reported. Any other code, a JSON array body or an HTTP failure is reported
     * as failure.
     */
    private void requestDeviceInfo(final P2PDevice device, final CameraUtils.Callback callback) {
        fetchDeviceInfo(device.uid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject data = response.optJSONObject("data");
                    String tnpServerString = data.optString("InitString", "");
                    String cs2Id = data.optString("DID", "");
                    if (TextUtils.isEmpty(tnpServerString) || TextUtils.isEmpty(cs2Id)) {
                        callback.onSuccess(data);
                        return;
                    }
                    device.tnpServerString = tnpServerString;
                    device.p2pid = cs2Id;
                    // Type 2 is set whatever the id suggested, and because tnpServerString is now
                    // non-empty, later startPrepare calls skip this request.
                    device.type = 2;
                    String license = data.optString("License");
                    if (!TextUtils.isEmpty(license)) {
                        // Only the part before the first colon is kept: a license of "k1:k2" gives
                        // "k1", and one with no colon is kept whole.
                        String[] tmpLicense = license.split(":");
                        device.tnpLicenseDeviceKey = tmpLicense[0];
                    }
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(code, response.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
                super.onSuccess(statusCode, headers, errorResponse);
                callback.onFailure(statusCode, errorResponse == null ? "null" : errorResponse.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onFailure(statusCode, errorResponse == null ? "null" : errorResponse.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onFailure(statusCode, errorResponse == null ? "null" : errorResponse.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Builds a GET with the uid and an HMAC signature of "uid=<uid>" as query parameters; the base
     * URL comes from the syvolin.api.url system property.
     */
    private static void fetchDeviceInfo(String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("uid", uid);
        String _key = "YOUR_HMAC_KEY";
        String hmac = signParams(map, _key);
        RequestParams params = new RequestParams(map);
        params.put("hmac", hmac);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The Syvolin device-info server is a setting (this machine unless set).
        String api = System.getProperty("syvolin.api.url", "http://127.0.0.1:18081/syvolin");
        client.get(api + "/v4/tnp/device_info_mi", params, handler);
        AntsLog.d("url", api + "/v4/tnp/device_info_mi?uid=" + uid + "&hmac=" + hmac);
    }

    /**
     * Joins entries as k=v with "&" in insertion order (hence the LinkedHashMap), drops the
     * leading "&", and signs the result with HMAC-SHA1: {uid: "abc"} is signed as "uid=abc".
     */
    private static String signParams(LinkedHashMap<String, String> params, String key) {
        String paramStr = "";
        for (String k : params.keySet()) {
            paramStr += "&" + k + "=" + params.get(k);
        }
        if (paramStr.length() > 0) {
            paramStr = paramStr.substring(1);
        }
        return HmacSha1.sign(paramStr, key);
    }


    /**
     * SDK callbacks: a new connection re-sends the stored resolution, video data and video-info
     * changes both go to onFrame, audio frames are queued, and the two error callbacks go to
     * onFrameError.
     */
    private AntsCameraListener cameraListener = new SimpleAntsCameraListener() {
        @Override
        public void receiveConnectSuccess() {
            super.receiveConnectSuccess();
            setResolution(resolution);
        }

        @Override
        public void receiveVideoFrameData(AVFrame avFrame) {
            onFrame(avFrame);
        }

        @Override
        public void receiveVideoInfoChanged(AVFrame avFrame) {
            onFrame(avFrame);
        }

        @Override
        public void receiveAudioFrameData(AVFrame avFrame) {
            enqueueFrame(avFrame);
        }

        @Override
        public void receiveErrorState(String step, int state, int error_code) {
            Log.d(TAG, "receiveErrorState step = [" + step + "], state = [" + state + "], " +
                    "reason = [" + error_code + "]");
            // The state is passed as the error code and the message holds step and reason: step
            // "connect" with reason 5 gives "[connect] 5".
            onFrameError(state, String.format("[%s] %d", step, error_code));
        }

        @Override
        public void receivePasswordError(int state, int error_code) {
            Log.w(TAG, "receivePasswordError: " + state + ":" + error_code);
            // Unlike receiveErrorState, the SDK error code is passed as the code here, not the
            // state.
            onFrameError(error_code, "password error");
        }
    };

    @Override
    public Drawable getDeviceIcon(Context context) {
        // A wave drawable set to indeterminate, so it animates without a progress level.
        WaveDrawable d = new WaveDrawable(context, R.drawable.jizai_00032);
        d.setIndeterminate(true);
        return d;
    }
}

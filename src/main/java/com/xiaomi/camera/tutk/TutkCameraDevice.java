/*
 * Connects a camera device over a client object, using P2P credentials fetched from a web API
 * first. startPrepare posts the device id and optional pincode to "/device/devicepass";
 * passwordCallback stores the returned p2p_id and password, then reports prepared, pincode error
 * or prepare error. startStream then builds a fresh client from those credentials, connects,
 * starts it and replays the speakerphone setting. Client callbacks hand video to onFrame, audio to
 * enqueueFrame and errors to onFrameError, while decodeAudio picks G.711 or AAC only after
 * onAudioStart has enabled audio.
 */
package com.xiaomi.camera.tutk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.race604.drawable.wave.WaveDrawable;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.aaccodec.AACDecode;
import com.xiaomi.aaccodec.G711;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.player.CameraUtils;
import com.yicamera.camera.R;

import org.json.JSONObject;

public abstract class TutkCameraDevice extends CameraDevice implements CameraClient.CameraClientHandler {

    public enum Direction {
        Top((byte) 1),
        Down((byte) 2),
        Left((byte) 3),
        Right((byte) 6);

        public final byte CMD;

        Direction(byte cmd) {
            CMD = cmd;
        }
    }

    /**
     * Both stay null until passwordCallback succeeds, so initDevice must run after preparation.
     */
    private String p2pId = null;
    private String password = null;
    private String username = "admin";

    protected CameraClient client = null;

    /**
     * Remembered even without a client so startStream can resend it to a new connection.
     */
    private boolean speakerphoneOn = false;

    /**
     * Created lazily by onAudioStart and kept across onAudioStop; released only in connect.
     */
    private AACDecode audioDecoder = null;
    private boolean audioEnabled = false;

    public TutkCameraDevice(AbstractDevice mDevice) {
        super(mDevice);
    }

    @Override
    public void setSpeakerphone(boolean enabled) {
        // The command code is sent as both arguments along with an all-zero 8-byte buffer.
        if (client != null) {
            byte[] sBuffer = new byte[8];
            // 768 switches on, 769 switches off
            final int command = (enabled ? 768 : 769);
            client.sendRequest(command, command, sBuffer, null);
        }

        speakerphoneOn = enabled;
    }

    /**
     * Byte 0 carries the direction code and byte 1 is 1 to start moving or 0 to stop; returns -1
     * without a client, otherwise the result of sendIoctrlData.
     */
    public int moveDirection(Direction direction, boolean enable) {
        int ret = -1;
        if (client != null) {
            // 云台控制命令
            byte[] sBuffer = new byte[8];
            sBuffer[0] = direction.CMD;
            sBuffer[1] = (byte) (enable ? 1 : 0);
            ret = client.sendIoctrlData(4097, sBuffer, sBuffer.length);
        }

        return ret;
    }

    @Override
    public void startStream() {
        // Replaces any previous client before connecting, so each call gets a new session.
        initDevice();
        if (client != null) {
            client.connect();
            client.start();
            setSpeakerphone(speakerphoneOn);
        }
    }

    @Override
    public void stopStream() {
        if (client != null) {
            client.stop();
        }

        receivingFrames = false;
    }

    @Override
    public void disconnect() {
        if (client != null) {
            // Pauses the client instead of stopping it, and frame reception is marked off either
            // way.
            client.requestPause();
        }

        receivingFrames = false;
    }

    @Override
    public void connect() {
        // Stops the stream and audio, then releases the decoder so the next onAudioStart creates a
        // new one.
        stopStream();
        stopAudioDecoding();
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }
    }

    public abstract String getModel();

    @Override
    public int setVideoQuality(VideoQuality quality) {
        super.setVideoQuality(quality);
        Log.d("TutkCameraDevice", "setVideoQuality() called with: quailty = [" + quality + "]");
        int ret = -1;
        if (client != null) {
            // Channel 0 is sent with the quality byte from getQualityCode2 under command 800.
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, getQualityCode2(quality), false);
            ret = client.sendIoctrlData(800, data, data.length);
        }

        return ret;
    }

    /**
     * Maps MAX to 1, HIGH to 2, NORMAL to 3 and LOW to 4; any other value gives 0.
     */
    protected byte getQualityCode2(VideoQuality quality) {
        byte qualityCode;
        switch (quality) {
            case MAX:
                qualityCode = 1;
                break;
            case HIGH:
                qualityCode = 2;
                break;
            case NORMAL:
                qualityCode = 3;
                break;
            case LOW:
                qualityCode = 4;
                break;
            default:
                qualityCode = 0;
                break;
        }
        return qualityCode;
    }

    @Override
    protected void startPrepare(String pincode) {
        // An empty pincode is logged as is, and a non-empty one only as "***".
        Log.d("TutkCameraDevice", "doPrepare() called with: pincode = [" + (TextUtils.isEmpty(pincode) ? pincode : "***") + "]");

        JSONObject params = new JSONObject();
        try {
            params.put("did", this.device.getDeviceId());
            // The pincode is added only when non-empty, so a request without it carries just the
            // device id.
            if (!TextUtils.isEmpty(pincode)) {
                params.put("pincode", pincode);
            }

        } catch (Exception e) {
            Log.e("TutkCameraDevice", "doPrepare: ", e);
        }
        CameraUtils.getSmartHomeApi().request(getModel(), "/device/devicepass", params, passwordCallback);
    }

    @Override
    protected void onAudioStart() {
        if (audioDecoder == null) {
            audioDecoder = new AACDecode();
            // Decoder is built once and reused; audioEnabled gates its use.
            audioDecoder.initial();
        }
        audioEnabled = true;
    }

    @Override
    protected void onAudioStop() {
        audioEnabled = false;
    }

    @Override
    protected int decodeAudio(short codecId, byte[] frame, int size, byte[] buffer, int bufferSize) {
        int ret = -1;
        // Returns -1 while audio is disabled, or when a non-G.711 frame arrives before a decoder
        // exists.
        if (audioEnabled) {
            // codec 1 is G.711, everything else goes to the AAC decoder
            if (codecId == 1) {
                ret = G711.decode(frame, 0, size, buffer);
            } else if (audioDecoder != null) {
                ret = audioDecoder.decode(frame, 0, size, buffer, bufferSize);
            }
        }
        return ret;
    }

    private void initDevice() {
        Log.d("TutkCameraDevice", "initDevice() called");
        if (client != null) {
            // The old client is stopped and disconnected before being dropped so its session does
            // not keep running.
            client.stop();
            client.disconnect();
        }

        client = createClient(p2pId, username, password);
        // Registers this object so the client's frame, progress and error callbacks reach it.
        client.setListener(this);
    }

    /**
     * Subclasses can override this to supply a different client for the same credentials.
     */
    protected CameraClient createClient(String p2pId, String userName, String password) {
        return new CameraClientTutk(p2pId, userName, password, "1.0");
    }

    @Override
    public void onVideoFrame(CameraClient tutkCameraClient, AVFrame avFrame) {
        onFrame(avFrame);
    }

    @Override
    public void onAudioFrame(CameraClient tutkCameraClient, AVFrame avFrame) {
        enqueueFrame(avFrame);
    }

    @Override
    public void onProgress(CameraClient tutkCameraClient, int progress) {
        Log.d("TutkCameraDevice", "onStartProgress() called with: client = [" + tutkCameraClient + "], progress = [" + progress + "]");
    }

    @Override
    public void onError(CameraClient tutkCameraClient, int err, String errMessage) {
        onFrameError(err, errMessage);
    }

    private CameraUtils.Callback passwordCallback = new CameraUtils.Callback() {

        @Override
        public void onSuccess(JSONObject result) {
            Log.i("TutkCameraDevice", "updatePwd onSuccess");
            // optString yields an empty string for a missing key, so the fields are never left
            // null here.
            p2pId = result.optString("p2p_id");
            password = result.optString("password");

            // A missing "ret" counts as 0, so a reply without it is treated as success; -1 means a
            // wrong pincode and any other code is reported as a prepare error.
            int code = result.optInt("ret", 0);
            if (code == 0) {
                onPrepared();
            } else if (code == -1) {
                onPinCodeError();
            } else {
                onPrepareError(code, "Upated password error");
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e("TutkCameraDevice", "onFailure: code = " + code + " msg = " + msg);
            onPrepareError(code, msg);
        }
    };

    @Override
    public int getWatermarkResId() {
        return R.drawable.xiaobai_watermark;
    }

    @Override
    public Drawable getDeviceIcon(Context context) {
        WaveDrawable wd = new WaveDrawable(context, R.drawable.loading_xb_33);
        wd.setIndeterminate(true);
        return wd;
    }

}

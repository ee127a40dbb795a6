/*
 * Keeps one player per device id in a static registry. Each player wraps a connection from
 * PanelConnectManager and drives live video, audio, talk-back and direction control over it.
 * startPlay creates the renderer and registers the listener for connection events, then does one
 * of three things: connects, reuses a running stream, or sends the start command. The listener
 * starts video and audio once connected, and reports the first frame, control data and errors to
 * the panel callback. Progress shown to the panel is the lower of a 6-second animation and the
 * connection's own progress. A main-thread handler reports a timeout if no frame arrives within 60
 * seconds of starting, and at most one error reaches the callback per startPlay.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.audio.bluetooth.AudioEngine;
import app.sylanor.AVConfig;
import app.sylanor.AVLog;
import app.player.CameraPlayer;

import com.tutk.HualaiTutkHelper;
import com.tutk.IOTC.Packet;
import com.tutk.P2PInfoImp;
import com.xiaomi.smarthome.camera.ICameraPlayerListener;
import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.XmActionCallback;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.camera.panel.manager.PanelConnectManager;
import com.xiaomi.smarthome.plugin.DeviceModelManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPanelCameraPlayer implements IAllCameraPlayer {
    private static final int CHECK_DELAY_MILLIS = 60000;
    private static final int MSG_CHECK_FIRST_FRAME = 1;
    /**
     * Filled by getCameraClient. Repeated calls for the same did return the same instance, with
     * its state.
     */
    private static Map<String, AllPanelCameraPlayer> sAllCameraPlayers = new HashMap<>();
    private AudioEngine mAudioEngine;
    private boolean mCalling;
    private PanelCameraDevice mCameraDevice;
    /**
     * This exact instance is passed to setStreamClient, releaseListener and
     * PanelConnectManager.releaseClient, so it must stay the same object for the player's
     * lifetime.
     */
    private ICameraPlayerListener mCameraPlayerListener = new ICameraPlayerListener() {
        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onConnected() {
            // Starts video and the current audio state directly when the device has getSupportMISS
            // or its model is not one for which isHualaiCamera is true. Other devices hand the
            // connection to the helper instead.
            if (AllPanelCameraPlayer.this.mCameraDevice == null || AllPanelCameraPlayer.this.mCameraDevice.getSupportMISS() || !DeviceModelManager.getInstance().isHualaiCamera(AllPanelCameraPlayer.this.mCameraDevice.getModel())) {
                AVLog.debug(TAG, "onConnected");
                sendVideoStart();
                sendAudio();
                return;
            }
            AllPanelCameraPlayer.this.mHualaiTutkHelper.onConnected(AllPanelCameraPlayer.this.mXmConnectionClient);
        }

        @Override
        public void onDisConnected() {
            AVLog.debug(TAG, "onDisConnected");
        }

        @Override
        public void onDisconnectedWithCode(int i) {
            sendErrorInfo(i, "onDisconnectedWithCode");
        }

        @Override
        public void onError(int i, String str) {
            sendErrorInfo(i, str);
        }

        @Override
        public void onProgress(int i) {
            // Latest connection progress. The progress animator caps its reported value at this
            // number.
            AllPanelCameraPlayer.this.mProgress = i;
        }

        @Override
        public void onVideoData(byte[] bArr, byte[] bArr2) {
            // Fires onFirstFrame at most once per play; startPlay and sendErrorInfo clear
            // mFirstFrame again. The frame bytes are not used here.
            if (!AllPanelCameraPlayer.this.mFirstFrame && AllPanelCameraPlayer.this.mPanelPlayCallback != null) {
                AllPanelCameraPlayer.this.mFirstFrame = true;
                if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
                    // The animator was started through mHandler, so it is also ended there rather
                    // than on the thread delivering data.
                    mHandler.post(() -> mProgressAnimator.end());
                }
                AllPanelCameraPlayer.this.mPanelPlayCallback.onFirstFrame();
                AVLog.debug(TAG, "onFirstFrame");
            }
        }

        @Override
        public void onAudioData(byte[] bArr, byte[] bArr2) {
            if (bArr != null && bArr2 != null) {
                // Header fields are read from fixed offsets 8, 16, 18, 0 and 12 and passed
                // unchanged to playData.
                int byteArrayToInt = Packet.byteArrayToInt(bArr2, 8, false);
                short byteArrayToShort = Packet.byteArrayToShort(bArr2, 16, false);
                short byteArrayToShort2 = Packet.byteArrayToShort(bArr2, 18, false);
                short byteArrayToShort3 = Packet.byteArrayToShort(bArr2, 0, false);
                long byteArrayToInt2 = Packet.byteArrayToInt(bArr2, 12, false);
                // Audio plays through the engine only under three conditions: the player is
                // unmuted, isIjkAudio is false, and setMute, setVoiceType or startCall has already
                // created the engine.
                if (!AllPanelCameraPlayer.this.mMute && !AllPanelCameraPlayer.this.mCameraDevice.isIjkAudio() && AllPanelCameraPlayer.this.mAudioEngine != null) {
                    AllPanelCameraPlayer.this.mAudioEngine.playData(bArr, byteArrayToInt2, byteArrayToShort3, byteArrayToInt, byteArrayToShort, byteArrayToShort2);
                }
            }
        }

        @Override
        public void onCtrlData(int i, byte[] bArr) {
            AVLog.debugFormat(TAG, "onCtrlData %d", i);
            // Control type 256 is handled by the helper. Any other type goes to the panel callback
            // along with the device id.
            if (i == 256) {
                AllPanelCameraPlayer.this.mHualaiTutkHelper.onCtrlData(AllPanelCameraPlayer.this.mCameraDevice, AllPanelCameraPlayer.this.mXmConnectionClient, i, bArr);
            } else {
                AllPanelCameraPlayer.this.mPanelPlayCallback.onCtrlData(AllPanelCameraPlayer.this.mCameraDevice.getDid(), i, bArr);
            }
        }

        @Override
        public void onRdtDataReceived(byte[] bArr) {
        }

        @Override
        public void onRetry(int i, String str, int i2) {
        }
    };
    private CameraPlayer mRemoteCameraPlayer;
    private String TAG = "APCP_";
    private IXmConnectionClient mXmConnectionClient;
    private boolean mFirstFrame;
    private boolean mIsPlaying;
    /**
     * Starts muted, so engine playback stays off until setMute(false).
     */
    private boolean mMute = true;
    private IPanelPlayCallback mPanelPlayCallback;
    private int mProgress;
    private ValueAnimator mProgressAnimator;
    /**
     * A value of -1 means no quality has been chosen. In that case sendQuality sends nothing, but
     * the start JSON still carries the value.
     */
    private int mQuality = -1;
    /**
     * Set after the first error is reported and cleared only in startPlay.
     */
    private boolean mSendErrorState = false;
    private int mLastProgress;
    private int mWidth;
    private int mHeight;
    private HualaiTutkHelper mHualaiTutkHelper;

    // Reports a timeout when no first frame has arrived after sendVideoStart
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The timeout is ignored in three cases: playback has stopped, a frame has arrived, or
            // an error was already sent.
            if (message.what == MSG_CHECK_FIRST_FRAME && mIsPlaying && !mFirstFrame && !mSendErrorState) {
                AllPanelCameraPlayer.this.sendErrorInfo(-10, "sendVideoStart timeout");
            }
        }
    };

    /**
     * The log tag gets the device id appended (APCP_ followed by the did). The connection is
     * chosen by the device's getSupportMISS flag.
     */
    public AllPanelCameraPlayer(PanelCameraDevice panelCameraDevice) {
        this.mCameraDevice = panelCameraDevice;
        this.TAG += panelCameraDevice.getDid();
        this.mXmConnectionClient = PanelConnectManager.instance().getConnection(this.mCameraDevice, panelCameraDevice.getSupportMISS());
        this.mHualaiTutkHelper = new HualaiTutkHelper();
    }

    /**
     * Synchronized so that two callers for the same did cannot each create and store a player.
     */
    public static synchronized AllPanelCameraPlayer getCameraClient(PanelCameraDevice panelCameraDevice) {
        AllPanelCameraPlayer allPanelCameraPlayer = sAllCameraPlayers.get(panelCameraDevice.getDid());
        if (allPanelCameraPlayer == null) {
            allPanelCameraPlayer = new AllPanelCameraPlayer(panelCameraDevice);
            sAllCameraPlayers.put(panelCameraDevice.getDid(), allPanelCameraPlayer);
        }
        return allPanelCameraPlayer;
    }

    /**
     * Builds a one-field JSON string, e.g. ("videoquality", 2) gives {"videoquality":2}. If put
     * fails, the error is logged and the text of the empty object is returned.
     */
    private String getSingleParams(String str, int i) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(str, i);
        } catch (JSONException e) {
            AVLog.error(TAG, "JSONException:" + e.getLocalizedMessage());
        }
        return jSONObject.toString();
    }

    /**
     * Creates the engine once per player. Its sender forwards each audio buffer it produces to the
     * connection when one exists.
     */
    private void initAudioEngine() {
        if (this.mAudioEngine == null) {
            this.mAudioEngine = new AudioEngine(AVConfig.getContext(), this.mCameraDevice.getModel());
            this.mAudioEngine.setSender((bArr, i) -> {
                if (AllPanelCameraPlayer.this.mXmConnectionClient != null) {
                    AllPanelCameraPlayer.this.mXmConnectionClient.sendAudioData(bArr, i);
                }
            });
        }
    }

    private void sendAudio() {
        int i;
        // Uses the same device test as onConnected. The command is 260 when unmuted and 261 when
        // muted, with an empty payload.
        if (this.mCameraDevice.getSupportMISS() || !DeviceModelManager.getInstance().isHualaiCamera(this.mCameraDevice.getModel())) {
            if (!this.mMute) {
                i = 260;
            } else {
                i = 261;
            }
            this.mXmConnectionClient.sendP2pCmd(i, "", (XmActionCallback) null);
        }
    }

    private void sendErrorInfo(int i, String str) {
        AVLog.debugFormat(TAG, "sendErrorInfo %b", Boolean.valueOf(this.mSendErrorState));
        this.mFirstFrame = false;
        this.mIsPlaying = false;
        // Playing state is cleared on every call, but the callback hears only the first error
        // until startPlay resets mSendErrorState.
        if (this.mPanelPlayCallback != null && !this.mSendErrorState) {
            this.mPanelPlayCallback.onErrorInfo(i, str);
            this.mSendErrorState = true;
        }
    }

    private void sendQuality() {
        int i = this.mQuality;
        if (i != -1) {
            this.mXmConnectionClient.sendP2pCmd(265, getSingleParams("videoquality", i), (XmActionCallback) null);
        }
    }

    private void sendVideoCmd(boolean z) {
        // Start sends command 258 with the model's start JSON plus videoquality and enableaudio (0
        // when muted, 1 when not), then sends the quality again as 265. Stop sends 259 with an
        // empty payload.
        if (z) {
            JSONObject startExtra = DeviceModelManager.getStartExtra(this.mCameraDevice.getModel(), this.mCameraDevice.getFullDid());
            try {
                startExtra.put("videoquality", this.mQuality);
                startExtra.put("enableaudio", this.mMute ? 0 : 1);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            String jSONObject = startExtra.toString();
            AVLog.debug(TAG, "startVideo:" + jSONObject);
            this.mXmConnectionClient.sendP2pCmd(258, jSONObject, (XmActionCallback) null);
            sendQuality();
            return;
        }
        this.mXmConnectionClient.sendP2pCmd(259, "", (XmActionCallback) null);
    }

    private void sendVideoStart() {
        this.mIsPlaying = true;
        // Devices with getSupportMISS get an explicit start command. Other connections are resumed
        // instead.
        if (this.mCameraDevice.getSupportMISS()) {
            sendVideoCmd(true);
        } else {
            this.mXmConnectionClient.resumeClient();
        }
        // Removing the old message first keeps a single pending check, so a restart pushes the
        // 60-second deadline forward instead of adding a second timeout.
        this.mHandler.removeMessages(MSG_CHECK_FIRST_FRAME);
        this.mHandler.sendEmptyMessageDelayed(MSG_CHECK_FIRST_FRAME, CHECK_DELAY_MILLIS);
    }

    private void streamStartCall(final XmActionCallback xmActionCallback) {
        // The connection's call status is set only when this command succeeds.
        this.mXmConnectionClient.sendP2pCmd(262, getSingleParams("speakerStart", 1), new XmActionCallback() {
            @Override
            public void onSuccess(String str, Object obj) {
                mXmConnectionClient.setCallStatus(true);
                if (xmActionCallback != null) {
                    xmActionCallback.onSuccess(str, obj);
                }
            }

            @Override
            public void onFailed(int i, String str) {
                if (xmActionCallback != null) {
                    xmActionCallback.onFailed(i, str);
                }
            }
        });
        // Sent right away rather than after the reply above, so it goes out even if 262 later
        // fails.
        this.mXmConnectionClient.sendP2pCmd(260, "", (XmActionCallback) null);
    }

    // Maps a direction code to the byte sent in the binary direction command
    private static byte dirToByte(int i) {
        // Maps 3 to 1, 4 to 2 and 1 to 3; every other value, e.g. 2 or 0, maps to 6.
        if (i != 3) {
            return i != 4 ? i != 1 ? (byte) 6 : (byte) 3 : (byte) 2;
        }
        return (byte) 1;
    }

    @Override
    public boolean isCalling() {
        return this.mCalling;
    }

    @Override
    public boolean isFirstFrame() {
        return this.mFirstFrame;
    }

    @Override
    public void releaseClient(boolean z, IPanelPlayCallback iPanelPlayCallback) {
        // Releases when forced, when no callback is given, or when the caller still owns playback.
        // A caller whose callback was replaced by a later startPlay leaves the connection alone.
        if (z || iPanelPlayCallback == null || this.mPanelPlayCallback == iPanelPlayCallback) {
            AVLog.logAll(TAG, "releaseClient");
            this.mXmConnectionClient.releaseListener(this.mCameraPlayerListener);
            PanelConnectManager.instance().releaseClient(this.mCameraDevice, this.mXmConnectionClient, this.mCameraPlayerListener, z);
            return;
        }
        AVLog.logAll(TAG, "releaseClient player already replace");
    }

    @Override
    public void setDirection(int i, XmActionCallback xmActionCallback) {
        // The model matched here takes an eight-byte binary command 4097 whose first byte is the
        // mapped direction. All other models get command 274 with the raw direction in JSON.
        if ("chuangmi.camera.xiaobai".equals(this.mCameraDevice.getModel())) {
            this.mXmConnectionClient.sendP2pCmd(4097, new byte[]{dirToByte(i), 0, 0, 0, 0, 0, 0, 0}, xmActionCallback);
            return;
        }
        this.mXmConnectionClient.sendP2pCmd(274, getSingleParams("operation", i), xmActionCallback);
    }

    @Override
    public void setMute(boolean z) {
        // Does nothing when the state is unchanged, so repeated calls send no extra command.
        if (this.mMute != z) {
            this.mMute = z;
            // Devices with isIjkAudio mute the video player. Other devices start or stop the
            // separate audio engine instead.
            if (this.mCameraDevice.isIjkAudio()) {
                CameraPlayer cameraPlayer = this.mRemoteCameraPlayer;
                if (cameraPlayer != null) {
                    cameraPlayer.setMuted(z);
                }
            } else if (!z) {
                initAudioEngine();
                this.mAudioEngine.startPlayback();
            } else {
                AudioEngine audioEngine = this.mAudioEngine;
                if (audioEngine != null) {
                    audioEngine.stopPlayback();
                }
            }
            // The audio command is sent only on a live connection. onConnected sends the current
            // state once a connection is made.
            if (this.mXmConnectionClient.isConnected()) {
                sendAudio();
            }
        }
    }

    @Override
    public void setQuality(int i, XmActionCallback xmActionCallback) {
        // Stored in every case. While not playing, the value is applied by the next start command.
        this.mQuality = i;
        if (this.mIsPlaying) {
            sendQuality();
        }
    }

    @Override
    public void setVoiceType(int i) {
        initAudioEngine();
        this.mAudioEngine.configure(this.mCameraDevice.getAudioSampleRateFlag(), i, i);
    }

    @Override
    public void startCall() {
        initAudioEngine();
        // Uses the device's sample-rate flag and audio type, with fixed arguments 1 and 0.
        this.mAudioEngine.configureCall(this.mCameraDevice.getAudioSampleRateFlag(), 1, 0, this.mCameraDevice.getAudioType());
        if (this.mXmConnectionClient != null) {
            streamStartCall((XmActionCallback) null);
        }
        // mCalling is set even if the start command later fails, so stopCall will still send the
        // stop command.
        this.mCalling = true;
        AudioEngine audioEngine = this.mAudioEngine;
        if (audioEngine != null) {
            audioEngine.setCallEnabled(true);
        }
    }

    @Override
    public void startPlay(Surface surface, IPanelPlayCallback iPanelPlayCallback) {
        // The newest caller becomes the owner that stopPlay and releaseClient check against.
        this.mPanelPlayCallback = iPanelPlayCallback;
        if (this.mRemoteCameraPlayer == null) {
            this.mRemoteCameraPlayer = new CameraPlayer(this.mCameraDevice);
        }
        // The size is cached so that a later startPlay on a running stream can report it without
        // waiting for new video.
        this.mRemoteCameraPlayer.setVideoSizeListener((iMediaPlayer, i, i2, i3, i4) -> {
            this.mWidth = i;
            this.mHeight = i2;
            iPanelPlayCallback.setVideoSize(i, i2);
        });
        this.mRemoteCameraPlayer.start(surface, this.mCameraDevice.isIjkAudio());
        // Cleared before the listener is registered, so errors from this session reach the new
        // callback.
        this.mSendErrorState = false;
        this.mXmConnectionClient.setStreamClient(this.mCameraPlayerListener);
        // Each play gets a new animator that counts from 1 to 100 over 6 seconds. Its start and
        // the mFirstFrame reset run on the main thread.
        mProgressAnimator = ValueAnimator.ofInt(1, 100);
        mProgressAnimator.setDuration(6000);
        mProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mHandler.post(() -> {
            mFirstFrame = false;
            mProgressAnimator.start();
        });
        // Reported progress never runs ahead of the connection progress
        mProgressAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            if (mPanelPlayCallback != null) {
                // E.g. an animated value of 50 while mProgress is 31 reports 31. An unchanged
                // minimum is not reported twice.
                int min = Math.min(((Integer) mProgressAnimator.getAnimatedValue()).intValue(), mProgress);
                if (min != mLastProgress) {
                    mLastProgress = min;
                    mPanelPlayCallback.onProgress(min);
                }
            }
        });
        boolean isConnected = this.mXmConnectionClient.isConnected();
        AVLog.debugFormat(TAG, "FIRST_RENDER:startPlay connected %b", Boolean.valueOf(isConnected));
        // When not connected, progress is capped at 31 until the connection reports more. The
        // connection is then updated and started with setAutoVideo(false).
        if (!this.mXmConnectionClient.isConnected()) {
            mProgress = 31;
            this.mXmConnectionClient.setAutoVideo(false);
            XmP2PInfo p2pInfo = this.mCameraDevice.getP2pInfo();
            // A non-empty MAC on the device is copied into the P2P info before updateInfo, but
            // only when that info is a P2PInfoImp.
            if (!TextUtils.isEmpty(this.mCameraDevice.mMac) && (p2pInfo instanceof P2PInfoImp)) {
                ((P2PInfoImp) p2pInfo).mMac = this.mCameraDevice.mMac;
            }
            this.mXmConnectionClient.updateInfo(p2pInfo);
            this.mXmConnectionClient.startConnect(false, null, null);
        } else if (this.mIsPlaying && this.mWidth > 0 && this.mHeight > 0) {
            iPanelPlayCallback.setVideoSize(this.mWidth, this.mHeight);
            AVLog.debug(TAG, "already playing");
        } else {
            // When connected but not streaming, progress jumps to 91 and video starts right away.
            mProgress = 91;
            sendVideoStart();
        }
    }

    @Override
    public void stopCall() {
        // Sends the stop command and clears call status only if a call was started.
        if (mCalling) {
            if (this.mXmConnectionClient != null) {
                this.mXmConnectionClient.sendP2pCmd(264, getSingleParams("speakerStop", 1), (XmActionCallback) null);
                this.mXmConnectionClient.setCallStatus(false);
            }
            this.mCalling = false;
            AudioEngine audioEngine = this.mAudioEngine;
            if (audioEngine != null) {
                audioEngine.stopCall();
            }
        }
    }

    @Override
    public boolean stopPlay(IPanelPlayCallback iPanelPlayCallback) {
        // Uses the same ownership rule as releaseClient, without the force flag. Returns false
        // when another callback now owns playback.
        if (iPanelPlayCallback == null || this.mPanelPlayCallback == iPanelPlayCallback) {
            AVLog.logAll(TAG, "stopPlay");
            if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
                mHandler.post(() -> mProgressAnimator.end());
            }
            this.mIsPlaying = false;
            CameraPlayer cameraPlayer = this.mRemoteCameraPlayer;
            if (cameraPlayer != null) {
                cameraPlayer.release();
                this.mRemoteCameraPlayer = null;
            }
            if (this.mXmConnectionClient != null && this.mXmConnectionClient.isConnected()) {
                // The stop command is sent only on a live connection.
                sendVideoCmd(false);
            }
            // Forces mute. This stops the engine or mutes the player and sends the muted state if
            // connected. It does nothing when already muted.
            setMute(true);
            stopCall();
            // Drops any pending first-frame check so that a stopped play cannot report a timeout.
            this.mHandler.removeMessages(MSG_CHECK_FIRST_FRAME);
            return true;
        }
        AVLog.logAll(TAG, "stopPlay already replace");
        return false;
    }

}

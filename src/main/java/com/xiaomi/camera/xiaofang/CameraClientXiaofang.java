/*
 * Connects to a camera through the TUTK IOTC and AV libraries and runs a four-message handshake.
 * It then receives control replies, video and audio on background threads that pass data to the
 * CameraClient callbacks. doConnect must come first: it reserves a session id, connects by uid,
 * starts the AV client, marks the client connected, authorises with messages 190 to 193 and starts
 * the control receive thread. doStart adds the video and audio threads, doStop stops them, and
 * doDisconnect joins the control thread and closes the AV client and IOTC session. The threads
 * share the volatile handle fields and inherited flags such as connected, stopped, paused and
 * muted, and their loops end when these change.
 */
package com.xiaomi.camera.xiaofang;

import android.text.TextUtils;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.IOTCAPIs;
import com.xiaomi.camera.tutk.CameraClient;
import com.xiaomi.camera.tutk.CameraException;
import com.xiaomi.camera.utils.P2PUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraClientXiaofang extends CameraClient {

    private static final String TAG = "CameraClientXiaofang";

    /**
     * Passed as the encryption argument to every packet this client builds and as the camera type
     * to the reply parser, so requests and parsed replies use the same value.
     */
    private final int protocolType = 4;
    private final int maxMessageSize = 256;

    /**
     * A thread field is null while no thread runs. Starting methods create a thread only when the
     * field is null, and stopping methods interrupt, join and clear it.
     */
    volatile Thread videoThread;
	volatile Thread audioThread;
    volatile Thread ioctrlThread;
    private CameraLocalProtocolMsgReturn protocolParser;
    /**
     * True from entry into doConnect until the AV client has started; doDisconnect clears it too.
     */
    volatile boolean connecting;
    /**
     * Each handle field holds -1 when nothing is held. Teardown closes a handle only when it is 0
     * or more and then resets it to -1, so a second doDisconnect closes nothing twice.
     */
    volatile int iotcSessionId = -1;
    volatile int sessionId = -1;
    volatile int avClientIndex = -1;
    volatile int avServerIndex = -1;
    volatile int channelIndex = -1;

    public CameraClientXiaofang(String camPhone, String viewAccount, String viewPass, String secret) {
        super(camPhone, viewAccount, viewPass, secret);
        protocolParser = new CameraLocalProtocolMsgReturn(protocolType);
    }

    /**
     * Builds the CameraException message from the numeric code alone, e.g. -20015 gives "code:
     * -20015".
     */
    String describeCode(int code) {
        return "code: " + code;
    }

    @Override
    public void doConnect() throws CameraException {
        // A repeat call on a connected client only clears connecting, so no second session is
        // opened.
        if (connected) {
            connecting = false;
            return;
        }
        connecting = true;
        Log.d(TAG, "doConnect begin");
        // Progress reported here rises from 10 to 50 over the connect steps; doStart continues
        // from 70 to 100.
        updateProgress(10);

        // STEP. Initial IOTC channel
        P2PUtils.initIotc();
        updateProgress(15);

        {
            // STEP. Connect to remote camera device
            Log.d(TAG, "IOTC_Connect_ByUID  uid:" + uid);
            // Reserves a free IOTC session id for the parallel connect below; a negative value is
            // an error code and is thrown unchanged.
            sessionId = IOTCAPIs.IOTC_Get_SessionID();
            if (sessionId < 0) {
                String desc = describeCode(sessionId);
                throw new CameraException(sessionId, desc);
            }

            // avClientStart2, avClientExit and the IOTC_Session_Close in doDisconnect use the
            // returned handle, not the reserved id. On failure the reserved id is closed here
            // before the throw below.
            iotcSessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sessionId);
            if (iotcSessionId < 0) {
                IOTCAPIs.IOTC_Session_Close(sessionId);
            }
            // The id is consumed by the parallel connect, or closed when it failed, so -1 marks
            // that no free id is held any more.
            sessionId = -1;
            if (iotcSessionId < 0) {
                String desc = describeCode(iotcSessionId);
                throw new CameraException(iotcSessionId, desc);
            }
        }
        updateProgress(20);

        {
            // STEP. Try to connect remote camera device
            int channel = 0;
            int timeout = 10;
            // security and resend are arrays the library can fill; nothing reads them after the
            // call.
            int[] security = new int[1];
            int[] resend = new int[1];
            Log.d(TAG, "avClientStart2");
            // Credentials come from the inherited user and password fields. The returned index is
            // the handle for every later AV send and receive, and a negative value throws before
            // connected is set.
            avClientIndex = AVAPIs.avClientStart2(iotcSessionId, user, password, timeout, resend, channel, security);
            if (avClientIndex < 0) {
                String desc = describeCode(avClientIndex);
                throw new CameraException(avClientIndex, desc);
            }

			// Set before authorising, because doAuthorise sends through sendIoctrlData, which
			// sends nothing unless isConnected().
			connected = true;
            connecting = false;
        }
        updateProgress(25);

        {
            // STEP. Try to authorise?
            doAuthorise();
            updateProgress(35);
        }

        {
            // STEP. Start I/O Control
            if (ioctrlThread == null) {
                // Started only after doAuthorise, so its avRecvIOCtrl polling does not compete for
                // the 191 or 193 reply that sendAndWaitResponse waits on.
                ioctrlThread = new IoctrlReceiveThread();
                ioctrlThread.start();
            }
        }

        Log.d(TAG, "doConnect end");
        updateProgress(50);
    }
    
    /**
     * An empty message 190 must be answered by 191. handleMsg191 turns that challenge into a 192
     * answer, which must be answered by 193 with all three channels granted. Both exchanges use
     * I/O control type 256 for request and reply. A failed step throws CameraException with code
     * -191 (no usable 191), -192 (no 193) or -193 (193 not accepted).
     */
    private void doAuthorise() throws CameraException {
        Log.d(TAG, "doAuthorise() called");
        byte[] request = ISACameraProtocol.buildPacket(190, null, protocolType);
        byte[] response = sendAndWaitResponse(256, 256, request);
        CameraLocalProtocolMsgReturnInfo info = protocolParser.parse(response);
        if (info == null || info.getMsgType() != 191) {
            throw new CameraException(-191, "Message 191 response is expect");
        }
        byte[] msg192 = handleMsg191(info);
        if (null == msg192) {
            throw new CameraException(-191, "handle message 191 error");
        }

        response = sendAndWaitResponse(256, 256, msg192);
        info = protocolParser.parse(response);
        if (info == null || info.getMsgType() != 193) {
            throw new CameraException(-192, "Message 193 response is expect");
        }
        if (!handleMsg193(info)) {
            throw new CameraException(-193, "handle message 193 failed, Channel verify failed");
        }
        Log.d(TAG, "doAuthorise: succeed");
    }

    /**
     * Sends a rotary packet without waiting for a reply, with a fixed header of 1234 and one speed
     * for both axes; it returns 0 whatever sendRequest does.
     */
    public int cameraRotaryControl2(int horizontal, int vertical, int speed) {
        Log.d(TAG, "cameraRotaryControl() called with: horizontal = [" + horizontal + "], vertical = [" + vertical + "], speed = [" + speed + "]");
        int expectedType = 256;
        sendRequest(256, expectedType, buildRotaryMessage(1234, horizontal, speed, vertical, speed, protocolType), null);
        return 0;
    }

    /**
     * Clears connected first, so receiveIoctrl leaves its loop and sendIoctrlData stops sending.
     * It then joins the control thread before closing the handles that thread reads, and closes
     * from the inside out: AV server, AV client, IOTC session.
     */
    @Override
    public void doDisconnect() {
        Log.d(TAG, "doDisConnect begin");
        updateProgress(progress);

        connected = false;
        connecting = false;

        if (ioctrlThread != null) {
            ioctrlThread.interrupt();
            try {
               ioctrlThread.join();
            } catch (InterruptedException ignored) {}
            ioctrlThread = null;
        }

        if (avServerIndex >= 0) {
            AVAPIs.avServStop(avServerIndex);
            avServerIndex = -1;
        }
        if (avClientIndex >= 0) {
            Log.d(TAG, "doStop 1");
            // Exit runs before stop, and both run before the IOTC session they belong to is
            // closed.
            AVAPIs.avClientExit(iotcSessionId, avClientIndex);
            AVAPIs.avClientStop(avClientIndex);
            avClientIndex = -1;
        }
        if (iotcSessionId >= 0) {
            Log.d(TAG, "doStop 2");
            IOTCAPIs.IOTC_Session_Close(iotcSessionId);
            iotcSessionId = -1;
        }

        // Reset so a later connect and doStart begin neither streaming nor paused.
        streaming = false;
        paused = false;

        Log.d(TAG, "doDisConnect end");
    }

    /**
     * Returns -1 without sending while not connected, otherwise the avSendIOCtrl result;
     * sendAndWaitResponse treats any nonzero result as failure.
     */
    @Override
    public int sendIoctrlData(int ioType, byte[] data, int size) {
        int errorCode = -1;
        if (isConnected()) {
            Log.d(TAG, "sendIoContrl:" + P2PUtils.ioTypeToString(ioType));
            errorCode = AVAPIs.avSendIOCtrl(avClientIndex, ioType, data, size);
        }
        return errorCode;
    }

    /**
     * Does nothing without an AV client. Buffered audio and video are discarded and two control
     * messages of 8 zero bytes are sent. The receive threads are then interrupted and joined, so
     * each join waits for that run method to return.
     */
    @Override
    public void doStop() {
        if (avClientIndex >= 0) {
            Log.d(TAG, "dostop begin");
            updateProgress(progress);

            AVAPIs.avClientCleanVideoBuf(avClientIndex);
            AVAPIs.avClientCleanAudioBuf(avClientIndex);
            
            AVAPIs.avSendIOCtrl(avClientIndex, 0x0301, new byte[8], 8);
            AVAPIs.avSendIOCtrl(avClientIndex, 0x02ff, new byte[8], 8);

            if (videoThread != null) {
                videoThread.interrupt();
                try {
                   videoThread.join();
                } catch (InterruptedException e) {
                  Log.e(TAG, "doStop: ", e);
                }
                videoThread = null;
            }
            if (audioThread != null) {
                audioThread.interrupt();
                try {
                   audioThread.join();
                } catch (InterruptedException e) {
                  Log.e(TAG, "doStop: ", e);
                }
                audioThread = null;
            }
            
			streaming = false;
            Log.d(TAG, "dostop end");
        }
    }

    @Override
    public void doPause2() {
        Log.d(TAG, "doPause() called");
        if (avClientIndex >= 0) {
            paused = true;
        }
    }

    /**
     * Clears paused whether or not an AV client exists.
     */
    @Override
    public void doPrepare() {
        Log.d(TAG, "doResume() called");
        paused = false;
    }

    @Override
    public void doStart() {
        // Needs an AV client. Existing threads are kept, so a repeat call starts no duplicates,
        // and streaming is set only after both threads are started.
        if (avClientIndex >= 0) {
            updateProgress(70);
            if (videoThread == null) {
                videoThread = new VideoReceiveThread();
                videoThread.start();
            }

            updateProgress(80);
            if (audioThread == null) {
                audioThread = new AudioReceiveThread();
                audioThread.start();
            }
            updateProgress(100);
			streaming = true;
            Log.d(TAG, "dostart end");
        }
    }


    /**
     * Runs receiveIoctrl on a named thread, which ends when connected clears or the client index
     * goes negative.
     */
    class IoctrlReceiveThread extends Thread {
        public IoctrlReceiveThread() {
            super("IoctrlReceiveThread");
        }
        @Override
        public void run() {
            Log.d(TAG, "Thread:" + Thread.currentThread().getName() + " Start");
            receiveIoctrl();
            Log.d(TAG, "Thread:" + Thread.currentThread().getName() + " End");
        }
    }

    /**
     * Polls avRecvIOCtrl with a timeout of 0 every 200 ms while connected, and checks connected
     * again after the receive so a message arriving during disconnect is dropped. A non-negative
     * result is the message length: with result 40, only the first 40 bytes of the reused
     * 1024-byte buffer reach handleIoCtrlResponse. Negative results are skipped and polling goes
     * on.
     */
    void receiveIoctrl() {
        int[] type = new int[1];
        byte[] data = new byte[1024];
        int maxSize = data.length;
        int timeout = 0;
        while (connected && avClientIndex >= 0) {
            int result = AVAPIs.avRecvIOCtrl(avClientIndex, type, data, maxSize, timeout);
            if (!connected) {
                break;
            } else if (result >= 0) {
                byte[] validData = new byte[result];
                System.arraycopy(data, 0, validData, 0, result);
                handleIoCtrlResponse(type[0], validData);
            }
            // An interrupt from doDisconnect cuts the sleep short; the loop then ends because
            // connected was cleared before the interrupt.
            try { Thread.sleep(200); } catch (InterruptedException ignored) {}
        }
    }

    class AudioReceiveThread extends Thread {
        public AudioReceiveThread() {
            super("AudioReceiveThread");
        }
        @Override
        public void run() {
            Log.d(TAG, "Thread:" + Thread.currentThread().getName() + " Start");
            receiveAudio();
            Log.d(TAG, "Thread:" + Thread.currentThread().getName() + " End");
        }
    }

    /**
     * Reads audio while not stopped and the AV client exists. When avCheckAudioBuf reports fewer
     * than 3, it waits 10 ms and retries, e.g. 2 retries while -1 ends the thread. A positive read
     * result is the frame length, and muted frames are still read but dropped. Results -20015,
     * -20016 and -20010, which receiveVideo logs as remote close, remote timeout and invalid
     * session, end the thread; other non-positive results retry at once.
     */
    void receiveAudio() {
        final byte[] frameInfo = new byte[1024];
        final byte[] buffer = new byte[2048];
        Arrays.fill(buffer, (byte)0x0b);
        final int AUDIOBUF_MINIMUN = 3;
        int result;
        while(!stopped && avClientIndex >= 0) {
            if (paused) {
                try { Thread.sleep(1000); } catch (InterruptedException e) {}
                continue;
            }
            result = AVAPIs.avCheckAudioBuf(avClientIndex);
            if (result < AUDIOBUF_MINIMUN) {
                // Wait for more buffered audio; an error or an interruption ends the loop
                if (result >= 0) {
                    try { Thread.sleep(10); continue; } catch (InterruptedException e) {}
                }
                break;
            }
            int[] length = new int[1];
            result = AVAPIs.avRecvAudioData(avClientIndex, buffer, buffer.length, frameInfo, frameInfo.length, length);
            if(stopped) {
                break;
            } else if(result > 0) {
                if (!muted) {
                    byte[] audioFrame = new byte[result];
                    System.arraycopy(buffer, 0, audioFrame, 0, audioFrame.length);
                    // Only the audio bytes are trimmed to the result length; the shared 1024-byte
                    // frameInfo buffer is passed whole.
                    onAudioFrame(new AVFrame(frameInfo, audioFrame, false));
                }
            } else {
                if(result != -20015 && result != -20016 && result != -20010) {
                    continue;
                }
                break;
            }
        }
    }

    class VideoReceiveThread extends Thread {
        public VideoReceiveThread() {
            super("VideoReceiveThread");
        }
        @Override
        public void run() {
            Log.d(TAG, "Thread:" + Thread.currentThread().getName() + " Start");
            receiveVideo();
            // Drops the thread's buffers once the loop ends, so they can be collected while the
            // thread object is still referenced.
            releaseBuffers();
            Log.d(TAG, "Thread:" + Thread.currentThread().getName() + " End");
        }

        /**
         * Per-thread receive buffers; a frame must fit in the 110000-byte videoBuffer.
         */
        byte[] frameInfo = new byte[1024];
        byte[] videoBuffer = new byte[110000];
        byte[] timeBuffer = null;
        int[] frameType = new int[1];
        int[] frameNo = new int[1];
        int[] outFrameSize = new int[1];
        int readErrorCount = 0;
        long timeOfLastRead = 0;
        int[] frameBitrate = null;
        int frameOffset = 0;
        int lastFrameIndex = -1;
        int errorCount = 0;
        long lastRecvTime;
        ArrayList<Integer> timestamps = new ArrayList<>();

        void releaseBuffers() {
            frameInfo = null;
            videoBuffer = null;
            timeBuffer = null;
        }
        
        /**
         * Reads frames while not stopped and the AV client exists. Positive results go to
         * onVideoFrame, and -20012, -20013, -20014 and -20001 wait 30 ms and retry. -20015,
         * -20016, -20010 and -22 call reconnect and end the thread, and any other result retries
         * at once.
         */
        private void receiveVideo() {
            if (avClientIndex < 0) {
                return;
            }
            lastRecvTime = System.currentTimeMillis();
            while (!stopped && avClientIndex >= 0) {
                if (paused) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    continue;
                }
                int[] actualFrameSize = new int[1];
                int result = AVAPIs.avRecvFrameData2(avClientIndex, videoBuffer, videoBuffer.length, frameType, frameNo, frameInfo, frameInfo.length, outFrameSize, actualFrameSize);
                if (stopped) {
                    break;
                }
                if (result > 0) {
					readErrorCount = 0;
                    lastRecvTime = System.currentTimeMillis();
                    long interval = System.currentTimeMillis() - lastRecvTime;
                    if (interval > 40000) {
                        AVAPIs.avClientCleanVideoBuf(avClientIndex);
                        reconnect();
                    } else if (interval > 15000) {
                        AVAPIs.avClientCleanVideoBuf(avClientIndex);
                    }

                    // Frames larger than videoBuffer, or without frame info, are dropped and
                    // reading continues.
                    if (result > videoBuffer.length) {
                        Log.e(TAG, "recv video frame too big to recv:" + result);
                        continue;
                    }
                    if (outFrameSize[0] <= 0) {
                        Log.e(TAG, "recv frame info size is: " + outFrameSize[0]);
                        continue;
                    }

                    // Both buffers are reused for the next read, so each is copied at its reported
                    // size, e.g. result 5000 and outFrameSize 16 give a 5000-byte frame and
                    // 16-byte info.
                    byte[] realVideoData = new byte[result];
                    System.arraycopy(videoBuffer, 0, realVideoData, 0, realVideoData.length);
                    byte[] realFrameInfo = new byte[outFrameSize[0]];
                    System.arraycopy(frameInfo, 0, realFrameInfo, 0, realFrameInfo.length);
                    AVFrame avFrame = new XFAVFrame(realFrameInfo, realVideoData, false);
                    onVideoFrame(avFrame);
                } else if (result == -20012 || result == -20013 || result == -20014 || result == -20001) {
                    // Thread.interrupted() clears the interrupt flag, so an interrupt here does
                    // not end the thread; only stopped, a negative client index or a session error
                    // does.
                    try { Thread.sleep(30); } catch (InterruptedException e) { Thread.interrupted();}
                } else if (result == -20015) {
                    Log.d(TAG, "AV_ER_SESSION_CLOSE_BY_REMOTE");
                    reconnect();
                    return;
                } else if (result == -20016) {
                    Log.d(TAG, "AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                    reconnect();
                    return;
                } else if (result == -20010) {
                    Log.d(TAG, "AV_ER_INVALID_SID");
                    reconnect();
                    return;
                } else if (result == -22) {
                    Log.w(TAG, "IOTC_ER_SESSION_CLOSE_BY_REMOTE");
                    reconnect();
                    return;
                }
            }
        }
    } // EOS: VideoReceiveThread

    /**
     * Frames from this camera report width and height 0.
     */
    public static class XFAVFrame extends AVFrame {
        public XFAVFrame(byte[] frameInfo, byte[] frameData, boolean sync) {
            super(frameInfo, frameData, sync);
        }

        @Override
        public int getVideoWidth() {
            return 0;
        }

        @Override
        public int getVideoHeight() {
            return 0;
        }
    }

    /**
     * Builds the 192 answer to a 191 challenge. protocolText must hold at least 17 bytes: a mode
     * byte of 1 or 3, then a 16-byte nonce at 1..16. Any other mode, or a shorter text, returns
     * null and doAuthorise throws.
     */
    private byte[] handleMsg191(CameraLocalProtocolMsgReturnInfo info) {
        Log.d(TAG, "handleMsg191() called with: info = [" + info + "]");
        byte[] protocolText = info.getProtocolText();
        byte[] msg192Byte = null;
        if (protocolText == null || protocolText.length < 17)
            return null;
        if (protocolText[0] == 1 || protocolText[0] == 3) {
            byte[] nonce = new byte[16];
            System.arraycopy(protocolText, 1, nonce, 0, 16);
            // Mode 1, and mode 3 with a password under 16 characters, use this fixed 16-character
            // key.
            String encRes = "FFFFFFFFFFFFFFFF";
            final String rootPass = this.password;
            final String secretKeyString = this.uid;
            if (protocolText[0] == 3) {
                // Mode 3 uses the first 16 characters of the password, e.g. a 20-character
                // password loses its last 4.
                if (rootPass.length() >= 16) {
                    encRes = rootPass.substring(0, 16);
                    Log.d(TAG, " protocolControl 191 使用R'验证");
                } else {
                    Log.d(TAG, " protocolControl 191 cameraSecretk <16");
                }
            }

            if (!encRes.equals("")) {
                byte[] bNonce = nonce;
                byte[] key = null;
                try {
                    // Encrypt the camera's challenge with the key, both in reversed word order
                    key = encRes.getBytes();
                    bNonce = ByteOperator.reverseWords(bNonce);
                    key = ByteOperator.reverseWords(key);
                    bNonce = XXTEA.encrypt(bNonce, key);
                    bNonce = ByteOperator.reverseWords(bNonce);
                } catch (Exception e) {
                    Log.e(TAG, "handleMsg191: ", e);
                    bNonce = null;
                }

                // All three channel flags are requested. buildMsg192 returns null unless the
                // encrypted nonce is 16 bytes long, and handleMsg191 then returns null too.
                byte[] msg192 = buildMsg192(bNonce, protocolType, user, true, true, true);
                msg192Byte = msg192;
                Log.d(TAG, "protocolControl send command 192 data:" + ByteOperator.toHexString(msg192));
            }
        }
        return msg192Byte;
    }
    
    /**
     * Accepts the 193 reply only if its text is a JSON object with ConnectionRes "1" and a
     * non-empty CameraInfo string. That string must be JSON holding iCameraVideoParm and
     * ChannelResquestResult, which must itself be JSON with controlchannelres, videochannelres and
     * audiochannelres all "1". A missing key, a parse error or any other value gives false.
     */
    private boolean handleMsg193(CameraLocalProtocolMsgReturnInfo info) {
        Log.d(TAG, "handleMsg193() called with: info = [" + info + "]");
        byte[] protocolText = info.getProtocolText();
        if (protocolText == null) {
            Log.e(TAG, "handleMsg193: ProtocolText is null");
            return false;
        }

        JSONObject infoJsonObject = null;
        String connectionRes = "";
        String cameraInfoString = "";
        try {
            // A top-level value that is not an object fails the cast and lands in the catch, which
            // returns false; the bytes are decoded with the platform default charset.
            infoJsonObject = (JSONObject) new JSONTokener(new String(protocolText)).nextValue();
            connectionRes = infoJsonObject.getString("ConnectionRes");
            if (!TextUtils.isEmpty(connectionRes)) {
                if (connectionRes.equalsIgnoreCase("1")) {
                    cameraInfoString = infoJsonObject.getString("CameraInfo");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "handleMsg193: ", e);
            return false;
        }
        // This also rejects a ConnectionRes other than 1, since CameraInfo is then never read.
        if (TextUtils.isEmpty(cameraInfoString)) {
            Log.e(TAG, "protocolControl command 193 cameraInfoString is null");
            return false;
        }

        if (!TextUtils.isEmpty(connectionRes)) {
            if (connectionRes.equalsIgnoreCase("1")) {
                try {
                     JSONObject cameraInfoJsonObject = (JSONObject) new JSONTokener(cameraInfoString).nextValue();
                     String iCameraVideoParm = cameraInfoJsonObject.getString("iCameraVideoParm");
                     String ChannelResquestResult = cameraInfoJsonObject.getString("ChannelResquestResult");
                     JSONObject channelJsonObject = null;
                     String controlchannelres = "";
                     String videochannelres = "";
                     String audiochannelres = "";
                     try {
                         channelJsonObject = (JSONObject) new JSONTokener(ChannelResquestResult).nextValue();
                         controlchannelres = channelJsonObject.getString("controlchannelres");
                         videochannelres = channelJsonObject.getString("videochannelres");
                         audiochannelres = channelJsonObject.getString("audiochannelres");
                         if ("1".equals(controlchannelres) && "1".equals(videochannelres) && "1".equals(audiochannelres)) {
                             Log.d(TAG, "handleMsg193: CONNECT_CAMERA_SUCCESS");
                             return true;
                         }
                     } catch (Exception e) {
                         Log.e(TAG, "handleMsg193: ", e);
                     }
                 } catch (Exception e) {
                     Log.e(TAG, "handleMsg193: ", e);
                }
            }
        }
        return false;
    }

    /**
     * Reused by every sendAndWaitResponse call; the reply is copied out before returning.
     */
    private final int[] ioctrlType = new int[1];
    private final byte[] ioctrlBuffer = new byte[1024];
    /**
     * Sends one I/O control message and returns the next reply; a send result other than 0,
     * including -1 when not connected, throws. Polls avRecvIOCtrl every 200 ms with timeout 0
     * while the result is -20012. An interrupt stops polling with -20012 left in avResult, which
     * then throws. A negative result or a reply type other than expectReplyType throws with that
     * result as code; otherwise exactly avResult bytes are returned.
     */
    private byte[] sendAndWaitResponse(int sendType, int expectReplyType, byte[] data) throws CameraException {
        int result = sendIoctrlData(sendType, data, data.length);
        if (result != 0) {
            throw new CameraException(result, "doSendIOContrl error");
        }

        // Poll until the reply is no longer "data not ready"
        int avResult = -20012;
        long waitIntervalInMs = 200L;
        while (true) {
            try { Thread.sleep(waitIntervalInMs); } catch (InterruptedException ignored) { break; }
            avResult = AVAPIs.avRecvIOCtrl(avClientIndex, ioctrlType, ioctrlBuffer, ioctrlBuffer.length, 0);
            if (avResult != -20012) {
                break;
            }
        }
        if (avResult < 0 || ioctrlType[0] != expectReplyType) {
            throw new CameraException(avResult, "avRecvIOCtrl error");
        }
        byte[] reply = new byte[avResult];
        System.arraycopy(ioctrlBuffer, 0, reply, 0, avResult);
        return reply;
    }

    /**
     * The 10-byte body holds the header at 0..3, horizontal at 4..5 low byte first, horizontal
     * speed at 6, vertical at 7..8 and vertical speed at 9. Speeds keep only their low 8 bits, and
     * the body goes out as packet type 0x01F7.
     */
    public static byte[] buildRotaryMessage(int header, int horizontal, int horizontalSpeed, int vertical, int verticalSpeed, int encryption) {
        byte[] data = new byte[10];
        ByteOperator.copyBytesRange(data, 0, ByteOperator.intToBytes(header), 0, 3);
        ByteOperator.copyBytesRange(data, 4, shortToBytes(horizontal), 0, 1);
        data[6] = (byte) horizontalSpeed;
        ByteOperator.copyBytesRange(data, 7, shortToBytes(vertical), 0, 1);
        data[9] = (byte) verticalSpeed;
        return ISACameraProtocol.buildPacket(0x01F7, data, encryption);
    }

    /**
     * Returns null unless authData has 16 bytes. The 23-byte body holds authData at 0..15, the
     * first 4 account bytes at 16..19 and the control, video and audio flags as 1 or 0 at 20..22.
     * Accounts shorter than 4 characters get 1234 appended, e.g. ab gives ab12. The packet type
     * 0xC0 is 192.
     */
    private static byte[] buildMsg192(byte[] authData, int encryption, String account, boolean control, boolean video, boolean audio) {
        Log.d(TAG, "k192_connectAuth:");
        if (authData.length != 16) {
            Log.d(TAG, " k192_connectAuth r2 is null");
            return null;
        }
        boolean controlByte = control;
        boolean videoByte = video;
        boolean audioByte = audio;
        byte[] data = new byte[23];
        String paddedAccount = account;
        if (paddedAccount.length() < 4) {
            paddedAccount = paddedAccount + "1234";
        }

        ByteOperator.copyBytesRange(data, 0, authData, 0, 15);
        ByteOperator.copyBytesRange(data, 16, paddedAccount.getBytes(), 0, 3);
        data[20] = ((byte)(controlByte ? 1 : 0));
        data[21] = ((byte)(videoByte ? 1 : 0));
        data[22] = ((byte)(audioByte ? 1 : 0));
        Log.d(TAG, " k192_connectAuth data=" + ByteOperator.toHexString(data));
        return ISACameraProtocol.buildPacket(0xC0, data, encryption);
    }

    /**
     * Returns the low 16 bits, low byte first, e.g. 0x1234 gives {0x34, 0x12} and 0x12345 gives
     * {0x45, 0x23}.
     */
    public static byte[] shortToBytes(int short16) {
        byte[] dstBuf = new byte[2];
        dstBuf[0] = ((byte)(short16 & 0xff));
        dstBuf[1] = ((byte)((short16 >> 8) & 0xff));
        return dstBuf;
    }

}

/*
 * Implements the session hooks with the IOTC and AV APIs. doConnect opens an IOTC session by UID,
 * starts an AV client on it, sends one stream setup command for channel 4, starts an AV server on
 * that channel and launches a thread that polls incoming ioctrl replies. doStart sends two start
 * commands and launches video and audio receive threads; these read frames until stopped, pass
 * them to onVideoFrame and onAudioFrame, and in the video case call reconnect on session-ending
 * errors. doStop and doDisconnect interrupt and join these threads before releasing the AV and
 * IOTC handles in the reverse of their opening order. The handle fields are negative whenever
 * their handle is not open.
 */
package com.xiaomi.camera.tutk;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.xiaomi.camera.utils.P2PUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraClientTutk extends CameraClient {
    volatile int sessionId = -1;
    /**
     * Holds the id reserved by IOTC_Get_SessionID only while the connect call runs, so that it can
     * be closed if that connect fails.
     */
    volatile int pendingSessionId = -1;
    volatile int avIndex = -1;
    volatile int serviceIndex = -1;
    volatile int channel = -1;
    /**
     * True only while doConnect is between its first step and success; doDisconnect and an early
     * return clear it.
     */
    volatile boolean connecting = false;
    volatile Thread videoThread;
    volatile Thread audioThread;
    volatile Thread ioctrlThread;

    public CameraClientTutk(String id, String user, String pass, String token) {
        super(id, user, pass, token);
    }

    @Override
    public void doConnect() throws CameraException {
        if (connected) {
            connecting = false;
            return;
        }
        connecting = true;
        Log.d("CameraClientTutk", "doConnect begin");
        updateProgress(10);
        int ret = 0;
        P2PUtils.a();
        updateProgress(15);
        Log.d("CameraClientTutk", "IOTC_Connect_ByUID  uid:" + uid);
        pendingSessionId = IOTCAPIs.IOTC_Get_SessionID();
        if (pendingSessionId < 0) {
            throw new CameraException(pendingSessionId, getErrorString(pendingSessionId));
        }
        sessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, pendingSessionId);
        if (sessionId < 0) {
            // The reserved id is closed here because sessionId is negative, so doDisconnect would
            // not close it.
            IOTCAPIs.IOTC_Session_Close(pendingSessionId);
        }
        pendingSessionId = -1;
        if (sessionId < 0) {
            throw new CameraException(sessionId, getErrorString(sessionId));
        }
        updateProgress(20);

        int[] result = new int[1];
        int[] outServType = new int[1];
        Log.d("CameraClientTutk", "avClientStart2");
        avIndex = AVAPIs.avClientStart2(sessionId, user, password, 10, outServType, 0, result);
        if (avIndex < 0) {
            Log.e("CameraClientTutk", "doconnect: AVIndex invalid " + avIndex);
            throw new CameraException(avIndex, getErrorString(avIndex));
        }
        updateProgress(25);

        channel = 4;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel, false);
        ret = AVAPIs.avSendIOCtrl(avIndex, 848, data, data.length);
        if (ret < 0) {
            Log.e("CameraClientTutk", "avSendIOCtrl IOTYPE_USER_IPCAM_SPEAKERSTART" + P2PUtils.b(ret));
            throw new CameraException(ret, getErrorString(ret));
        }
        updateProgress(30);
        Log.d("CameraClientTutk", "avServStart");
        // A failed server start is only logged. The connection still counts as established, and
        // doDisconnect skips avServStop for the negative index.
        serviceIndex = AVAPIs.avServStart(sessionId, null, null, 10, 0, channel);
        if (serviceIndex < 0)
            Log.w("CameraClientTutk", "doconnect: mSendDataChannelIndex = " + serviceIndex);
        // connected must be true before the ioctrl thread starts, because receiveIoctrl's loop
        // exits when connected is false. sendIoctrl also returns -1 until this is set.
        connected = true;
        connecting = false;
        updateProgress(35);
        // At most one ioctrl thread exists; doDisconnect nulls the field after joining it.
        if (ioctrlThread == null) {
            ioctrlThread = new IoctrlReceiveThread();
            ioctrlThread.start();
        }
        // Sends the device info request defined in the base class; its result is not checked here.
        sendIoctrl(816, 0, null);
        updateProgress(45);
        Log.d("CameraClientTutk", "doConnect end");
    }

    @Override
    public void doDisconnect() {
        Log.d("CameraClientTutk", "doDisConnect begin");
        // Clearing connected first makes receiveIoctrl leave its loop at its next check. The
        // interrupt cuts its 200 ms sleep short, and join waits for it before avIndex is released.
        connected = false;
        connecting = false;
        if (ioctrlThread != null) {
            ioctrlThread.interrupt();
            try {
                ioctrlThread.join();
            } catch (InterruptedException e) {
            }
            ioctrlThread = null;
        }
        if (serviceIndex >= 0) {
            AVAPIs.avServStop(serviceIndex);
            serviceIndex = -1;
        }
        if (avIndex >= 0) {
            Log.d("CameraClientTutk", "doStop 1");
            // The client is exited and stopped while sessionId is still open; the session is
            // closed only afterwards.
            AVAPIs.avClientExit(sessionId, avIndex);
            AVAPIs.avClientStop(avIndex);
            avIndex = -1;
        }
        if (sessionId >= 0) {
            Log.d("CameraClientTutk", "doStop 2");
            IOTCAPIs.IOTC_Session_Close(sessionId);
            sessionId = -1;
        }
        P2PUtils.b();
        // Resets the stream flags so that a later connect and start begin unpaused.
        streaming = false;
        paused = false;
        Log.d("CameraClientTutk", "doDisConnect end");
    }

    @Override
    public int sendIoctrlData(int type, byte[] data, int len) {
        int ret = -1;
        if (isConnected()) {
            Log.d("CameraClientTutk", "sendIoContrl:" + P2PUtils.a(type));
            ret = AVAPIs.avSendIOCtrl(avIndex, type, data, len);
        }
        return ret;
    }

    @Override
    public void doStop() {
        if (avIndex >= 0) {
            Log.d("CameraClientTutk", "dostop begin");
            updateProgress(progress);
            AVAPIs.avClientCleanVideoBuf(avIndex);
            AVAPIs.avClientCleanAudioBuf(avIndex);
            int ret = 0;
            ret = AVAPIs.avSendIOCtrl(avIndex, 769, new byte[8], 8);
            ret = AVAPIs.avSendIOCtrl(avIndex, 767, new byte[8], 8);
            if (videoThread != null) {
                videoThread.interrupt();
                try {
                    videoThread.join();
                } catch (InterruptedException e) {
                    Log.e("CameraClientTutk", "doStop: ", e);
                }
                videoThread = null;
            }
            if (audioThread != null) {
                audioThread.interrupt();
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    Log.e("CameraClientTutk", "doStop: ", e);
                }
                audioThread = null;
            }
            streaming = false;
            Log.d("CameraClientTutk", "dostop end");
        }
    }

    @Override
    public void doPause2() {
        if (avIndex >= 0) {
            paused = true;
            sendIoctrlData(769, new byte[8], 8);
            sendIoctrlData(767, new byte[8], 8);
        }
    }

    @Override
    public void doPrepare() {
        paused = false;
        if (avIndex >= 0) {
            int ret = AVAPIs.avSendIOCtrl(avIndex, 255, new byte[2], 2);
            if (ret < 0) {
                Log.e("CameraClientTutk", "avSendIOCtrl IOTYPE_INNER_SND_DATA_DELAY" + P2PUtils.b(ret));
            }
            ret = AVAPIs.avSendIOCtrl(avIndex, 511, new byte[8], 8);
            if (ret < 0) {
                Log.e("CameraClientTutk", "avSendIOCtrl IOTYPE_USER_IPCAM_START" + P2PUtils.b(ret));
            }
            ret = AVAPIs.avSendIOCtrl(avIndex, 768, new byte[8], 8);
            if (ret < 0) {
                Log.e("CameraClientTutk", "avSendIOCtrl IOTYPE_USER_IPCAM_AUDIOSTART" + P2PUtils.b(ret));
            }
        }
    }

    @Override
    public void doStart() {
        if (avIndex >= 0) {
            Log.d("CameraClientTutk", "dostart begin");

            updateProgress(50);
            stopped = false;
            paused = false;
            muted = false;
            int ret = 0;
            ret = AVAPIs.avSendIOCtrl(avIndex, 511, new byte[8], 8);
            if (ret < 0) {
                Log.e("CameraClientTutk", "avSendIOCtrl IOTYPE_USER_IPCAM_START" + P2PUtils.b(ret));
                reconnect();
                return;
            }
            updateProgress(60);
            ret = AVAPIs.avSendIOCtrl(avIndex, 768, new byte[8], 8);
            if (ret < 0) {
                Log.e("CameraClientTutk", "avSendIOCtrl IOTYPE_USER_IPCAM_AUDIOSTART" + P2PUtils.b(ret));
                reconnect();
                return;
            }
            updateProgress(70);
            // The thread fields become null only in doStop, so a start after a pause keeps the
            // threads that are already running.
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
            Log.d("CameraClientTutk", "dostart end");
        }
    }

    /**
     * Every CameraException built in this class therefore carries an empty message.
     */
    String getErrorString(int ret) {
        return "";
    }

    class IoctrlReceiveThread extends Thread {
        public IoctrlReceiveThread() {
            super("IoctrlReceiveThread");
        }

        public void run() {
            Log.d("CameraClientTutk", "Thread:" + Thread.currentThread().getName() + " Start");
            receiveIoctrl();
            Log.d("CameraClientTutk", "Thread:" + Thread.currentThread().getName() + " End");
        }

    }

    /**
     * Each reply is copied out of the shared 1024-byte buffer, trimmed to the returned length, and
     * passed with its type to handleIoCtrlResponse. A 200 ms sleep follows every pass, including
     * one that read data. Negative results are ignored.
     */
    void receiveIoctrl() {
        int[] IOCtrlType = new int[1];
        byte[] IOCtrlBuf = new byte[1024];
        int ret = 0;
        while (connected && avIndex >= 0) {

            ret = AVAPIs.avRecvIOCtrl(avIndex, IOCtrlType, IOCtrlBuf, IOCtrlBuf.length, 0);
            // Rechecked after the receive so that nothing is handled once doDisconnect has
            // started.
            if (!connected)
                break;
            if (ret >= 0) {
                byte[] recvData = new byte[ret];
                System.arraycopy(IOCtrlBuf, 0, recvData, 0, ret);
                handleIoCtrlResponse(IOCtrlType[0], recvData);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }

    class AudioReceiveThread extends Thread {
        public AudioReceiveThread() {
            super("AudioReceiveThread");
        }

        public void run() {
            Log.d("CameraClientTutk", "Thread:" + Thread.currentThread().getName() + " Start");
            receiveAudio();
            Log.d("CameraClientTutk", "Thread:" + Thread.currentThread().getName() + " End");
        }

    }

    void receiveAudio() {
        // frameInfo and audio are reused for every read. Only the copied bytes leave this method,
        // and the frame header array is passed to AVFrame as it is.
        byte[] frameInfo = new byte[24 + 4];
        byte[] audio = new byte[2048];
        int ret = 0;
        Arrays.fill(audio, (byte) 0x0b);
        while (!stopped && avIndex >= 0) {

            // An interrupt during this sleep is swallowed; the loop ends only when stopped is set
            // or avIndex goes negative.
            if (paused) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                continue;
            }
            ret = AVAPIs.avCheckAudioBuf(avIndex);
            // With 0 to 2 entries buffered, the thread waits 10 ms and checks again. An interrupt
            // during that wait ends the loop.
            if (ret < 3) {
                if (ret >= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                // a negative buffer count ends the loop
                break;
            } else {
                int[] frameNo = new int[1];
                int size = AVAPIs.avRecvAudioData(avIndex, audio, audio.length, frameInfo, frameInfo.length, frameNo);
                if (stopped)
                    break;
                if (size > 0) {
                    // While muted, audio is still read from the buffer but then dropped.
                    if (!muted) {
                        byte[] real = new byte[size];
                        System.arraycopy(audio, 0, real, 0, size);
                        AVFrame frame = new AVFrame(frameInfo, real, false);
                        onAudioFrame(frame);
                    }
                } else if ((size == -20015) ||
                        (size == -20016) ||
                        (size == -20010)) {
                    // These three codes end the audio loop without calling reconnect; the video
                    // loop handles the same codes by calling reconnect. Other non-positive sizes
                    // are skipped.
                    break;
                }
            }
        }
    }

    class VideoReceiveThread extends Thread {
        byte[] frameInfo = new byte[24 + 4];
        /**
         * Reused receive buffer of 400000 bytes; a frame longer than this is logged and skipped.
         */
        byte[] video = new byte[400000];
        byte[] backup = null;
        int[] size = new int[1];
        int[] width = new int[1];
        int[] frameNo = new int[1];
        int idleCount = 0;
        long lastSeen = 0;
        int[] backupFrameNo = null;
        int backupNo = 0;
        int prevFrameNo = -1;
        int marks = 0;
        ArrayList<Integer> times = new ArrayList<Integer>();
        long lastRecvTime;

        public VideoReceiveThread() {
            super("VideoReceiveThread");
        }


        void releaseBuffers() {
            frameInfo = null;
            video = null;
            backup = null;
        }

        public void run() {
            Log.d("CameraClientTutk", "Thread:" + Thread.currentThread().getName() + " Start");
            receiveVideo();
            releaseBuffers();
            Log.d("CameraClientTutk", "Thread:" + Thread.currentThread().getName() + " End");
        }

        /**
         * Copies the first size bytes out of the reused receive buffer, so the delivered frame
         * does not change on the next read. type carries the frame info size reported by the
         * receive call.
         */
        void deliverFrame(byte[] data, int size, int type) {
            byte[] real = new byte[size];
            System.arraycopy(data, 0, real, 0, size);
            AVFrame frame = new AVFrame(type, (byte) 0, frameInfo, real, size, true);
            onVideoFrame(frame);
        }

        private void receiveVideo() {
            if (avIndex >= 0) {
                lastRecvTime = System.currentTimeMillis();
                // Interrupts from doStop are swallowed in the sleeps below. The loop ends because
                // stopped is set, because avIndex goes negative, or through one of the breaks.
                while (!stopped && avIndex >= 0) {
                    if (paused) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    int[] frameInfoSize = new int[1];
                    int ret = AVAPIs.avRecvFrameData2(avIndex, video, video.length, size, width, frameInfo, frameInfo.length,
                            frameNo, frameInfoSize);
                    if (stopped)
                        break;
                    if (ret > 0) {
                        idleCount = 0;
                        lastRecvTime = System.currentTimeMillis();
                        if (ret > video.length) {
                            Log.e("CameraClientTutk", "recv video frame too big to recv:" + ret);
                            continue;
                        }
                        deliverFrame(video, ret, frameInfoSize[0]);
                    } else if (ret == -20012) {
                        // no data yet: clean the buffer after 10 s, reconnect after 40 s
                        long span = System.currentTimeMillis() - lastRecvTime;
                        // For example, 15 s after the last frame, each 30 ms pass cleans the video
                        // buffer. Past 40 s, each pass also calls reconnect, which replaces any
                        // commands still queued, until the queued stop sets stopped.
                        if (span > 40000) {
                            AVAPIs.avClientCleanVideoBuf(avIndex);
                            reconnect();
                        } else if (span > 10000) {
                            AVAPIs.avClientCleanVideoBuf(avIndex);
                        }
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            Thread.interrupted();
                        }
                        continue;
                    } else if (ret == -20014) {
                        Log.d("CameraClientTutk", "AV_ER_LOSED_THIS_FRAME");
                        continue;
                    } else if (ret == -20013) {
                        Log.d("CameraClientTutk", "AV_ER_INCOMPLETE_FRAME");
                        continue;
                    } else if (ret == -20015) {
                        Log.d("CameraClientTutk", "AV_ER_SESSION_CLOSE_BY_REMOTE");
                        // After queuing reconnect the thread ends. The queued doStop joins it and
                        // nulls videoThread, so the queued start creates a new thread.
                        reconnect();
                        break;
                    } else if (ret == -20016) {
                        Log.d("CameraClientTutk", "AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                        reconnect();
                        break;
                    } else if (ret == -20010) {
                        Log.d("CameraClientTutk", "AV_ER_INVALID_SID");
                        reconnect();
                        break;
                    }
                }
            }
        }
    }

}

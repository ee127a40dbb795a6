// Stand-in for the camera plugin SDK's P2P connection client: TUTK loopback to the stand-in camera, frames into MjBuffer.
package com.xiaomi.smarthome.camera;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.P2PInfoImp;
import com.xiaomi.smarthome.mjbuffer.MjBuffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class XmConnectionClient implements IXmConnectionClient {
    private final String fullDid;
    private final boolean miss;
    private volatile ICameraPlayerListener listener;
    private volatile XmP2PInfo info;
    private volatile int session = -1;
    private volatile boolean connected, connecting, paused;
    private Thread reader;

    public XmConnectionClient(String fullDid, boolean miss) {
        this.fullDid = fullDid;
        this.miss = miss;
    }

    @Override
    public void startConnect(boolean b, XmActionCallback callback, MissConfig config) {
        synchronized (this) {
            if (connected || connecting) return;
            connecting = true;
        }
        Thread t = new Thread(() -> connect(callback), "p2p-connect-" + fullDid);
        t.setDaemon(true);
        t.start();
    }

    private void connect(XmActionCallback callback) {
        String uid = fullDid, pwd = "miss";
        if (info instanceof P2PInfoImp && ((P2PInfoImp) info).mUid != null) {
            uid = ((P2PInfoImp) info).mUid;
            pwd = ((P2PInfoImp) info).mPassword;
        }
        progress(50);
        int sid = IOTCAPIs.IOTC_Get_SessionID();
        int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
        if (ret >= 0) ret = AVAPIs.avClientStart2(sid, "admin", pwd, 10, new int[1], 0, new int[1]);
        if (ret < 0) {
            IOTCAPIs.IOTC_Session_Close(sid);
            connecting = false;
            ICameraPlayerListener l = listener;
            if (l != null) l.onError(ret, "connect failed " + ret);
            if (callback != null) callback.onFailed(ret, "connect failed");
            return;
        }
        session = sid;
        connected = true;
        connecting = false;
        progress(90);
        reader = new Thread(this::receive, "p2p-recv-" + fullDid);
        reader.setDaemon(true);
        reader.start();
        ICameraPlayerListener l = listener;
        if (l != null) l.onConnected();
        if (callback != null) callback.onSuccess("connected", null);
    }

    private void progress(int p) {
        ICameraPlayerListener l = listener;
        if (l != null) l.onProgress(p);
    }

    private void receive() {
        byte[] buf = new byte[400000];
        byte[] info = new byte[28];
        int[] type = new int[1];
        while (connected) {
            int sid = session;
            boolean idle = true;
            int n = AVAPIs.avRecvFrameData2(sid, buf, buf.length, new int[1], new int[1], info, info.length, new int[1], new int[1]);
            if (n > 0) {
                idle = false;
                byte[] frame = Arrays.copyOf(buf, n);
                long ts = (info[12] & 0xffL) | (info[13] & 0xffL) << 8 | (info[14] & 0xffL) << 16 | (info[15] & 0xffL) << 24;
                MjBuffer.put(fullDid, frame, ts, info[2] == 1, 0);
                ICameraPlayerListener l = listener;
                if (l != null) l.onVideoData(frame, info.clone());
            } else if (n == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE || n == AVAPIs.AV_ER_INVALID_SID) {
                lost(n);
                return;
            }
            if (AVAPIs.avCheckAudioBuf(sid) > 0) {
                n = AVAPIs.avRecvAudioData(sid, buf, buf.length, info, info.length, new int[1]);
                if (n > 0) {
                    idle = false;
                    ICameraPlayerListener l = listener;
                    if (l != null) l.onAudioData(Arrays.copyOf(buf, n), info.clone());
                }
            }
            n = AVAPIs.avRecvIOCtrl(sid, type, buf, buf.length, 0);
            if (n >= 0) {
                idle = false;
                ICameraPlayerListener l = listener;
                if (l != null) l.onCtrlData(type[0], Arrays.copyOf(buf, n));
            }
            if (idle) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void lost(int code) {
        connected = false;
        ICameraPlayerListener l = listener;
        if (l != null) l.onDisconnectedWithCode(code);
    }

    private void send(int type, byte[] data, XmActionCallback callback) {
        int ret = connected ? AVAPIs.avSendIOCtrl(session, type, data, data.length) : AVAPIs.AV_ER_INVALID_SID;
        if (callback == null) return;
        if (ret == 0) callback.onSuccess("", null);
        else callback.onFailed(ret, "send failed");
    }

    @Override
    public void sendP2pCmd(int type, String json, XmActionCallback callback) {
        send(type, (json == null ? "" : json).getBytes(StandardCharsets.UTF_8), callback);
    }

    @Override
    public void sendP2pCmd(int type, byte[] data, XmActionCallback callback) {
        send(type, data == null ? new byte[0] : data, callback);
    }

    @Override
    public void sendRdtCmd(byte[] data, boolean b, XmActionCallback callback) {
        if (callback != null) callback.onFailed(-1, "no RDT channel");
    }

    @Override
    public void setCallStatus(boolean calling) {
    }

    @Override
    public void sendAudioData(byte[] data, int len) {
    }

    @Override
    public void wakeUpDevice(XmActionCallback callback) {
        if (callback != null) callback.onSuccess("", null);
    }

    @Override
    public void setOnPreConnectCallBack(OnPreConnectCallBack callBack) {
    }

    @Override
    public void updateInfo(XmP2PInfo info) {
        this.info = info;
    }

    @Override
    public void useHualaiEncrypted(boolean use) {
    }

    @Override
    public int tutkSessionWrite(byte[] data) {
        return -1;
    }

    @Override
    public byte[] tutkSessionRead() {
        return null;
    }

    @Override
    public void setCurrentDeviceUseFixedRdtChannel(boolean fixed) {
    }

    @Override
    public void setAutoVideo(boolean auto) {
    }

    @Override
    public void releaseListener(ICameraPlayerListener l) {
        if (listener == l) listener = null;
    }

    @Override
    public void setStreamClient(ICameraPlayerListener l) {
        listener = l;
    }

    @Override
    public void releaseClient(boolean force) {
        connected = false;
        if (reader != null) reader.interrupt();
        if (session >= 0) IOTCAPIs.IOTC_Session_Close(session);
        session = -1;
    }

    /** TUTK (non-MISS) cameras start video with ioctrl 511. */
    @Override
    public boolean resumeClient() {
        paused = false;
        send(511, new byte[8], null);
        return connected;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}

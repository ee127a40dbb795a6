// Stand-in for the TUTK AV native library over the IOTCAPIs loopback session (the AV index is the session id).
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_TIMEOUT = -20011;

    private static IOTCAPIs.Session session(int av) {
        return IOTCAPIs.sessions.get(av);
    }

    public static int avClientStart2(int sid, String user, String pwd, int timeoutSec, int[] servType, int channel, int[] resend) {
        IOTCAPIs.Session s = session(sid);
        if (s == null) return AV_ER_INVALID_SID;
        byte[] login = ((user == null ? "" : user) + "\n" + (pwd == null ? "" : pwd) + "\n" + s.uid).getBytes(StandardCharsets.UTF_8);
        if (!s.send(new IOTCAPIs.Packet(IOTCAPIs.Packet.AUTH, channel, login))) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        try {
            IOTCAPIs.Packet reply = s.auth.poll(timeoutSec, TimeUnit.SECONDS);
            if (reply == null) return AV_ER_TIMEOUT;
            // servType and resend always come back 0 here, while the TUTK library reports the
            // device's service type in servType.
            if (servType != null && servType.length > 0) servType[0] = 0;
            if (resend != null && resend.length > 0) resend[0] = 0;
            return reply.type < 0 ? reply.type : sid;
        } catch (InterruptedException e) {
            return AV_ER_TIMEOUT;
        }
    }

    public static int avServStart(int sid, byte[] user, byte[] pwd, int timeout, int servType, int channel) {
        return session(sid) == null ? AV_ER_INVALID_SID : sid;
    }

    public static void avServStop(int index) {
    }

    /**
     * This does nothing here, so a pending avClientStart2 on the same session keeps waiting for
     * its reply or its timeout, while the TUTK call cancels it.
     */
    public static void avClientExit(int sid, int channel) {
    }

    public static void avClientStop(int av) {
        IOTCAPIs.Session s = session(av);
        if (s != null) {
            avClientCleanVideoBuf(av);
            avClientCleanAudioBuf(av);
        }
    }

    public static int avSendIOCtrl(int av, int type, byte[] data, int len) {
        IOTCAPIs.Session s = session(av);
        if (s == null) return AV_ER_INVALID_SID;
        byte[] payload = new byte[Math.max(0, Math.min(len, data == null ? 0 : data.length))];
        if (payload.length > 0) System.arraycopy(data, 0, payload, 0, payload.length);
        return s.send(new IOTCAPIs.Packet(IOTCAPIs.Packet.IOCTRL, type, payload)) ? 0 : AV_ER_SESSION_CLOSE_BY_REMOTE;
    }

    public static int avRecvIOCtrl(int av, int[] type, byte[] buf, int max, int timeoutMs) {
        IOTCAPIs.Session s = session(av);
        if (s == null) return AV_ER_INVALID_SID;
        IOTCAPIs.Packet p;
        try {
            p = timeoutMs > 0 ? s.ioctrl.poll(timeoutMs, TimeUnit.MILLISECONDS) : s.ioctrl.poll();
        } catch (InterruptedException e) {
            p = null;
        }
        if (p == null) return s.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        type[0] = p.type;
        int n = Math.min(max, p.data.length);
        System.arraycopy(p.data, 0, buf, 0, n);
        return n;
    }

    public static void avClientCleanVideoBuf(int av) {
        IOTCAPIs.Session s = session(av);
        if (s != null) s.video.clear();
    }

    public static void avClientCleanAudioBuf(int av) {
        IOTCAPIs.Session s = session(av);
        if (s != null) s.audio.clear();
    }

    public static int avCheckAudioBuf(int av) {
        IOTCAPIs.Session s = session(av);
        return s == null ? AV_ER_INVALID_SID : s.audio.size();
    }

    /** A media packet holds the 28-byte frame info, then the frame. */
    private static int deliver(IOTCAPIs.Session s, IOTCAPIs.Packet p, byte[] buf, byte[] info, int infoLen) {
        int size = p.data.length - 28;
        System.arraycopy(p.data, 0, info, 0, Math.min(28, infoLen));
        // The frame is cut to buf's length but its full size is still returned, and the callers'
        // bufLen is never read, while the TUTK receive calls report a too-small buffer as an
        // error.
        System.arraycopy(p.data, 28, buf, 0, Math.min(size, buf.length));
        return size;
    }

    public static int avRecvAudioData(int av, byte[] buf, int bufLen, byte[] info, int infoLen, int[] frmNo) {
        IOTCAPIs.Session s = session(av);
        if (s == null) return AV_ER_INVALID_SID;
        IOTCAPIs.Packet p = s.audio.poll();
        if (p == null) return s.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        frmNo[0] = p.type;
        return deliver(s, p, buf, info, infoLen);
    }

    public static int avRecvFrameData2(int av, byte[] buf, int bufLen, int[] outBufSize, int[] outFrmSize,
                                       byte[] info, int infoLen, int[] outInfoSize, int[] frmNo) {
        IOTCAPIs.Session s = session(av);
        if (s == null) return AV_ER_INVALID_SID;
        IOTCAPIs.Packet p = s.video.poll();
        if (p == null) return s.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        int size = deliver(s, p, buf, info, infoLen);
        outBufSize[0] = size;
        outFrmSize[0] = size;
        outInfoSize[0] = Math.min(28, infoLen);
        frmNo[0] = p.type;
        return size;
    }
}

// Stand-in for the TUTK IOTC native library: a session is a TCP connection on loopback to StandInCamera.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class IOTCAPIs {
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static int nextSessionId = 0;

    /**
     * Ids count up from 0 without limit, and a closed id is never handed out again, while the TUTK
     * library gives ids from a fixed pool and returns a negative error when none is free.
     */
    public static synchronized int IOTC_Get_SessionID() {
        return nextSessionId++;
    }

    /** Every uid resolves to the stand-in camera on this machine. Returns the session id, -90 (offline) or -13 (timeout). */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sessionId) {
        if (uid == null || uid.isEmpty()) return -10; // IOTC_ER_UNLICENSE
        if (!StandInCamera.isOnline(uid)) return -90; // IOTC_ER_DEVICE_OFFLINE
        try {
            Session session = new Session(uid, new Socket(InetAddress.getLoopbackAddress(), StandInCamera.port()));
            sessions.put(sessionId, session);
            return sessionId;
        } catch (IOException e) {
            return -13;
        }
    }

    public static void IOTC_Session_Close(int sessionId) {
        Session session = sessions.remove(sessionId);
        if (session != null) session.close();
    }

    /** One packet on the wire: kind, type, length, data. */
    static final class Packet {
        static final int AUTH = 0, IOCTRL = 1, VIDEO = 2, AUDIO = 3;
        final int kind, type;
        final byte[] data;

        Packet(int kind, int type, byte[] data) {
            this.kind = kind;
            this.type = type;
            this.data = data;
        }

        void write(DataOutputStream out) throws IOException {
            synchronized (out) {
                out.writeInt(kind);
                out.writeInt(type);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        }

        static Packet read(DataInputStream in) throws IOException {
            int kind = in.readInt(), type = in.readInt();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new Packet(kind, type, data);
        }
    }

    /** Client end of a session: a reader thread sorts what the camera sends into queues. */
    static final class Session {
        final Socket socket;
        final String uid;
        final DataOutputStream out;
        final LinkedBlockingQueue<Packet> auth = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Packet> ioctrl = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Packet> video = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Packet> audio = new LinkedBlockingQueue<>();
        volatile boolean closed;

        Session(String uid, Socket socket) throws IOException {
            this.socket = socket;
            this.uid = uid;
            this.out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        Packet p = Packet.read(in);
                        (p.kind == Packet.AUTH ? auth : p.kind == Packet.IOCTRL ? ioctrl
                                : p.kind == Packet.VIDEO ? video : audio).offer(p);
                    }
                } catch (IOException e) {
                    closed = true;
                }
            }, "IOTC-session-" + uid);
            reader.setDaemon(true);
            reader.start();
        }

        boolean send(Packet p) {
            try {
                p.write(out);
                return true;
            } catch (IOException e) {
                closed = true;
                return false;
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

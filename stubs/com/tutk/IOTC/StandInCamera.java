// Stand-in for a TUTK/Hualai camera device: serves IOTC sessions on loopback, answers ioctrls and sends
// the H.264 (I_PCM) video and 8 kHz audio it generates.
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class StandInCamera {
    public static final short CODEC_H264 = 0x4E;
    public static final short CODEC_G711 = 1;
    public static final short CODEC_PCM = 0x8C;
    private static ServerSocket server;
    /** Cameras with a known P2P password (uid to password); any other uid takes any non-empty login. */
    private static final java.util.Map<String, String> passwords = new java.util.concurrent.ConcurrentHashMap<>();
    /** The last stream quality each uid was asked for (MISS command 265, or 258's videoquality). */
    private static final java.util.Map<String, Integer> qualities = new java.util.concurrent.ConcurrentHashMap<>();

    public static void setPassword(String uid, String password) {
        passwords.put(uid, password);
    }

    /** A login this stand-in takes: a non-empty password, the registered one if the uid has one. */
    public static boolean passwordOk(String uid, String password) {
        String known = uid == null ? null : passwords.get(uid);
        return password != null && !password.isEmpty() && (known == null || known.equals(password));
    }

    /** Cameras that are switched off or out of reach: connecting to them fails with -90 (device offline). */
    private static final java.util.Set<String> offline = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static void setOnline(String uid, boolean online) {
        if (online) offline.remove(uid);
        else offline.add(uid);
    }

    static boolean isOnline(String uid) {
        return !offline.contains(uid);
    }

    public static Integer lastQuality(String uid) {
        return qualities.get(uid);
    }

    static synchronized int port() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        Thread t = new Thread(new Connection(socket)::serve, "StandInCamera");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "StandInCamera-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return server.getLocalPort();
    }

    static final class Connection {
        final Socket socket;
        DataOutputStream out;
        volatile boolean video, audio, pcmAudio, open = true;
        volatile int width = 64, height = 48;
        byte[] nonce;
        int frameNo;
        String uid;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                Thread media = new Thread(this::stream, "StandInCamera-media");
                media.setDaemon(true);
                media.start();
                while (true) {
                    IOTCAPIs.Packet p = IOTCAPIs.Packet.read(in);
                    if (p.kind == IOTCAPIs.Packet.AUTH) {
                        String[] login = new String(p.data, StandardCharsets.UTF_8).split("\n", -1);
                        uid = login.length == 3 ? login[2] : null;
                        boolean ok = login.length >= 2 && !login[0].isEmpty() && passwordOk(uid, login[1]);
                        send(IOTCAPIs.Packet.AUTH, ok ? 0 : AVAPIs.AV_ER_WRONG_VIEWACCorPWD, new byte[0]);
                    } else if (p.kind == IOTCAPIs.Packet.IOCTRL) {
                        ioctrl(p.type, p.data);
                    }
                }
            } catch (IOException e) {
                open = false;
            }
        }

        void send(int kind, int type, byte[] data) throws IOException {
            new IOTCAPIs.Packet(kind, type, data).write(out);
        }

        void ioctrl(int type, byte[] data) throws IOException {
            switch (type) {
                case 511: video = true; break;             // start video
                case 767: video = false; break;            // stop video
                case 768: audio = true; break;             // start audio
                case 769: audio = false; break;            // stop audio
                case 816: send(IOTCAPIs.Packet.IOCTRL, 817, "stand-in camera".getBytes(StandardCharsets.UTF_8)); break;
                case 800:                                  // stream quality: 1 (max) .. 4 (low), 0 auto
                    setQuality(data.length > 4 ? data[4] : 0);
                    send(IOTCAPIs.Packet.IOCTRL, 801, new byte[4]);
                    break;
                case 256: icam(data); break;
                case 258:                                  // MISS start video, JSON with videoquality
                    video = true;
                    missQuality(data);
                    break;
                case 259: video = false; break;            // MISS stop video
                case 260: audio = true; break;             // MISS audio on
                case 261: audio = false; break;            // MISS audio off
                case 265: missQuality(data); break;        // MISS quality {"videoquality":q}
                default: break;                            // 255, 848, 4097 (PTZ): accepted
            }
        }

        /** MISS quality: 1 low, 2 and up high; absent or -1 keeps the stream as it is. */
        void missQuality(byte[] json) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"videoquality\"\\s*:\\s*(-?\\d+)")
                    .matcher(new String(json, StandardCharsets.UTF_8));
            if (!m.find()) return;
            int q = Integer.parseInt(m.group(1));
            if (q < 0) return;
            if (uid != null) qualities.put(uid, q);
            System.out.println("STAND-IN CAMERA " + uid + ": quality " + q);
            width = q >= 2 ? 128 : 64;
            height = q >= 2 ? 96 : 48;
        }

        void setQuality(int q) {
            boolean low = q == 0 || q >= 3;
            width = low ? 64 : 128;
            height = low ? 48 : 96;
        }

        /** The Hualai local protocol: 23-byte "ICAM" header (id at 4, text length at 15), then the text. */
        void icam(byte[] packet) throws IOException {
            if (packet.length < 23 || packet[0] != 'I' || packet[3] != 'M') return;
            int id = (packet[4] & 0xff) | (packet[5] & 0xff) << 8;
            int len = le32(packet, 15);
            byte[] text = new byte[Math.max(0, Math.min(len, packet.length - 23))];
            System.arraycopy(packet, 23, text, 0, text.length);
            if (id == 190) {
                nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                byte[] reply = new byte[17];
                reply[0] = 1;
                System.arraycopy(nonce, 0, reply, 1, 16);
                sendIcam(191, reply);
            } else if (id == 192) {
                boolean ok = nonce != null && text.length == 23 && text[20] == 1;
                String channels = "{\"controlchannelres\":\"1\",\"videochannelres\":\"" + (text.length == 23 ? text[21] : 0)
                        + "\",\"audiochannelres\":\"" + (text.length == 23 ? text[22] : 0) + "\"}";
                String info = "{\"iCameraVideoParm\":\"" + width + "x" + height + "\",\"ChannelResquestResult\":"
                        + quote(channels) + "}";
                sendIcam(193, ("{\"ConnectionRes\":\"" + (ok ? 1 : 0) + "\",\"CameraInfo\":" + quote(info) + "}")
                        .getBytes(StandardCharsets.UTF_8));
                if (ok) {
                    pcmAudio = true;
                    video = text[21] == 1;
                    audio = text[22] == 1;
                }
            } else if (id == 405 && text.length > 0) {
                setQuality(text[0]);
            }
        }

        static String quote(String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        void sendIcam(int id, byte[] text) throws IOException {
            byte[] p = new byte[23 + text.length];
            p[0] = 'I'; p[1] = 'C'; p[2] = 'A'; p[3] = 'M';
            p[4] = (byte) id; p[5] = (byte) (id >> 8); p[6] = 4;
            for (int i = 0; i < 4; i++) p[15 + i] = (byte) (text.length >> (8 * i));
            System.arraycopy(text, 0, p, 23, text.length);
            send(IOTCAPIs.Packet.IOCTRL, 256, p);
        }

        /** 10 video frames and about 16 audio frames (64 ms of a 440 Hz tone each) a second. */
        void stream() {
            long start = System.currentTimeMillis();
            int tick = 0;
            double[] phase = {0};
            while (open) {
                try {
                    long now = System.currentTimeMillis() - start;
                    if (video && tick % 2 == 0) {
                        byte[] frame = h264Picture(width, height, frameNo);
                        send(IOTCAPIs.Packet.VIDEO, frameNo++, media(CODEC_H264, true, width, height, now, frame));
                    }
                    if (audio) {
                        byte[] pcm = tone(512, phase);
                        byte[] data = pcmAudio ? pcm : ulaw(pcm);
                        send(IOTCAPIs.Packet.AUDIO, tick, media(pcmAudio ? CODEC_PCM : CODEC_G711, false, 8000, 0, now, data));
                    }
                    tick++;
                    Thread.sleep(50);
                } catch (IOException e) {
                    open = false;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    /** 28-byte frame info: codec, flags, width and height (or sample rate), timestamp in ms. */
    public static byte[] frameInfo(short codec, boolean iFrame, int widthOrRate, int height, long timeMs) {
        byte[] p = new byte[28];
        p[0] = (byte) codec; p[1] = (byte) (codec >> 8);
        p[2] = (byte) (iFrame ? 1 : 0);
        int size = height == 0 ? widthOrRate : (widthOrRate & 0xffff) | height << 16;
        for (int i = 0; i < 4; i++) {
            p[8 + i] = (byte) (size >> (8 * i));
            p[12 + i] = (byte) (timeMs >> (8 * i));
        }
        return p;
    }

    static byte[] media(short codec, boolean iFrame, int widthOrRate, int height, long timeMs, byte[] frame) {
        byte[] p = java.util.Arrays.copyOf(frameInfo(codec, iFrame, widthOrRate, height, timeMs), 28 + frame.length);
        System.arraycopy(frame, 0, p, 28, frame.length);
        return p;
    }

    /** A 440 Hz tone as little-endian PCM16 at 8 kHz; phase[0] carries on between calls. */
    public static byte[] tone(int samples, double[] phase) {
        byte[] pcm = new byte[2 * samples];
        for (int i = 0; i < samples; i++, phase[0] += 2 * Math.PI * 440 / 8000) {
            short s = (short) (8000 * Math.sin(phase[0]));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** G.711 mu-law encoding of little-endian PCM16. */
    static byte[] ulaw(byte[] pcm) {
        byte[] out = new byte[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            int s = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
            int sign = s < 0 ? 0x80 : 0;
            if (s < 0) s = -s;
            s = Math.min(s, 32635) + 0x84;
            int exp = 7;
            for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) exp--;
            out[i] = (byte) ~(sign | exp << 4 | (s >> (exp + 3)) & 0x0f);
        }
        return out;
    }

    /** One IDR access unit (SPS, PPS, slice of I_PCM macroblocks) of a moving gradient, Annex-B. */
    public static byte[] h264Picture(int width, int height, int frameNo) {
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        Bits sps = new Bits();
        sps.u(8, 66).u(8, 0).u(8, 10).ue(0).ue(0).ue(2).ue(0).u(1, 0)
                .ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing();
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0)
                .u(1, 1).u(1, 0).u(1, 0).trailing();
        Bits slice = new Bits();
        slice.ue(0).ue(7).ue(0).u(4, 0).ue(frameNo & 0xffff).u(1, 0).u(1, 0).se(0).ue(1);
        for (int my = 0; my < height / 16; my++) {
            for (int mx = 0; mx < width / 16; mx++) {
                slice.ue(25).align();
                for (int y = 0; y < 16; y++)
                    for (int x = 0; x < 16; x++)
                        slice.u(8, 16 + ((mx * 16 + x + my * 16 + y + frameNo * 4) & 0xbf));
                for (int i = 0; i < 128; i++) slice.u(8, i < 64 ? 90 + mx * 8 : 150 - my * 8);
            }
        }
        slice.trailing();
        nal(au, 0x67, sps.bytes());
        nal(au, 0x68, pps.bytes());
        nal(au, 0x65, slice.bytes());
        return au.toByteArray();
    }

    private static void nal(ByteArrayOutputStream au, int header, byte[] rbsp) {
        au.write(0); au.write(0); au.write(0); au.write(1); au.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xff) <= 3) {
                au.write(3);
                zeros = 0;
            }
            au.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) u(1, 0);
            return this;
        }

        Bits trailing() {
            return u(1, 1).align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}

// Stand-in for the Syvolin AntsCamera (PPPP/TNP P2P): a stand-in camera that generates H.264 (I_PCM)
// frames and, while listening, ADTS-framed PCM16 audio for its listener.
package com.syvolin.camera.sdk;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.EventInfo;
import com.tutk.IOTC.StandInCamera;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AntsCamera {
    private final P2PDevice device;
    private final CameraCommandHelper commandHelper = new CameraCommandHelper(this);
    private volatile AntsCameraListener listener;
    private volatile boolean connected, listening;
    private volatile int resolution;
    private Thread player;
    /** What the camera has recorded: one event per play session. */
    private final List<EventInfo> records = new ArrayList<>();
    private long playStart;
    private volatile long seekTime;

    AntsCamera(P2PDevice device) {
        this.device = device;
    }

    public void setAntsCameraListener(AntsCameraListener listener) {
        this.listener = listener;
    }

    public synchronized void reset() {
        disconnect();
    }

    /** The cloud's password for the uid is needed; the camera reports progress, then success. */
    public synchronized void connect() {
        if (connected) return;
        AntsCameraListener l = listener;
        if (!StandInCamera.passwordOk(device.uid, device.pwd)) {
            if (l != null) l.receivePasswordError(1, -3);
            return;
        }
        connected = true;
        if (l != null) {
            l.receiveConnectingProgress(100);
            l.receiveConnectSuccess();
        }
    }

    boolean isConnected() {
        return connected;
    }

    public synchronized void startPlay() {
        if (!connected || player != null) return;
        playStart = System.currentTimeMillis();
        player = new Thread(this::stream, "AntsCamera-" + device.uid);
        player.setDaemon(true);
        player.start();
    }

    public synchronized void pausePlay() {
        if (player != null) {
            player.interrupt();
            player = null;
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(playStart);
            records.add(new EventInfo(start, (int) ((System.currentTimeMillis() - playStart) / 1000)));
        }
    }

    synchronized List<EventInfo> getRecords(long from, long to) {
        List<EventInfo> found = new ArrayList<>();
        for (EventInfo e : records) {
            long start = e.sTimeDay.getTimeInMillis();
            if (start <= to && start + e.length * 1000L >= from) found.add(e);
        }
        return found;
    }

    /** Plays the recording from the given time: frame timestamps follow it. */
    public void seekTo(long timeMs) {
        seekTime = timeMs;
    }

    public void stopRecordPlay() {
        seekTime = 0;
    }

    public void goLive() {
        seekTime = 0;
    }

    public synchronized void disconnect() {
        pausePlay();
        connected = false;
    }

    public void setEnableListening(boolean on) {
        listening = on;
    }

    public int getCameraType() {
        return device.type;
    }

    public void setResolutionType(int resolution) {
        this.resolution = resolution;
    }

    public CameraCommandHelper getCommandHelper() {
        return commandHelper;
    }

    private void stream() {
        long start = System.currentTimeMillis();
        double[] phase = {0};
        for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
            AntsCameraListener l = listener;
            long now = System.currentTimeMillis() - start + seekTime;
            int w = resolution == 1 ? 128 : 64, h = resolution == 1 ? 96 : 48;
            if (l != null) {
                l.receiveVideoFrameData(new AVFrame(n, (byte) 0,
                        StandInCamera.frameInfo(StandInCamera.CODEC_H264, true, w, h, now),
                        StandInCamera.h264Picture(w, h, n), 0, true));
                if (listening) {
                    byte[] pcm = StandInCamera.tone(800, phase);
                    l.receiveAudioFrameData(new AVFrame(StandInCamera.frameInfo((short) 0x88, false, 8000, 0, now),
                            adts(pcm), false));
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A 7-byte ADTS header (no CRC) in front of the payload. */
    private static byte[] adts(byte[] payload) {
        int len = payload.length + 7;
        byte[] out = new byte[len];
        out[0] = (byte) 0xff;
        out[1] = (byte) 0xf1;
        out[2] = (byte) (1 << 6 | 11 << 2);   // AAC LC, 8 kHz
        out[3] = (byte) (1 << 6 | (len >> 11) & 3); // mono
        out[4] = (byte) (len >> 3);
        out[5] = (byte) ((len & 7) << 5 | 0x1f);
        out[6] = (byte) 0xfc;
        System.arraycopy(payload, 0, out, 7, payload.length);
        return out;
    }
}

/*
 * Changes audio pitch and regroups the processed output into frames matching the input packet size
 * for a listener. configure sets rate and channels and disables processing; after
 * setEnabled(true), process feeds each packet to SoundTouch and drains its output, keeping any
 * partial frame in frameBuffer for the next call.
 */
package com.fenrotor.soundtouch;

import app.audio.bluetooth.AudioStream.Packet;
import app.sylanor.AVLog;

import java.util.Arrays;

/**
 * 变音处理类
 */
public class SoundTouchTransformer {
    private static volatile SoundTouchTransformer sInstance;

    private boolean enabled;
    private SoundTouch soundTouch;

    /**
     * Both buffers assume packets of at most 640 bytes, since the copies index them by packet
     * size.
     */
    private byte[] receiveBuffer = new byte[640];
    private int filledBytes;
    private byte[] frameBuffer = new byte[640];

    public interface FrameListener {
        void onFrame(byte[] data);
    }

    /**
     * Double-checked locking; the volatile sInstance lets threads that skip the lock see a fully
     * built object.
     */
    public static SoundTouchTransformer getInstance() {
        if (sInstance == null) {
            synchronized (SoundTouchTransformer.class) {
                if (sInstance == null) {
                    sInstance = new SoundTouchTransformer();
                }
            }
        }
        return sInstance;
    }

    public SoundTouchTransformer() {
        soundTouch = SoundTouch.getInstance();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置音调
     */
    public void setPitch(int pitch) {
        soundTouch.setPitch((float) pitch);
    }

    /**
     * 初始化设置采样率和通道数
     */
    public void configure(int sampleRate, int channelNum) {
        // Disables processing, so process drops packets until setEnabled(true) is called again.
        this.enabled = false;
        soundTouch.setSampleRate(sampleRate);
        soundTouch.setChannels(channelNum);
    }

    /**
     * 处理音频数据
     */
    public void process(Packet packet, FrameListener listener) {
        int packetSize;
        if (enabled) {
            packetSize = packet.data.length;
            // Leftover bytes can reach packetSize only when packets shrink, e.g. 500 bytes left
            // from a 640-byte packet before a 320-byte one; that partial frame is then dropped.
            if (filledBytes >= packetSize) {
                AVLog.debug("SoundTransformer", "lose=====");
                filledBytes = 0;
                Arrays.fill(frameBuffer, 0, frameBuffer.length, (byte) 0);
            }
            soundTouch.putSamples(packet.data, packetSize);
            int size;
            // 从SoundTouch中提取已经处理过的数据，最多读取 packetSize - filledBytes 个字节到 receiveBuffer 中，
            // 返回实际读取的字节数。
            while ((size = soundTouch.receiveSamples(receiveBuffer, packetSize - filledBytes)) > 0) {
                if (size > 0) {
                    System.arraycopy(receiveBuffer, 0, frameBuffer, filledBytes, size);
                    filledBytes += size;
                    if (filledBytes == packetSize) {
                        byte[] data = new byte[packetSize];
                        System.arraycopy(frameBuffer, 0, data, 0, data.length);
                        filledBytes = 0;
                        Arrays.fill(frameBuffer, 0, frameBuffer.length, (byte) 0);
                        if (listener != null) {
                            listener.onFrame(data);
                        }
                    } else {
                        // Partial frame: the bytes stay in frameBuffer for the next loop pass or
                        // process call to top up.
                        AVLog.debug("SoundTransformer", "lose=====");
                    }
                }
            }
        }
    }
}

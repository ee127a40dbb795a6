// Stand-in for the TUTK SDK's AVFrame: one received frame and its 28-byte little-endian frame info.
package com.tutk.IOTC;

public class AVFrame {
    public byte[] frmData;
    private final byte[] info;
    private final long frmNo;
    private final boolean video;

    /**
     * size is ignored here: getFrmSize gives the length of data, while the TUTK AVFrame reports
     * the frame size passed in.
     */
    public AVFrame(long frmNo, byte state, byte[] info, byte[] data, int size, boolean isVideo) {
        this.frmNo = frmNo;
        this.info = info == null ? new byte[28] : info.clone();
        this.frmData = data;
        this.video = isVideo;
    }

    public AVFrame(byte[] info, byte[] data, boolean isVideo) {
        this(0, (byte) 0, info, data, data == null ? 0 : data.length, isVideo);
    }

    private int u16(int at) {
        return info.length < at + 2 ? 0 : (info[at] & 0xff) | (info[at + 1] & 0xff) << 8;
    }

    private long u32(int at) {
        return info.length < at + 4 ? 0 : (u16(at) | (long) u16(at + 2) << 16);
    }

    public short getCodecId() {
        return (short) u16(0);
    }

    public int getFrmSize() {
        return frmData == null ? 0 : frmData.length;
    }

    public long getTimeStamp() {
        return u32(12);
    }

    public long getTimestamp_ms() {
        return u32(12);
    }

    public long getFrmNo() {
        return frmNo;
    }

    public int getVideoWidth() {
        return video ? u16(8) : 0;
    }

    public int getVideoHeight() {
        return video ? u16(10) : 0;
    }

    /** Sample rate of an audio frame. */
    public int getSampleRate() {
        return video ? 0 : (int) u32(8);
    }

    public boolean isIFrame() {
        return info.length > 2 && (info[2] & 1) != 0;
    }
}

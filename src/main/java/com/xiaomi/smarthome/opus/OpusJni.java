/*
 * Manages one native Opus decoder and one native Opus encoder through long handles, with -1
 * meaning no instance exists. The init methods free any current handle, then create a new one in
 * native code. Encode and decode pass the current handle and the caller's byte arrays to native
 * code and return its int result.
 */
package com.xiaomi.smarthome.opus;

import app.sylanor.AVLog;

public class OpusJni {
    private static final String TAG = "OpusJni";
    /**
     * Native decoder handle. The constructor sets it to -1, and so does every release.
     */
    private long mDecodeObject;
    private long mEncodeObject;

    private native long createDecoder(int sampleRate, int channelNum);

    private native long createEncoder(int sampleRate, int channelNum);

    private native int decode(long handle, byte[] input, byte[] output);

    private native int deleteDecoder(long handle);

    private native int deleteEncoder(long handle);

    private native int encode(long handle, byte[] input, byte[] output);

    static {
        // Runs once when the class is initialized, so the native methods are linked before any
        // instance can call them.
        System.loadLibrary("opusJni");
    }

    public OpusJni() {
        this.mEncodeObject = -1;
        this.mDecodeObject = -1;
    }

    /**
     * Uses whatever handle is current, so initDecoder should run first; before that, -1 is passed
     * to native code.
     */
    public int decode(byte[] in, byte[] out) {
        return decode(this.mDecodeObject, in, out);
    }

    public int encode(byte[] in, byte[] out) {
        return encode(this.mEncodeObject, in, out);
    }

    public void initDecoder(int sampleRate, int channelNum) {
        // Frees any earlier decoder so that re-initializing does not leave the old native instance
        // allocated.
        releaseDecoder();
        this.mDecodeObject = createDecoder(sampleRate, channelNum);
        AVLog.debugFormat(TAG, "initDecoderType %d", Long.valueOf(this.mDecodeObject));
        if (this.mDecodeObject == -1) {
            AVLog.error(TAG, "decode is invalid");
        }
    }

    public void initDecoderFlag(int sampleRateFlag, int channelNumFlag) {
        int decFreq = 16000;
        int decPacketSize = 16;
        // A flag of 0 selects the lower value and anything else the higher, so flags (0, 1) give
        // initDecoder(8000, 16).
        if (sampleRateFlag == 0) {
            decFreq = 8000;
        }
        if (channelNumFlag == 0) {
            decPacketSize = 8;
        }
        initDecoder(decFreq, decPacketSize);
    }

    public void initEncoder(int sampleRate, int channelNum) {
        releaseEncoder();
        this.mEncodeObject = createEncoder(sampleRate, channelNum);
        AVLog.debugFormat(TAG, "initEncoderType %d", Long.valueOf(this.mEncodeObject));
        if (this.mEncodeObject == -1) {
            AVLog.error(TAG, "encode is invalid");
        }
    }

    public void initEncoderFlag(int sampleRateFlag, int channelNumFlag) {
        int encodeHz = 16000;
        int encodeSize = 16;
        if (sampleRateFlag == 0) {
            encodeHz = 8000;
        }
        if (channelNumFlag == 0) {
            encodeSize = 8;
        }
        initEncoder(encodeHz, encodeSize);
    }

    public void releaseDecoder() {
        AVLog.debugFormat(TAG, "releaseDecoder %d", Long.valueOf(this.mDecodeObject));
        // Resetting to -1 turns a second call into a no-op rather than a second delete of the same
        // handle.
        if (this.mDecodeObject != -1) {
            deleteDecoder(this.mDecodeObject);
            this.mDecodeObject = -1;
        }
    }

    public void releaseEncoder() {
        AVLog.debugFormat(TAG, "releaseEncoder %d", Long.valueOf(this.mEncodeObject));
        if (this.mEncodeObject != -1) {
            deleteEncoder(this.mEncodeObject);
            this.mEncodeObject = -1;
        }
    }
}

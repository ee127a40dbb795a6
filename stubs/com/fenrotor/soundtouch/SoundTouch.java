// Stand-in for the SoundTouch native library: pitch shift of PCM16 (tempo kept) with a two-tap delay line.
package com.fenrotor.soundtouch;

import java.io.ByteArrayOutputStream;

public class SoundTouch {
    private static SoundTouch instance;
    private float pitch = 1f;
    private int sampleRate = 8000;
    private int channels = 1;
    private float[][] delay;
    private int write;
    private double phase;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] pending = new byte[0];

    public static synchronized SoundTouch getInstance() {
        if (instance == null) instance = new SoundTouch();
        return instance;
    }

    /** Pitch as a rate: 1 keeps it, 2 is an octave up. */
    public synchronized void setPitch(float pitch) {
        this.pitch = pitch > 0 ? pitch : 1f;
    }

    public synchronized void setSampleRate(int rate) {
        sampleRate = rate;
        delay = null;
    }

    public synchronized void setChannels(int channels) {
        this.channels = Math.max(1, channels);
        delay = null;
    }

    /** Takes little-endian PCM16 frames; output of the same length becomes available. */
    public synchronized void putSamples(byte[] data, int len) {
        int window = Math.max(16, sampleRate * 30 / 1000);
        if (delay == null) {
            delay = new float[channels][2 * window];
            write = 0;
            phase = 0;
        }
        byte[] in = new byte[pending.length + len];
        System.arraycopy(pending, 0, in, 0, pending.length);
        System.arraycopy(data, 0, in, pending.length, len);
        int frameBytes = 2 * channels, frames = in.length / frameBytes, size = 2 * window;
        // Each whole input frame gives an output frame at once, with no latency, whereas the
        // SoundTouch library holds back input it has not yet processed and receiveSamples can
        // return nothing until it has gathered enough.
        for (int f = 0; f < frames; f++) {
            double d1 = phase * window, d2 = ((phase + 0.5) % 1) * window;
            double g1 = 1 - Math.abs(2 * phase - 1), g2 = 1 - g1;
            for (int c = 0; c < channels; c++) {
                int at = f * frameBytes + 2 * c;
                delay[c][write] = (short) ((in[at] & 0xff) | in[at + 1] << 8);
                double v = g1 * tap(delay[c], size, d1) + g2 * tap(delay[c], size, d2);
                short s = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
                out.write(s);
                out.write(s >> 8);
            }
            write = (write + 1) % size;
            phase = (phase + (1 - pitch) / window + 1) % 1;
        }
        pending = java.util.Arrays.copyOfRange(in, frames * frameBytes, in.length);
    }

    private double tap(float[] line, int size, double back) {
        double pos = write - back + size;
        int i = (int) Math.floor(pos);
        double frac = pos - i;
        return line[i % size] * (1 - frac) + line[(i + 1) % size] * frac;
    }

    /** Copies up to maxBytes of processed PCM into out; returns the bytes copied. */
    public synchronized int receiveSamples(byte[] dst, int maxBytes) {
        byte[] all = out.toByteArray();
        int n = Math.min(Math.min(maxBytes, dst.length), all.length);
        if (n <= 0) return 0;
        System.arraycopy(all, 0, dst, 0, n);
        out.reset();
        out.write(all, n, all.length - n);
        return n;
    }
}

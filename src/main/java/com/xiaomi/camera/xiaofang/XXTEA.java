package com.xiaomi.camera.xiaofang;

/**
 * The XXTEA block cipher over little-endian 32-bit words, without a length word: the result is as
 * long as the data (a multiple of 4 bytes, at least 8).
 */
public class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length < 8 || data.length % 4 != 0 || key.length < 16) {
            throw new IllegalArgumentException("XXTEA needs whole words and a 16-byte key");
        }
        int[] v = toInts(data, data.length / 4);
        int[] k = toInts(key, 4);
        int n = v.length, z = v[n - 1], y, sum = 0;
        for (int q = 6 + 52 / n; q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                y = v[(p + 1) % n];
                z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i / 4] >>> (8 * (i % 4)));
        }
        return out;
    }

    private static int[] toInts(byte[] b, int words) {
        int[] v = new int[words];
        for (int i = 0; i < words * 4; i++) {
            v[i / 4] |= (b[i] & 0xff) << (8 * (i % 4));
        }
        return v;
    }
}

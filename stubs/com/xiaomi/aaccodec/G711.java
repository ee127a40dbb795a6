// Stand-in for the native G.711 decoder: mu-law bytes to little-endian PCM16.
package com.xiaomi.aaccodec;

public class G711 {
    /** Returns the PCM bytes written (two per input byte, as many as fit in out). */
    public static int decode(byte[] in, int offset, int len, byte[] out) {
        int n = Math.min(len, out.length / 2);
        for (int i = 0; i < n; i++) {
            int u = ~in[offset + i] & 0xff;
            int exp = (u >> 4) & 7;
            int s = (((u & 0x0f) << 3) + 0x84) << exp;
            s -= 0x84;
            if ((u & 0x80) != 0) s = -s;
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * n;
    }
}

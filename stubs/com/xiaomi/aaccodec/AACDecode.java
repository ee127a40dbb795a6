// Stand-in for the native AAC decoder: reads ADTS frames and takes their payload as PCM16 (no AAC coding).
package com.xiaomi.aaccodec;

public class AACDecode {
    private boolean open;

    public int initial() {
        open = true;
        return 0;
    }

    /** Returns the PCM bytes written to out, or -1 for data without an ADTS header. */
    public int decode(byte[] in, int offset, int len, byte[] out, int outLen) {
        if (!open) return -1;
        int written = 0, end = offset + len;
        while (end - offset >= 7 && (in[offset] & 0xff) == 0xff && (in[offset + 1] & 0xf0) == 0xf0) {
            int header = (in[offset + 1] & 1) == 1 ? 7 : 9;
            int frame = (in[offset + 3] & 0x03) << 11 | (in[offset + 4] & 0xff) << 3 | (in[offset + 5] & 0xe0) >> 5;
            if (frame < header || offset + frame > end) break;
            int n = Math.min(frame - header, Math.min(outLen, out.length) - written) & ~1;
            System.arraycopy(in, offset + header, out, written, n);
            written += n;
            offset += frame;
        }
        return written == 0 ? -1 : written;
    }

    public void release() {
        open = false;
    }
}

// Stand-in for the native AAC decoder used by the Syvolin path: ADTS frames whose payload is taken as PCM16.
package com.aac.utils;

import com.xiaomi.aaccodec.AACDecode;

public class DecodeAAC {
    private static AACDecode decoder;

    public static synchronized int nOpen() {
        decoder = new AACDecode();
        return decoder.initial();
    }

    public static synchronized void nClose() {
        if (decoder != null) decoder.release();
        decoder = null;
    }

    public static synchronized int nDecode(byte[] src, int len, byte[] dst, int max) {
        return decoder == null ? -1 : decoder.decode(src, 0, len, dst, max);
    }
}

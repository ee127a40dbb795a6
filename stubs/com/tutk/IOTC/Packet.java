// Stand-in for the TUTK SDK's byte helpers (little- or big-endian ints and shorts).
package com.tutk.IOTC;

public class Packet {
    public static int byteArrayToInt(byte[] b, int at, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < 4; i++) v |= (b[at + (bigEndian ? 3 - i : i)] & 0xff) << (8 * i);
        return v;
    }

    public static short byteArrayToShort(byte[] b, int at, boolean bigEndian) {
        return (short) (bigEndian ? (b[at] & 0xff) << 8 | (b[at + 1] & 0xff) : (b[at] & 0xff) | (b[at + 1] & 0xff) << 8);
    }

    public static byte[] intToByteArray(long v, boolean bigEndian) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) b[bigEndian ? 3 - i : i] = (byte) (v >> (8 * i));
        return b;
    }

    public static byte[] shortToByteArray(short v, boolean bigEndian) {
        byte[] b = {(byte) v, (byte) (v >> 8)};
        return bigEndian ? new byte[]{b[1], b[0]} : b;
    }
}

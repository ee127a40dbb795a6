// Stand-in for the TUTK SDK's Packet byte helpers: ints and shorts to and from bytes in either order.
package com.tutk.IOTC;

public class Packet {
    public static byte[] intToByteArray(long value, boolean bigEndian) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) b[bigEndian ? 3 - i : i] = (byte) (value >> (8 * i));
        return b;
    }

    public static byte[] shortToByteArray(short value, boolean bigEndian) {
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) b[bigEndian ? 1 - i : i] = (byte) (value >> (8 * i));
        return b;
    }

    public static int byteArrayToInt(byte[] b, int offset, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < 4; i++) v |= (b[offset + (bigEndian ? 3 - i : i)] & 0xff) << (8 * i);
        return v;
    }

    public static short byteArrayToShort(byte[] b, int offset, boolean bigEndian) {
        int lo = b[offset + (bigEndian ? 1 : 0)] & 0xff, hi = b[offset + (bigEndian ? 0 : 1)] & 0xff;
        return (short) (lo | hi << 8);
    }
}

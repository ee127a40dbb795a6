/*
 * Static helpers for little-endian byte arrays: packing and unpacking 16- and 32-bit values,
 * copying, slicing and comparing ranges, and rendering bytes as uppercase hex. Range methods treat
 * their end index as inclusive and do not check bounds before indexing.
 */
package com.xiaomi.camera.xiaofang;

import java.util.Locale;

public final class ByteOperator {

    private static String TAG = "ByteOperator";

    /* 将长度为2的字节数组转换为short */
    public static int bytesToShort(byte[] bytes) throws StringIndexOutOfBoundsException {
        // Masking each byte stops sign extension, so the result stays within 0 to 65535: {0xFF,
        // 0x01} gives 0x01FF = 511.
        return bytes[0] & 0xff | ((bytes[1] << 8) & 0xff00);
    }

    /* 将长度为4的字节数组转换为int */
    public static int bytesToInt(byte[] bytes) throws StringIndexOutOfBoundsException {
        // Byte 0 is least significant; a set top bit in bytes[3] makes the int negative, e.g.
        // {0x01, 0, 0, 0x80} gives 0x80000001.
        return bytes[0] & 0xff | ((bytes[1] << 8) & 0xff00) | ((bytes[2] << 16) & 0xff0000)
                | ((bytes[3] << 24) & 0xff000000);
    }

    public static int bytesToIntAt(byte[] bytes, int offset) throws StringIndexOutOfBoundsException {
        return bytes[offset] & 0xff | ((bytes[offset + 1] << 8) & 0xff00)
                | ((bytes[offset + 2] << 16) & 0xff0000) | ((bytes[offset + 3] << 24) & 0xff000000);
    }

    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] intToBytes(int n) {
        // 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}; the cast to byte keeps only the low eight
        // bits, so sign bits from the shift do not matter.
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) ((n & 0xff00) >> 8);
        b[2] = (byte) ((n & 0xff0000) >> 16);
        b[3] = (byte) ((n & 0xff000000) >> 24);

        return b;
    }

    public static final boolean copyBytes(byte[] DstBuf, byte[] SrcBuf) throws StringIndexOutOfBoundsException {
        int DSTBUF_BYTES = DstBuf.length;
        int SRCBUF_BYTES = SrcBuf.length;

        // Only the common prefix is copied, so the shorter array sets the length.
        int LEN = (DSTBUF_BYTES < SRCBUF_BYTES) ? DSTBUF_BYTES : SRCBUF_BYTES;
        for (int i = 0; i < LEN; i++)
            DstBuf[i] = SrcBuf[i];
        return true;
    }

    public static final boolean copyBytesRange(byte[] DstBuf, int DstIndex, byte[] SrcBuf, int BegIndex, int EndIndex)
            throws StringIndexOutOfBoundsException {
        int DSTBUF_BYTES = DstBuf.length - DstIndex;
        // EndIndex is inclusive and copying stops at the end of DstBuf: length 10, DstIndex 8 and
        // range 0..4 copy just two bytes.
        int SRCBUF_BYTES = (EndIndex - BegIndex) + 1;

        int LEN = (DSTBUF_BYTES < SRCBUF_BYTES) ? DSTBUF_BYTES : SRCBUF_BYTES;
        for (int i = 0; i < LEN; i++)
            DstBuf[i + DstIndex] = SrcBuf[i + BegIndex];
        return true;
    }

    public static final String toHexString(byte[] bytes, int maxlen) throws StringIndexOutOfBoundsException {
        // Each byte becomes two uppercase digits, so {0x0A, 0xFF} gives "0AFF".
        if (maxlen > bytes.length)
            maxlen = bytes.length;
        String str = "";
        for (int i = 0; i < maxlen; i++) {
            String bytehexstr = Integer.toHexString(bytes[i] & 0xFF);
            if (bytehexstr.length() == 1)
                bytehexstr = "0" + bytehexstr;
            str = str + bytehexstr.toUpperCase(Locale.ENGLISH);
        }
        return str;
    }

    public static final String toHexString(byte[] Bytes) {
        int maxlen = (Bytes == null) ? 0 : Bytes.length;

        String str = "";
        for (int i = 0; i < maxlen; i++) {
            String bytehexstr = Integer.toHexString(Bytes[i] & 0xff);
            if (bytehexstr.length() == 1)
                bytehexstr = "0" + bytehexstr;
            str = str + bytehexstr.toUpperCase(Locale.ENGLISH);
        }
        return str;
    }

    public static byte[] subBytes(byte[] src, int begin, int count) throws StringIndexOutOfBoundsException {
        byte[] bs;
        if (count < begin) {
            bs = new byte[48];
        } else {
            // count acts as an inclusive end index, not a length: begin 2 and count 5 copy
            // src[2..5], four bytes.
            bs = new byte[count - begin + 1];
            for (int i = 0; i < bs.length; i++) {
                bs[i] = src[i + begin];
            }
        }
        return bs;
    }

    public static final boolean rangeEquals(byte[] ByteArr1, int DstIndex, byte[] ByteArr2, int BegIndex, int EndIndex)
            throws StringIndexOutOfBoundsException {
        boolean result = false;
        int ButesLen1 = ByteArr1.length - DstIndex;
        int ButesLen2 = (EndIndex - BegIndex) + 1;
        // Returns false when ByteArr1 has too few bytes after DstIndex; otherwise both inclusive
        // ranges are sliced and compared as hex strings.
        if (ButesLen1 < ButesLen2) {
            result = false;
        } else {
            result = ByteOperator.toHexString(subBytes(ByteArr2, BegIndex, EndIndex))
                    .equals(ByteOperator.toHexString(subBytes(ByteArr1, DstIndex, DstIndex + ButesLen2 - 1)));
        }
        return result;
    }

    public static byte[] reverseWords(byte[] bytes) {
        // Reverses byte order inside each of the four 4-byte words of the first 16 input bytes, so
        // {1,2,3,4,...} starts {4,3,2,1,...}.
        byte[] data = new byte[16];

        for (int i = 0; i < 4; i++) {
            data[i] = bytes[3 - i];// 交换第一个字的字节
            data[i + 4] = bytes[7 - i];// 交换第二个字的字节
            data[i + 8] = bytes[11 - i];// 交换第三个字的字节
            data[i + 12] = bytes[15 - i];// 交换第四个字的字节
        }
        return data;
    }

    public static byte[] shortToBytes(int n) {
        // Keeps only the low 16 bits, low byte first: 0x12345 gives {0x45, 0x23}.
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) ((n & 0xff00) >> 8);

        return b;
    }
}

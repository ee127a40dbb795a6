/*
 * Builds and checks packets with a fixed 23-byte header: magic bytes, a two-byte command id at
 * offset 4, a channel byte at 6 and a four-byte payload length at 15, with the payload starting at
 * 23. buildPacket copies the header template, then writes the channel, id and length;
 * isValidPacket checks the leading magic bytes and that the declared length fits in the buffer.
 */
package com.xiaomi.camera.xiaofang;

public class ISACameraProtocol {
    public static int getHeaderLength() {
        return header.length;
    }

    private static byte[] header = new byte[]{
            (byte) 0x49, //0: ICAM
            (byte) 0x43,
            (byte) 0x41,
            (byte) 0x4d,
            0, 0, // 4: 协议代码
            2,//对应的视频通道号
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, //15: 数据长度
            0, 0, 0, 0};

    public static byte[] buildPacket(int id, byte[] data, int channel) {
        byte[] packet;
        // With null or empty data the packet is the 23-byte header alone and its length field
        // stays zero; a 6-byte payload gives a 29-byte packet with length 6 at offset 15.
        if (data == null || data.length == 0) {
            packet = new byte[getHeaderLength()];
        } else {
            packet = new byte[getHeaderLength() + data.length];
        }
        ByteOperator.copyBytes(packet, header);
        packet[6] = (byte) channel;
        byte[] operatorBytes = ByteOperator.shortToBytes(id);
        ByteOperator.copyBytesRange(packet, 4, operatorBytes, 0, 1);
        System.arraycopy(operatorBytes, 0, packet, 4, operatorBytes.length);
        if (data != null && data.length > 0) {
            System.arraycopy(ByteOperator.intToBytes(data.length), 0, packet, 15, 4);
            System.arraycopy(data, 0, packet, 23, data.length);
        }
        return packet;
    }

    public static Boolean isValidPacket(byte[] data, int index) {
        // Shorter than the header is rejected at once; otherwise header plus declared length must
        // not exceed the buffer, so extra bytes at the end are allowed. A 30-byte buffer declaring
        // 6 passes, since 23 + 6 = 29.
        if (data.length < getHeaderLength()) {
            return false;
        }
        if (ByteOperator.rangeEquals(header, 0, data, 0, 3)) {
            byte[] bytesLength = new byte[4];
            ByteOperator.copyBytesRange(bytesLength, 0, data, 15, 18);
            return ByteOperator.bytesToInt(bytesLength) + ISACameraProtocol.getHeaderLength() <= data.length ? true : false;
        } else {
            return false;
        }
    }
}

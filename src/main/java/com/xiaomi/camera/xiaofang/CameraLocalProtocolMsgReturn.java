/*
 * Parses reply packets of the camera's local protocol into CameraLocalProtocolMsgReturnInfo;
 * CameraClientXiaofang uses it on the 191 and 193 handshake replies.
 * ISACameraProtocol.isValidPacket checks each packet against the camera type given at
 * construction, and then fixed header fields and the trailing text are read.
 */
package com.xiaomi.camera.xiaofang;

import android.util.Log;

public class CameraLocalProtocolMsgReturn {
    protected byte cameraTypeByte;
    /**
     * Size of the fixed header; the text starts at byte 23, and its declared length must fit in
     * what follows.
     */
    protected final int headerLength = 23;
    protected final String logTag = "CameraLProtoMsgReturn";
    protected final byte[] magic = {0x49, 0x43, 0x41, 0x4d};
    private int cameraType;
    private CameraLocalProtocolMsgReturnInfo info;

    public CameraLocalProtocolMsgReturn(int encryption) {
        this.cameraTypeByte = (byte)encryption;
        this.cameraType = encryption;
    }

    /**
     * Returns null when the packet is invalid or its declared text length exceeds the bytes after
     * the header. Each call makes a fresh info, so the field holds the latest result.
     */
    public CameraLocalProtocolMsgReturnInfo parse(byte[] data) {
        this.info = new CameraLocalProtocolMsgReturnInfo();
        Log.d(logTag, "processData data:" + ByteOperator.toHexString(data));
        Log.d(logTag, "processData cameraType:" + this.cameraType);
        if (ISACameraProtocol.isValidPacket(data, this.cameraType)) {
            byte[] arr = new byte[2];
            // The ranges 4..5, 7..14 and 15..18 fill the 2-, 8- and 4-byte arrays, so the end
            // index counts as copied; the flag is read at 19.
            ByteOperator.copyBytesRange(arr, 0, data, 4, 5);
            int short16 = ByteOperator.bytesToShort(arr);
            this.info.setMsgType(short16);
            byte[] payload = new byte[8];
            ByteOperator.copyBytesRange(payload, 0, data, 7, 14);
            this.info.setPayload(payload);
            int flag = ByteOperator.bytesToIntAt(data, 19);
            this.info.setFlag(flag);
            byte[] textLength = new byte[4];
            ByteOperator.copyBytesRange(textLength, 0, data, 15, 18);
            short16 = ByteOperator.bytesToInt(textLength);
            this.info.setTextLength(short16);
            // E.g. a 40-byte packet allows at most 17 text bytes, so a declared 18 gives null. A
            // zero or negative length leaves the text null.
            if (short16 > data.length - this.headerLength) {
                Log.d(logTag, "processData protocol text length exceeds data, length=" + short16 + ",data length=" + data.length);
                this.info = null;
            } else if (short16 > 0) {
                byte[] protocolText = new byte[short16];
                ByteOperator.copyBytesRange(protocolText, 0, data, 23, 23 + short16 - 1);
                this.info.setProtocolText(protocolText);
            } else {
                this.info.setProtocolText(null);
                int len = data.length > 80 ? 80 : data.length;
                Log.d(logTag, "processData protocol text is empty,data=" + ByteOperator.toHexString(data, len));
            }
        } else {
            this.info = null;
        }

        return this.info;
    }

}

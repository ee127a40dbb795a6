/*
 * Holds the fields parsed from one reply packet by CameraLocalProtocolMsgReturn.parse: message
 * type, 8-byte payload, flag, declared text length and the text bytes, which are null when the
 * text is empty.
 */
package com.xiaomi.camera.xiaofang;

public class CameraLocalProtocolMsgReturnInfo {

    private byte[] payloadBytes;
    private int flag;
    private int textLength;
    private byte[] protocolText;
    private int msgType;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPayload(byte[] payloadBytes) {
        this.payloadBytes = payloadBytes;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public byte[] getProtocolText() {
        return protocolText;
    }

    public void setProtocolText(byte[] protocolText) {
        this.protocolText = protocolText;
    }

    public void setTextLength(int length) {
        this.textLength = length;
    }

}

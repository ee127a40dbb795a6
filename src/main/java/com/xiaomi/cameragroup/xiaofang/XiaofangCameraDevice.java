/*
 * Defines a camera device on the TUTK base that maps the shared video quality levels to this
 * camera's resolution byte codes and reports 0 as its watermark resource. It supplies a connecting
 * drawable made from an icon and a background, and holds a helper that packs a video size command
 * into a protocol packet.
 */
package com.xiaomi.cameragroup.xiaofang;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.ids.R;
import com.xiaomi.camera.xiaofang.ByteOperator;
import com.xiaomi.camera.xiaofang.HeartbitDrawable;
import com.xiaomi.camera.xiaofang.ISACameraProtocol;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class XiaofangCameraDevice extends TutkCameraDevice {
    /**
     * These are the camera's byte codes for each resolution and do not follow resolution size: 1
     * is 1280x720 and 7 is 1920x1080.
     */
    public static final byte RESOLUTION_4_3_800x600 = 2;
    public static final byte RESOLUTION_4_3_640x480 = 3;
    public static final byte RESOLUTION_4_3_320x240 = 4;
    public static final byte RESOLUTION_16_9_640x360 = 5;
    public static final byte RESOLUTION_16_9_320x180 = 6;
    public static final byte RESOLUTION_16_9_1280x720 = 1;
    public static final byte RESOLUTION_16_9_1920x1080 = 7;
    public static final String MODEL = "isa.camera.isc5";
    private static final int IOTYPE_USER_DEFINED_START = 256;

    @Override
    public int getWatermarkRes() {
        return 0;
    }

    public XiaofangCameraDevice(DeviceStat deviceStat) {
        super(deviceStat);
    }

    @Override
    public byte qualityToByte(TVCameraDevice.VideoQuality quality) {
        // Any quality other than LOW, NORMAL or HIGH falls to the default and gets the 1920x1080
        // code.
        switch (quality) {
            case LOW:
                return RESOLUTION_16_9_320x180;
            case NORMAL:
                return RESOLUTION_16_9_640x360;
            case HIGH:
                return RESOLUTION_16_9_1280x720;
            default:
                return RESOLUTION_16_9_1920x1080;
        }
    }

    // Builds a command 405 packet: 3 bytes of the size value, then two single-byte settings.
    private static byte[] K405_setVideoSize(int sizeValue, int protocolArg,
                                            int fourthByte, int fifthByte) {
        byte[] sizeBytes = ByteOperator.intToBytes(sizeValue);
        // The payload is six bytes. Indices 4 and 5 keep only the low 8 bits of the two settings,
        // and any byte the copy does not fill stays zero.
        byte[] payload = new byte[6];
        ByteOperator.copyBytesRange(payload, 0, sizeBytes, 0, 2);
        payload[4] = (byte) fourthByte;
        payload[5] = (byte) fifthByte;
        // Command code 405 and the caller's protocolArg go to buildPacket unchanged.
        return ISACameraProtocol.buildPacket(405, payload, protocolArg);
    }

    @Override
    public Drawable getLoadingDrawable(Context context) {
        return new HeartbitDrawable(context, R.drawable.xiaofang_connecting_icon, R
                .drawable.xiaofang_connecting_bg);
    }

}

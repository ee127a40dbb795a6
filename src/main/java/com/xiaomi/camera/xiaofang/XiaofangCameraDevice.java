/*
 * Adapts the ISA Xiaofang camera to the TUTK device base: it creates a CameraClientXiaofang,
 * passes audio bytes through unchanged at 8000 Hz, and turns video-quality levels into ISA
 * protocol packets sent over the client's ioctrl channel. Frame errors also clear the prepared
 * flag.
 */
package com.xiaomi.camera.xiaofang;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.tutk.CameraClient;
import com.xiaomi.camera.tutk.TutkCameraDevice;
import com.yicamera.camera.R;

public class XiaofangCameraDevice extends TutkCameraDevice {

    public XiaofangCameraDevice(AbstractDevice abstractDevice) {
        super(abstractDevice);
    }

    @Override
    public String getModel() {
        return "isa.camera.isc5";
    }

    @Override
    protected CameraClient createClient(String uid, String username, String password) {
        return new CameraClientXiaofang(uid, username, password, "1.0");
    }

    @Override
    protected int decodeAudio(short frmNo, byte[] source, int size, byte[] output, int outputSize) {
        // Frame bytes are copied to output unchanged, and the input size is reported as the
        // decoded length.
        System.arraycopy(source, 0, output, 0, size);
        return size;
    }

    @Override
    public int getAudioSampleRate() {
        return 8000;
    }

    /**
     * Packs a 6-byte payload, with bytes of the password's int form at the start and the
     * frame-rate and quant values at bytes 4 and 5, into a command-405 packet of 29 bytes.
     */
    private static byte[] buildVideoQualityCommand(int password, int channel, int maxFrameRates, int maxQuantParam) {
        byte[] data = new byte[6];
        byte[] dataPwd = ByteOperator.intToBytes(password);
        ByteOperator.copyBytesRange(data, 0, dataPwd, 0, 3);
        data[4] = (byte) maxFrameRates;
        data[5] = (byte) maxQuantParam;
        byte[] pkt = ISACameraProtocol.buildPacket(405, data, channel);
        return pkt;
    }

    @Override
    public int setVideoQuality(CameraDevice.VideoQuality quality) {
        if (client == null) {
            return -1;
        }
        byte[] data;
        // Each level picks its own frame-rate and quant pair (MAX is 120 and 7, LOW is 20 and 6),
        // and any other level uses 30 and 7; without a client, -1 is returned and nothing is sent.
        switch (quality) {
            case MAX:
                data = buildVideoQualityCommand(1234, 4, 120, 7);
                break;

            case HIGH:
                data = buildVideoQualityCommand(1234, 4, 50, 1);
                break;
            case NORMAL:
                data = buildVideoQualityCommand(1234, 4, 25, 5);
                break;
            case LOW:
                data = buildVideoQualityCommand(1234, 4, 20, 6);
                break;
            default:
                data = buildVideoQualityCommand(1234, 4, 30, 7);
                break;
        }
        return client.sendIoctrlData(0x100, data, data.length);
    }

    @Override
    public Drawable getDeviceIcon(Context context) {
        return new HeartbitDrawable(context, R.drawable.xiaofang_connecting_icon, R.drawable.xiaofang_connecting_bg);
    }

    @Override
    public int getWatermarkResId() {
        return 0;
    }

    @Override
    protected void onFrameError(final int errCode, String msg) {
        // The device is marked as not prepared before the error goes to the base handling.
        prepared = false;
        super.onFrameError(errCode, msg);
    }
}

/*
 * Configures the Mijia variant of the TUTK camera. It has its own quality codes, an 8000 Hz audio
 * rate, a watermark, an animated icon and a fixed model string.
 */
package com.xiaomi.camera.mijia;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.race604.drawable.wave.WaveDrawable;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.tutk.TutkCameraDevice;
import com.yicamera.camera.R;

public class MijiaCameraDevice extends TutkCameraDevice {

    public MijiaCameraDevice(AbstractDevice device) {
        super(device);
    }

    @Override
    protected byte getQualityCode2(CameraDevice.VideoQuality quality) {
        // Qualities map pairwise: MAX and HIGH send 3, NORMAL and LOW send 1. Any other value,
        // such as AUTO, falls through and sends 0.
        byte level = 0;
        switch (quality) {
            case MAX:
                level = 3;
                break;
            case HIGH:
                level = 3;
                break;
            case NORMAL:
                level = 1;
                break;
            case LOW:
                level = 1;
                break;
        }
        return level;
    }

    @Override
    public int getAudioSampleRate() {
        // CameraPlayer.initAudio passes this rate as both arguments of AudioProcess.configure.
        return 8000;
    }

    @Override
    public int getWatermarkResId() {
        return R.drawable.mijia_camera_watermark;
    }

    @Override
    public Drawable getDeviceIcon(Context context) {
        // An indeterminate wave animation stands in for a static icon while the device info is
        // shown.
        WaveDrawable drawable = new WaveDrawable(context, R.drawable.loading_mijia_26);
        drawable.setIndeterminate(true);
        return drawable;
    }

    @Override
    public String getModel() {
        return "mijia.camera.v1";
    }
}

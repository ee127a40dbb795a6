/*
 * Overrides TutkCameraDevice with constants for the chuangmi.camera.v5 camera: model string, audio
 * sample rate, watermark and icon, plus how each video quality maps to a byte code. Nothing is
 * cached; getDeviceIcon builds a new drawable on every call.
 */
package com.xiaomi.camera.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.race604.drawable.wave.WaveDrawable;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.tutk.TutkCameraDevice;
import com.yicamera.camera.R;

public class Xiaobai5CameraDevice extends TutkCameraDevice {

    public Xiaobai5CameraDevice(AbstractDevice device) {
        super(device);
    }

    @Override
    protected byte getQualityCode2(CameraDevice.VideoQuality quality) {
        // Two levels of quality survive: MAX and HIGH map to 3, NORMAL and LOW to 1, and an
        // unlisted constant falls through with 0.
        byte qualityCode = 0;
        switch (quality) {
            case MAX:
                qualityCode = 3;
                break;
            case HIGH:
                qualityCode = 3;
                break;
            case NORMAL:
                qualityCode = 1;
                break;
            case LOW:
                qualityCode = 1;
                break;
        }
        return qualityCode;
    }

    @Override
    public int getAudioSampleRate() {
        return 8000;
    }

    @Override
    public String getModel() {
        return "chuangmi.camera.v5";
    }

    @Override
    public int getWatermarkResId() {
        return  R.drawable.wartermark_xiaobai_5;
    }

    @Override
    public Drawable getDeviceIcon(Context context) {
        // Reuses the watermark image as a half-transparent (alpha 128), indeterminate wave icon.
        WaveDrawable mDrawable = new WaveDrawable(context, R.drawable.wartermark_xiaobai_5);
        mDrawable.setIndeterminate(true);
        mDrawable.setAlpha(128);
        return mDrawable;
    }

}

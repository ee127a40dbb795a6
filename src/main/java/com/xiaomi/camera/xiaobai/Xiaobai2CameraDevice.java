/*
 * Supplies fixed per-model values on top of TutkCameraDevice for the chuangmi.camera.v2 camera:
 * its model string, audio sample rate, watermark, icon and the byte code for each video quality.
 * Each method returns a constant or a newly built drawable, so the class keeps no state of its
 * own.
 */
package com.xiaomi.camera.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.race604.drawable.wave.WaveDrawable;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.tutk.TutkCameraDevice;
import com.yicamera.camera.R;

public class Xiaobai2CameraDevice extends TutkCameraDevice {

    public Xiaobai2CameraDevice(AbstractDevice device) {
        super(device);
    }

    /**
     * Folds the four quality levels into two codes: MAX and HIGH give 3, NORMAL and LOW give 1;
     * any other constant keeps 0, and a null quality throws from the switch.
     */
    @Override
    protected byte getQualityCode2(CameraDevice.VideoQuality quality) {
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
    public int getWatermarkResId() {
        return  R.drawable.wartermark_xiaobai_2;
    }

    @Override
    public Drawable getDeviceIcon(Context context) {
        // The watermark image doubles as the icon, animated indefinitely and drawn at alpha 128 of
        // 255, so it is about half transparent.
        WaveDrawable mDrawable = new WaveDrawable(context, R.drawable.wartermark_xiaobai_2);
        mDrawable.setIndeterminate(true);
        mDrawable.setAlpha(128);
        return mDrawable;
    }

    @Override
    public int getAudioSampleRate() {
        return 8000;
    }

    @Override
    public String getModel() {
        return "chuangmi.camera.v2";
    }

}

/*
 * Gives the chuangmi.camera.xiaobai camera its model string, watermark and icon over
 * TutkCameraDevice; quality codes and audio rate are not overridden here.
 */
package com.xiaomi.camera.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.race604.drawable.wave.WaveDrawable;
import com.xiaomi.camera.tutk.TutkCameraDevice;
import com.yicamera.camera.R;

public class XiaobaiCameraDevice extends TutkCameraDevice {

    public XiaobaiCameraDevice(AbstractDevice device) {
        super(device);
    }

    @Override
    public int getWatermarkResId() {
        return R.drawable.xiaobai_watermark;
    }

    @Override
    public Drawable getDeviceIcon(Context context) {
        // Unlike the watermark, the icon uses a separate loading image and keeps the drawable's
        // default alpha.
        WaveDrawable mDrawable = new WaveDrawable(context, R.drawable.loading_xb_33);
        mDrawable.setIndeterminate(true);
        return mDrawable;
    }

    @Override
    public String getModel() {
        return "chuangmi.camera.xiaobai";
    }

}

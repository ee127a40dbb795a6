/*
 * Extends TVCameraDevice directly instead of the Tutk base. It supplies its own looping loading
 * animation, the shared Mijia watermark and a four-level quality mapping.
 */
package com.xiaomi.cameragroup.miss;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.DrawableIds;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class MissCameraDevice extends TVCameraDevice {

    private static final String TAG = "MissCameraDevice";

    public MissCameraDevice(DeviceStat device) {
        super(device);
    }

    @Override
    public Drawable getLoadingDrawable(Context context) {
        LoadingDrawable drawable = new LoadingDrawable(context, DrawableIds.jizai_00032);
        drawable.setAutoPlay(true);
        return drawable;
    }

    @Override
    public int getWatermarkRes() {
        return DrawableIds.mijia_camera_watermark;
    }

    @Override
    public byte qualityToByte(TVCameraDevice.VideoQuality quality) {
        // Unlike the Mijia classes, HIGH (2) and MAX (3) stay distinct here, while LOW and NORMAL
        // still share 1. AUTO and any unlisted value give 0.
        switch (quality) {
            case LOW:
            case NORMAL:
                return 1;
            case HIGH:
                return 2;
            case MAX:
                return 3;
            case AUTO:
            default:
                return 0;
        }
    }

}

/*
 * Binds the chuangmi model string to TutkCameraDevice behaviour. It reuses the Mijia loading
 * animation and watermark, and maps VideoQuality to the same two-level byte scheme as the other
 * Mijia devices.
 */
package com.xiaomi.cameragroup.mijia;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.DrawableIds;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class MijiaCameraDeviceV4 extends TutkCameraDevice {

    public static final String MODEL = "chuangmi.camera.ipc009";

    public MijiaCameraDeviceV4(DeviceStat device) {
        super(device);
    }

    @Override
    public Drawable getLoadingDrawable(Context context) {
        LoadingDrawable drawable = new LoadingDrawable(context, DrawableIds.loading_mijia_26);
        drawable.setAutoPlay(true);
        return drawable;
    }

    @Override
    public int getWatermarkRes() {
        return DrawableIds.mijia_camera_watermark;
    }

    @Override
    public byte qualityToByte(TVCameraDevice.VideoQuality quality) {
        // NORMAL and LOW map to 1 and MAX and HIGH map to 3, so the device sees at most two
        // non-auto levels. The default branch catches AUTO and anything unlisted with 0, and a
        // null argument throws.
        switch (quality) {
            case LOW:
            case NORMAL:
                return 1;
            case MAX:
            case HIGH:
                return 3;
            case AUTO:
            default:
                return 0;
        }
    }

}

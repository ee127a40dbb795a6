/*
 * Specializes TutkCameraDevice for a second Mijia model string. It gives the same auto-playing
 * loading animation, the same watermark, and a quality-to-byte table matching the v1 class.
 */
package com.xiaomi.cameragroup.mijia;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.DrawableIds;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class MijiaCameraDeviceV3 extends TutkCameraDevice {

    public static final String MODEL = "mijia.camera.v3";

    public MijiaCameraDeviceV3(DeviceStat device) {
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
        // This collapses four quality levels into two codes, so choosing HIGH instead of MAX
        // changes nothing here. Only AUTO, or a constant not listed, yields 0, and a null argument
        // fails at the switch.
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

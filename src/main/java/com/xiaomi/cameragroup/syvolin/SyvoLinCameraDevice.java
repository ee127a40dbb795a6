/*
 * Defines a camera device for the model id in MODEL that keeps all behaviour of its TV camera base
 * except the loading drawable it returns.
 */
package com.xiaomi.cameragroup.syvolin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.ids.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class SyvoLinCameraDevice extends TVCameraDevice {
    private String TAG = "SyvoLinCameraDevice";

    public static final String MODEL = "yunyi.camera.v1";

    public SyvoLinCameraDevice(DeviceStat deviceStat) {
        super(deviceStat);
    }

    @Override
    public Drawable getLoadingDrawable(Context context) {
        LoadingDrawable imageDrawable = new LoadingDrawable(context, R.drawable.jizai_00032);

        // Starts playing by itself, so callers do not have to start the animation.
        imageDrawable.setAutoPlay(true);

        return imageDrawable;
    }
}

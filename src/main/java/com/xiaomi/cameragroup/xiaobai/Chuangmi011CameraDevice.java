/*
 * Camera variant that uses a single drawable for both the loading animation and the watermark,
 * with the animation drawn at half opacity. Its quality mapping sends byte 0 for AUTO, 1 for
 * NORMAL and LOW, and 3 for HIGH and MAX.
 */
package com.xiaomi.cameragroup.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.camera.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class Chuangmi011CameraDevice extends TutkCameraDevice {

	public Chuangmi011CameraDevice(DeviceStat deviceStat) {
		super(deviceStat);
	}

	@Override
	public Drawable getLoadingDrawable(Context context) {
		LoadingDrawable loadingDrawable = new LoadingDrawable(context,
				R.drawable.wartermark_xiaobai_2);
		loadingDrawable.setAutoPlay(true);
		// 128 out of 255 gives roughly half opacity.
		loadingDrawable.setAlpha(128);
		return loadingDrawable;
	}

	@Override
	public int getWatermarkRes() {
		return R.drawable.wartermark_xiaobai_2;
	}

	@Override
	public byte qualityToByte(VideoQuality vq) {
		switch (vq) {
		case AUTO:
			return (byte) 0x0;
		case NORMAL:
		case LOW:
			return (byte) 0x1;
		case HIGH:
		case MAX:
			return (byte) 0x3; 
		}
		// This is reached only by enum values not listed above; a null vq throws at the switch
		// instead.
		return (byte) 0x0;
	}
}

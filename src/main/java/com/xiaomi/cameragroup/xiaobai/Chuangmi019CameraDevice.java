/*
 * Camera variant for the model string held in MODEL. It draws its loading animation at half
 * opacity from the same drawable it returns as its watermark. Quality levels map to bytes 0, 1 and
 * 3, with the two lower and the two higher levels sharing a byte each.
 */
package com.xiaomi.cameragroup.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.camera.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class Chuangmi019CameraDevice extends TutkCameraDevice {

	public static final String MODEL = "chuangmi.camera.ipc019";

	public Chuangmi019CameraDevice(DeviceStat deviceStat) {
		super(deviceStat);
	}

	@Override
	public Drawable getLoadingDrawable(Context context) {
		LoadingDrawable loadingDrawable = new LoadingDrawable(context,
				R.drawable.wartermark_xiaobai_2);
		loadingDrawable.setAutoPlay(true);
		// The alpha of 128 dims the animation to about half, while getWatermarkRes returns the
		// same drawable with no alpha set here.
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
		// This fallback sends 0, the same byte as AUTO.
		return (byte) 0x0;
	}

}

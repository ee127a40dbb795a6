/*
 * Camera variant whose getModel returns its own model constant and whose audio sample rate is
 * 8000. It shares the half-opacity loading animation and watermark drawable. In its quality
 * mapping, AUTO sends the same byte as HIGH and MAX.
 */
package com.xiaomi.cameragroup.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.camera.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class Xiaobai2CameraDevice extends TutkCameraDevice {
	
	public static final String MODEL = "chuangmi.camera.v2";

	public Xiaobai2CameraDevice(DeviceStat deviceStat) {
		super(deviceStat);
	}

	@Override
	public Drawable getLoadingDrawable(Context context) {
		LoadingDrawable loadingDrawable = new LoadingDrawable(context,
				R.drawable.wartermark_xiaobai_2);
		loadingDrawable.setAutoPlay(true);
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
			// Here AUTO sends 3 rather than the 0 used by the other variants, so it asks for the
			// same byte as HIGH.
			return (byte) 0x3;
		case NORMAL:
		case LOW:
			return (byte) 0x1;
		case HIGH:
		case MAX:
			return (byte) 0x3;
		}
		return (byte) 0x0;
	}

	@Override
	public int getAudioSampleRate() {
		// This gives 8000 audio samples per second.
		return 8000;
	}

	@Override
	public String getModel() {
		return MODEL;
	}

}

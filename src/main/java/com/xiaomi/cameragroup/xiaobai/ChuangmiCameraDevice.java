/*
 * Camera variant that shows the same drawable as a half-opacity loading animation and as its
 * watermark. It sends quality byte 0 for AUTO, 1 for NORMAL or LOW, and 3 for HIGH or MAX.
 */
package com.xiaomi.cameragroup.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.camera.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class ChuangmiCameraDevice extends TutkCameraDevice {

	public ChuangmiCameraDevice(DeviceStat deviceStat) {
		super(deviceStat);
	}

	@Override
	public Drawable getLoadingDrawable(Context context) {
		LoadingDrawable loadingDrawable = new LoadingDrawable(context,
				R.drawable.wartermark_xiaobai_2);
		loadingDrawable.setAutoPlay(true);
		// 128 of 255 makes the animation about half transparent.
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
		// This is used only for enum values missing from the cases above.
		return (byte) 0x0;
	}
}

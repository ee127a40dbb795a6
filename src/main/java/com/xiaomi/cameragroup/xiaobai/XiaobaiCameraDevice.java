package com.xiaomi.cameragroup.xiaobai;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.camera.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

/**
 * Camera variant that keeps the same loading drawable and watermark as the base class, with the
 * animation at full opacity. Its only real difference is that getModel returns its model constant;
 * quality mapping is not overridden here.
 */
public class XiaobaiCameraDevice extends TutkCameraDevice {
	
	public static final String MODEL = "chuangmi.camera.xiaobai";

	public XiaobaiCameraDevice(DeviceStat deviceStat) {
		super(deviceStat);
	}

	@Override
	public Drawable getLoadingDrawable(Context context) {
		LoadingDrawable loadingDrawable = new LoadingDrawable(context, R.drawable.loading_xb_33);
		// No alpha is set, unlike the half-opacity variants.
		loadingDrawable.setAutoPlay(true);	
		return loadingDrawable;
	}

	@Override
	public int getWatermarkRes() {
		return R.drawable.xiaobai_watermark;
	}
	
	@Override
	public String getModel() {
		return MODEL;
	}
}

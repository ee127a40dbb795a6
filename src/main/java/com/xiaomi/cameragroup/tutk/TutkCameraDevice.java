/*
 * Sets up a camera device type with MISS support turned off; every subclass inherits this through
 * its super call. It supplies a default auto-playing loading animation at full opacity and a
 * default watermark, which subclasses override.
 */
package com.xiaomi.cameragroup.tutk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.camera.R;

import app.ui.widget.loading.LoadingDrawable;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class TutkCameraDevice extends TVCameraDevice {

	public TutkCameraDevice(DeviceStat deviceStat) {
		super(deviceStat);
		// This runs after the base constructor, so the flag is already off when any subclass
		// constructor body starts.
		setSupportMISS(false);
	}

	@Override
	public Drawable getLoadingDrawable(Context context) {
		LoadingDrawable loadingDrawable = new LoadingDrawable(context, R.drawable.loading_xb_33);
		loadingDrawable.setAutoPlay(true);	
		return loadingDrawable;
	}

	@Override
	public int getWatermarkRes() {
		return R.drawable.xiaobai_watermark;
	}

}

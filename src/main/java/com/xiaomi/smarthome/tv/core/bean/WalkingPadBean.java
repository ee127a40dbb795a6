/*
 * Wraps one walking pad device by copying its id, name and model and pairing them with a fixed
 * icon. A null device yields a null bean, and the no-argument placeholder keeps every field null.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.R;

public class WalkingPadBean {

	public AbstractDevice device;

	public String deviceId;
	public String name;
	public String model;
	public String extraInfo;

	public static WalkingPadBean fromDevice(AbstractDevice device) {
		WalkingPadBean bean = null;

		if (device != null) {
			bean = new WalkingPadBean();

			bean.device = device;
			bean.deviceId = device.getDeviceId();
			bean.name = device.getName();
			bean.model = device.getDeviceModel();

			bean.extraInfo = null;
		}

		return bean;
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return R.mipmap.walkingpad_icon;
	}

	public String getModel() {
		return model;
	}
}

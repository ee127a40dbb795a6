/*
 * Wraps an AbstractDevice as a camera entry for the home screen and takes a snapshot of two of its
 * properties. fromDevice copies the id and name, then walks every service's properties and keeps
 * the values named "power" and "mode" as strings. The snapshot is taken once and does not follow
 * later changes on the device. The display name and status still read the device live, with string
 * resources as the fallback.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

public class YYCameraBean {
    public String deviceId;
    public String name;
    public String placeholder;
    public String power;
    public String mode;
    public AbstractDevice device;

    public static YYCameraBean fromDevice(AbstractDevice device) {
        if (device == null)
            return null;
        YYCameraBean bean = new YYCameraBean();
        bean.device = device;
        bean.deviceId = device.getDeviceId();
        bean.name = device.getName();
        bean.placeholder = null;
        // The friendly names are matched exactly and with case, so "Power" is not caught here. If
        // several services carry the same name, the last one visited wins. A value that is not a
        // String makes the cast throw ClassCastException, and a missing property leaves its field
        // null.
        for (Service service : device.getDevice().getServices()) {
            for (Property property : service.getProperties()) {
                if (TextUtils.equals(property.getFriendlyName(), "power")) {
                    bean.power = (String) property.getValue();
                } else if (TextUtils.equals(property.getFriendlyName(), "mode")) {
                    bean.mode=(String) property.getValue();
                }
            }
        }
        return bean;
    }

    public String getDisplayName() {
        return device != null ? device.getName() : CoreApi.getAppContext().getString(R.string.syvolin_camera_name);
    }

    public AbstractDevice getDevice() {
        return device;
    }

    public String getStatusText() {
        return device != null && device.isOnline() ? CoreApi.getAppContext().getString(R.string.syvolin_camera_online) : CoreApi.getAppContext().getString(R.string.syvolin_camera_offline);
    }

    public int getIconRes() {
        return R.mipmap.home_icon_yi_camora;
    }

}

// Stand-in for the spec device SDK's property access: the "spec" values of stubs/miot_devices.json.
package com.mi.iot.service.manager;

import com.lanvirel.api.MiotManager;
import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.common.handler.CompletedHandler;
import com.mi.iot.common.instance.Device;
import com.mi.iot.common.instance.Property;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerManager {

    public void getProperties(Device device, List<Property> properties, CommonHandler<List<Property>> handler) {
        JSONObject values = MiotManager.getDeviceManager().getSpecValues(device.getDeviceId());
        if (values == null) {
            handler.onFailed(new IotError(-1, "device not found: " + device.getDeviceId()));
            return;
        }
        if (!MiotManager.getDeviceManager().isOnline(device.getDeviceId())) {
            handler.onFailed(new IotError(-3, "device offline: " + device.getDeviceId()));
            return;
        }
        for (Property property : properties) {
            property.setValue(values.opt(key(device, property)));
        }
        handler.onSucceed(properties);
    }

    public void setProperties(Device device, List<Property> properties, CompletedHandler handler) {
        JSONObject values = MiotManager.getDeviceManager().getSpecValues(device.getDeviceId());
        if (values == null) {
            handler.onFailed(new IotError(-1, "device not found: " + device.getDeviceId()));
            return;
        }
        if (!MiotManager.getDeviceManager().isOnline(device.getDeviceId())) {
            handler.onFailed(new IotError(-3, "device offline: " + device.getDeviceId()));
            return;
        }
        try {
            for (Property property : properties) {
                values.put(key(device, property), property.getValue());
            }
        } catch (JSONException e) {
            handler.onFailed(new IotError(-2, e.getMessage()));
            return;
        }
        handler.onSucceed();
    }

    /**
     * "siid.piid": the pid less its device id.
     */
    private static String key(Device device, Property property) {
        return property.getPid().substring(device.getDeviceId().length() + 1);
    }
}

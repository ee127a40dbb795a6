// Stand-in for the spec device SDK's property access: the "spec" values of the cloud stand-in's devices.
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
        IotError error = unreachable(device.getDeviceId());
        if (error != null) {
            handler.onFailed(error);
            return;
        }
        JSONObject values = MiotManager.getDeviceManager().getSpecValues(device.getDeviceId());
        for (Property property : properties) {
            property.setValue(values.opt(key(device, property)));
        }
        handler.onSucceed(properties);
    }

    public void setProperties(Device device, List<Property> properties, CompletedHandler handler) {
        IotError error = unreachable(device.getDeviceId());
        if (error != null) {
            handler.onFailed(error);
            return;
        }
        JSONObject values = MiotManager.getDeviceManager().getSpecValues(device.getDeviceId());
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

    /** Error -1 for a device the stand-in doesn't hold, -3 for one offline, else null. */
    static IotError unreachable(String did) {
        if (MiotManager.getDeviceManager().getSpecValues(did) == null) {
            return new IotError(-1, "device not found: " + did);
        }
        return MiotManager.getDeviceManager().isOnline(did) ? null : new IotError(-3, "device offline: " + did);
    }

    /**
     * "siid.piid": the pid less its device id.
     */
    private static String key(Device device, Property property) {
        return property.getPid().substring(device.getDeviceId().length() + 1);
    }
}

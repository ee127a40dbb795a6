// Stand-in for the device SDK's device list: the cloud stand-in's devices (its own copy of cloud_data.json when it isn't running).
package com.lanvirel.api;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Action;
import com.lanvirel.common.device.Device;
import com.lanvirel.common.device.DeviceType;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.exception.MiotException;
import com.lanvirel.common.model.DeviceModel;
import com.lanvirel.common.property.DataType;
import com.lanvirel.common.property.Property;
import com.lanvirel.common.property.PropertyDefinition;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    public static final String DATA_FILE = "/cloud_data.json";

    private final Map<String, Device> mParsed = new LinkedHashMap<>();
    private final Map<String, AbstractDevice> mDevices = new LinkedHashMap<>();
    private Map<String, JSONObject> mData;

    public interface DeviceHandler {
        void onSucceed(List<AbstractDevice> deviceList);

        void onFailed(int errorCode, String description);
    }

    public synchronized AbstractDevice getDevice(String deviceId) throws MiotException {
        checkOpened();
        return mDevices.get(deviceId);
    }

    public synchronized void getRemoteDeviceList(DeviceHandler handler) throws MiotException {
        checkOpened();
        // The list is handed back at once, on the caller's thread and while the lock is held,
        // where the SDK fetches it from its cloud and answers later.
        handler.onSucceed(new ArrayList<>(mDevices.values()));
    }

    public synchronized Device findDevice(String deviceId) {
        return mParsed.get(deviceId);
    }

    /**
     * The spec values ("siid.piid" to value) of a device, shared with the newer SDK's stand-in.
     */
    public synchronized JSONObject getSpecValues(String deviceId) {
        JSONObject device = data().get(deviceId);
        return device == null ? null : device.optJSONObject("spec");
    }

    /**
     * Whether the data lists the device as online; an offline device answers no spec call.
     */
    public synchronized boolean isOnline(String deviceId) {
        JSONObject device = data().get(deviceId);
        return device != null && device.optBoolean("isOnline");
    }

    private void checkOpened() throws MiotException {
        if (!MiotManager.getInstance().isBound()) {
            throw new MiotException("miot service is not open");
        }
    }

    /**
     * Reads the devices once (their values stay across a close and open) and wraps each in the
     * class registered for its model.
     */
    synchronized void load(Map<String, DeviceModel> models) {
        try {
            for (JSONObject item : mParsed.isEmpty() ? data().values() : new ArrayList<JSONObject>()) {
                Device device = parseDevice(item);
                mParsed.put(device.getDeviceId(), device);
            }
            mDevices.clear();
            for (Device device : mParsed.values()) {
                mDevices.put(device.getDeviceId(), wrap(device, models.get(device.getModel())));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot build the devices of " + DATA_FILE, e);
        }
    }

    /** The devices by did: the running cloud stand-in's own objects, else those of the data file, read once. */
    private Map<String, JSONObject> data() {
        Map<String, JSONObject> cloud = CloudStandIn.devices();
        if (cloud != null) {
            return cloud;
        }
        if (mData == null) {
            try (InputStream in = DeviceManager.class.getResourceAsStream(DATA_FILE)) {
                String text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                JSONArray devices = new JSONObject(text).getJSONArray("devices");
                mData = new LinkedHashMap<>();
                for (int i = 0; i < devices.length(); i++) {
                    mData.put(devices.getJSONObject(i).getString("did"), devices.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        return mData;
    }

    private static Device parseDevice(JSONObject item) throws JSONException {
        Device device = new Device(item.getString("did"), item.getString("name"), item.getString("model"),
                item.optString("address"), item.optBoolean("isOnline"),
                new DeviceType(item.optString("classType"), item.optString("subType")));
        JSONArray services = item.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            Service service = new Service(device.getDeviceId(), s.getString("type"));
            JSONArray props = s.getJSONArray("properties");
            for (int j = 0; j < props.length(); j++) {
                JSONObject p = props.getJSONObject(j);
                DataType type = DataType.of(p.getString("type"));
                String name = p.getString("name");
                PropertyDefinition definition = new PropertyDefinition(name, p.optString("friendlyName", name), type,
                        p.optBoolean("get", true), p.optBoolean("notify", false));
                service.getProperties().add(new Property(definition, type.toObjectValue(p.optString("value"))));
            }
            JSONArray actions = s.optJSONArray("actions");
            for (int j = 0; actions != null && j < actions.length(); j++) {
                JSONObject a = actions.getJSONObject(j);
                service.getActions().add(new Action(a.getString("name"), properties(service, a.optJSONArray("in")),
                        properties(service, a.optJSONArray("out"))));
            }
            device.getServices().add(service);
        }
        return device;
    }

    private static List<Property> properties(Service service, JSONArray names) throws JSONException {
        List<Property> list = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            list.add(service.getProperty(names.getString(i)));
        }
        return list;
    }

    /**
     * A device whose model was registered with a class is built by that class's create(Device).
     */
    private static AbstractDevice wrap(Device device, DeviceModel model) throws Exception {
        if (model != null && model.getDeviceClass() != null) {
            Object wrapped = model.getDeviceClass().getMethod("create", Device.class).invoke(null, device);
            if (wrapped != null) {
                return (AbstractDevice) wrapped;
            }
        }
        return new AbstractDevice(device);
    }
}

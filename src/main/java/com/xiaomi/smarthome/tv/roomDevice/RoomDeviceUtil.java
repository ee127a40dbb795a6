/*
 * Finds the current home's online air purifiers, air conditioners and temperature-humidity sensors
 * and turns them into spec property addresses (did, siid, piid) for environment readings.
 * getRoomDevice filters the home's devices by the type segment of their spec URN; getSpecDevices
 * then looks up each device's spec instance and collects temperature, humidity and PM2.5
 * properties into RoomSpecDevice objects. The other helpers reshape that list into a JSON array of
 * did/siid/piid entries, prop.siid.piid names for one device, or a did-keyed map. Every type
 * segment is taken as the fourth colon-separated field of a URN.
 */
package com.xiaomi.smarthome.tv.roomDevice;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.spec.instance.SpecDevice;
import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.newui.card.MiotSpecCardManager;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomDeviceUtil {
    /**
     * Device-type segments accepted by getRoomDevice and getSpecDevices, compared with the fourth
     * colon-separated field of a device spec URN.
     */
    public static final String TYPE_AIRCONDITIONER = "air-conditioner";
    public static final String TYPE_TEMPERATURE_HUMIDITY_SENSOR = "temperature-humidity-sensor";
    public static final String TYPE_AIR_PURIFIER = "air-purifier";
    /**
     * Service and property type segments matched inside a device's spec; purifiers and air
     * conditioners both look for a service typed environment, and the sensor branch reuses the
     * purifier's property names.
     */
    public static final String AIR_PURIFIER_SERVICE_NAME = "environment";
    public static final String AIR_PURIFIER_TEMPERATURE = "temperature";
    public static final String AIR_PURIFIER_RALATIVE_HUMIDITY = "relative-humidity";
    public static final String AIR_PURIFIER_PM25 = "pm2.5-density";
    public static final String AIR_CONDITIONER_SERVICE_NAME = "environment";
    public static final String AIR_CONDITIONER_TEMPERATURE = "temperature";

    private final static String TAG = "RoomDeviceUtil";

    /**
     * Returns a new list on every call; a null or empty home device list gives an empty list,
     * never null.
     */
    public static List<Device> getRoomDevice () {
        List<Device> devices = IotHelper.getCurrentHomeDevices();
        if (devices == null || devices.size() == 0) {
            Log.d(TAG, "debug1111 getRoomDevice: 0");
            return new ArrayList<>();
        } else {
            Log.d(TAG, "debug1111 getRoomDevice: " + devices.size());
        }
        List<Device> childList = new ArrayList<Device>();
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device child = devices.get(i);
                // Devices reporting isShared() are skipped, as are devices whose URN is null or
                // empty.
                if (!child.isShared()) {
                    String urn = child.getSpecUrn();
                    if (urn != null && !urn.equals("")) {
                        try {
                            // For a URN such as urn:x:device:air-purifier:1, split(":") gives
                            // [urn, x, device, air-purifier, 1] and index 3 is air-purifier; a URN
                            // with fewer than four fields throws here, and the catch below logs it
                            // and skips only that device.
                            String type = urn.split(":")[3];
                            // Offline devices are dropped even when their type matches.
                            if (child.isOnline) {
                                if (type.equals(TYPE_AIR_PURIFIER) ||
                                        type.equals(TYPE_AIRCONDITIONER) ||
                                        type.equals(TYPE_TEMPERATURE_HUMIDITY_SENSOR)) {
                                    childList.add(child);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "device:urn: " + urn);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return childList;
    }

    /**
     * Flattens the list into one JSON object per property, so a device with three properties
     * yields three entries that each repeat its did; a device with an empty property list adds
     * nothing.
     */
    public static JSONArray getRoomSpecListJsonArray (List<RoomSpecDevice> list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            RoomSpecDevice value = list.get(i);
            try {
                for (int j = 0; j < value.roomPropertyList.size(); j++) {
                    JSONObject obj = new JSONObject();
                    obj.put("did", value.did);
                    RoomProperty roomProperty = value.roomPropertyList.get(j);
                    obj.put("siid",roomProperty.siid);
                    obj.put("piid",roomProperty.piid);
                    jsonArray.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Builds names of the form prop.siid.piid, e.g. siid 3 and piid 1 give prop.3.1. It returns
     * right after the first device whose did matches, so a did listed twice uses only its first
     * entry; an unknown did gives an empty list.
     */
    public static List<String> getSubscribePropName (List<RoomSpecDevice> list, String did) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RoomSpecDevice device = list.get(i);
            if (TextUtils.equals(device.did, did)) {
                for (int j = 0; j < device.roomPropertyList.size(); j++) {
                    RoomProperty property = device.roomPropertyList.get(j);
                    StringBuilder propName = new StringBuilder();
                    propName.append("prop")
                            .append(".")
                            .append(property.siid)
                            .append(".")
                            .append(property.piid);
                    result.add(propName.toString());
                }
                return result;
            }
        }
        return result;
    }

    /**
     * A later entry with the same did replaces the earlier one, so the map holds at most one
     * RoomSpecDevice per did.
     */
    public static Map<String, RoomSpecDevice> getDidToRoomSpecDeviceMap(List<RoomSpecDevice> list) {
        Map<String, RoomSpecDevice> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            RoomSpecDevice value = list.get(i);
            map.put(value.did, value);
        }
        return map;
    }
    /**
     * For each device with a non-empty URN and a spec instance, picks a branch by device type and
     * sets deviceType to 2 for purifiers, 1 for air conditioners and 3 for temperature-humidity
     * sensors. Each branch walks all services, keeps those whose type segment matches, and within
     * them records properties whose definition type matches, tagged propertyType 1 for
     * temperature, 2 for relative humidity and 3 for PM2.5. A device of a matching type is added
     * even when no property matched, leaving its roomPropertyList empty; other types are skipped.
     */
    public static List<RoomSpecDevice> getSpecDevices(List<Device> devices) {
        List<RoomSpecDevice> roomSpecDeviceList = new ArrayList<>();
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device child = devices.get(i);

                // The spec instance is looked up by the device's URN; a null result leaves the
                // device out below.
                SpecDevice instance = MiotSpecCardManager.getInstance().getSpecInstance(child.getSpecUrn());


                String urn = child.specUrn;
                if (urn != null && !urn.equals("")) {
                    // Every URN and type string reached in this method must have at least four
                    // colon-separated fields; with fewer, split(":")[3] throws
                    // ArrayIndexOutOfBoundsException and nothing here catches it.
                    String type = child.specUrn.split(":")[3];
                    if (instance != null) {
                        if (type.equals(RoomDeviceUtil.TYPE_AIR_PURIFIER)) {
                            RoomSpecDevice roomSpecDevice = new RoomSpecDevice();
                            roomSpecDevice.did = child.did;
                            roomSpecDevice.deviceType = 2;
                            Map<Integer, SpecService> integerSpecServiceMap = instance.getServices();
                            Set<Integer> integerSet = integerSpecServiceMap.keySet();
                            for (Integer key : integerSet) {
                                SpecService specService = integerSpecServiceMap.get(key);
                                // Services with a null type, and properties with no definition or
                                // no definition type, are skipped rather than failing.
                                if (specService != null && specService.getType() != null) {
                                    String serviceType = specService.getType().split(":")[3];
                                    if (serviceType.equals(RoomDeviceUtil.AIR_PURIFIER_SERVICE_NAME)) {
                                        Map<Integer, SpecProperty> integerSpecPropertyMap = specService.getProperties();
                                        Set<Integer> integerSpecPropertySet = integerSpecPropertyMap.keySet();
                                        for (Integer propertyIndex : integerSpecPropertySet) {
                                            SpecProperty specProperty = integerSpecPropertyMap.get(propertyIndex);
                                            if (specProperty != null && specProperty.getDefinition() != null && specProperty.getDefinition().getType() != null) {
                                                String propertyType = specProperty.getDefinition().getType().split(":")[3];
                                                if (propertyType.equals(RoomDeviceUtil.AIR_PURIFIER_TEMPERATURE)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    // siid and piid are the spec's own iids, which
                                                    // getRoomSpecListJsonArray and getSubscribePropName
                                                    // later emit unchanged.
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 1;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                } else if (propertyType.equals(RoomDeviceUtil.AIR_PURIFIER_RALATIVE_HUMIDITY)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 2;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                } else if (propertyType.equals(RoomDeviceUtil.AIR_PURIFIER_PM25)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 3;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Added after the service walk whatever number of properties was
                            // found.
                            roomSpecDeviceList.add(roomSpecDevice);
                        } else if (type.equals(RoomDeviceUtil.TYPE_AIRCONDITIONER)) {
                            RoomSpecDevice roomSpecDevice = new RoomSpecDevice();
                            roomSpecDevice.did = child.did;
                            // Air conditioners only collect temperature, so their roomPropertyList
                            // holds only propertyType 1 entries.
                            roomSpecDevice.deviceType = 1;
                            Map<Integer, SpecService> integerSpecServiceMap = instance.getServices();
                            Set<Integer> integerSet = integerSpecServiceMap.keySet();
                            for (Integer key : integerSet) {
                                SpecService specService = integerSpecServiceMap.get(key);
                                if (specService != null && specService.getType() != null) {
                                    String serviceType = specService.getType().split(":")[3];
                                    if (serviceType.equals(RoomDeviceUtil.AIR_CONDITIONER_SERVICE_NAME)) {
                                        Map<Integer, SpecProperty> integerSpecPropertyMap = specService.getProperties();
                                        Set<Integer> integerSpecPropertySet = integerSpecPropertyMap.keySet();
                                        for (Integer propertyIndex : integerSpecPropertySet) {
                                            SpecProperty specProperty = integerSpecPropertyMap.get(propertyIndex);
                                            if (specProperty != null && specProperty.getDefinition() != null && specProperty.getDefinition().getType() != null) {
                                                String propertyType = specProperty.getDefinition().getType().split(":")[3];
                                                if (propertyType.equals(RoomDeviceUtil.AIR_CONDITIONER_TEMPERATURE)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 1;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            roomSpecDeviceList.add(roomSpecDevice);
                        } else if (type.equals(RoomDeviceUtil.TYPE_TEMPERATURE_HUMIDITY_SENSOR)) {
                            RoomSpecDevice roomSpecDevice = new RoomSpecDevice();
                            roomSpecDevice.did = child.did;
                            roomSpecDevice.deviceType = 3;
                            Map<Integer, SpecService> integerSpecServiceMap = instance.getServices();
                            Set<Integer> integerSet = integerSpecServiceMap.keySet();
                            for (Integer key : integerSet) {
                                SpecService specService = integerSpecServiceMap.get(key);
                                if (specService != null && specService.getType() != null) {
                                    String serviceType = specService.getType().split(":")[3];
                                    // Here the service itself must be typed
                                    // temperature-humidity-sensor rather than environment as in
                                    // the other two branches; inside it, properties are matched
                                    // with the purifier's temperature, humidity and PM2.5 names.
                                    if (serviceType.equals(RoomDeviceUtil.TYPE_TEMPERATURE_HUMIDITY_SENSOR)) {
                                        Map<Integer, SpecProperty> integerSpecPropertyMap = specService.getProperties();
                                        Set<Integer> integerSpecPropertySet = integerSpecPropertyMap.keySet();
                                        for (Integer propertyIndex : integerSpecPropertySet) {
                                            SpecProperty specProperty = integerSpecPropertyMap.get(propertyIndex);
                                            if (specProperty != null && specProperty.getDefinition() != null && specProperty.getDefinition().getType() != null) {
                                                String propertyType = specProperty.getDefinition().getType().split(":")[3];
                                                if (propertyType.equals(RoomDeviceUtil.AIR_PURIFIER_TEMPERATURE)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 1;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                } else if (propertyType.equals(RoomDeviceUtil.AIR_PURIFIER_RALATIVE_HUMIDITY)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 2;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                } else if (propertyType.equals(RoomDeviceUtil.AIR_PURIFIER_PM25)) {
                                                    RoomProperty roomProperty = new RoomProperty();
                                                    roomProperty.siid = specService.getIid();
                                                    roomProperty.piid = specProperty.getIid();
                                                    roomProperty.propertyType = 3;
                                                    roomSpecDevice.roomPropertyList.add(roomProperty);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            roomSpecDeviceList.add(roomSpecDevice);
                        }
                    }
                }
            }
        }

        return roomSpecDeviceList;
    }
}

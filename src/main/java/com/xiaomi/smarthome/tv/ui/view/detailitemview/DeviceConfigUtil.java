/*
 * Builds a DeviceConfig for a spec URN and derives request payloads from it. getDeviceConfig fills
 * the property map and the rows, parseSpecDevice then sets the did, and getSpecListJsonArray and
 * getSubscribeParam walk the property map in insertion order. parseSpecDevice must run before the
 * JSON array is built so each entry carries the device's did.
 */
package com.xiaomi.smarthome.tv.ui.view.detailitemview;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean1;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean2;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean5;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean6;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The spec device pages the TV has, by spec URN; a type without one gets an empty page.
 */
public class DeviceConfigUtil {
    /**
     * Compared with equals, so the whole URN, including model and version, must match; any other
     * string yields a config with an empty map and no rows.
     */
    public static final String AIR_PURIFIER = "urn:miot-spec-v2:device:air-purifier:0000A007:zhimi-ma4:1";

    public static DeviceConfig getDeviceConfig(String urn) {
        DeviceConfig config = new DeviceConfig();
        if (AIR_PURIFIER.equals(urn)) {
            // Each name maps to a service id and a property id, for example "pm25" to siid 3, piid
            // 4. The row beans look values up by these names, so a row whose propName is absent
            // here never finds a value.
            prop(config, "on", 2, 1);
            prop(config, "pm25", 3, 4);
            prop(config, "humidity", 3, 7);
            prop(config, "temperature", 3, 8);
            prop(config, "filter_life", 4, 1);
            prop(config, "alarm", 6, 1);
            prop(config, "indicator_light", 7, 1);
            prop(config, "child_lock", 8, 1);
            // The tip is named by its string resource name, while the other rows take resource
            // ids.
            config.detailViewItem1List.add(new DetailViewItemBean1("filter_life", "device_detail_tip_filter_life"));
            config.detailViewITemBean2 = new DetailViewItemBean2("temperature", R.string.device_detail_temperature, "°C");
            config.detailViewItemBean22 = new DetailViewItemBean2("humidity", R.string.device_detail_humidity, "%");
            config.detailViewItemBean5List.add(new DetailViewItemBean5("alarm", R.string.device_detail_alarm));
            config.detailViewItemBean5List.add(new DetailViewItemBean5("indicator_light", R.string.device_detail_indicator_light));
            config.detailViewItemBean5List.add(new DetailViewItemBean5("child_lock", R.string.device_detail_child_lock));
            // The power row's only switch is the "on" property, so that row reads on exactly when
            // the purifier's power property is on.
            config.detailViewItemBean6 = new DetailViewItemBean6(R.string.device_detail_power);
            config.detailViewItemBean6.switchList.add(new DetailViewItemBean5("on", R.string.device_detail_power));
        }
        return config;
    }

    private static void prop(DeviceConfig config, String name, int siid, int piid) {
        // put replaces an earlier entry with the same name, but the LinkedHashMap keeps that
        // entry's first position.
        config.devicePropertyMap.put(name, new DeviceProperty(siid, piid));
    }

    public static void parseSpecDevice(DeviceConfig config, Device device) {
        config.did = device.getDid();
    }

    /** [{did, siid, piid}] of every property of the page. */
    public static JSONArray getSpecListJsonArray(DeviceConfig config) {
        JSONArray array = new JSONArray();
        try {
            for (DeviceProperty property : config.devicePropertyMap.values()) {
                // With did "123" and pm25, this adds {"did":"123","siid":3,"piid":4}. The checked
                // JSONException is rethrown unchecked so callers need no try.
                array.put(new JSONObject().put("did", config.did).put("siid", property.siid).put("piid", property.piid));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array;
    }

    /** "prop.&lt;siid&gt;.&lt;piid&gt;" of every property of the page. */
    public static List<String> getSubscribeParam(DeviceConfig config) {
        List<String> names = new ArrayList<>();
        for (DeviceProperty property : config.devicePropertyMap.values()) {
            // For example, pm25 gives "prop.3.4". The did is not part of the name, and the order
            // follows the map, as in getSpecListJsonArray.
            names.add("prop." + property.siid + "." + property.piid);
        }
        return names;
    }
}

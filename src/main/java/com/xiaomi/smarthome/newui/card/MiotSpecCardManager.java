/*
 * Loads the bundled spec instances, keyed by URN, on the first lookup and serves them from memory
 * afterwards. As a ControlCardInfoManager subclass with its own INSTANCE, it also holds a separate
 * set of property values and listeners, which DeviceCardApi fills with spec reads.
 */
package com.xiaomi.smarthome.newui.card;

import com.xiaomi.smarthome.device.api.spec.instance.SpecDevice;
import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The spec instances of the device types the app ships (miot_spec_instances.json), and the spec
 * cards' property values ("prop.&lt;siid&gt;.&lt;piid&gt;") with their listeners.
 */
public class MiotSpecCardManager extends ControlCardInfoManager {
    static final String SPEC_FILE = "/miot_spec_instances.json";
    private static final MiotSpecCardManager INSTANCE = new MiotSpecCardManager();

    private Map<String, SpecDevice> mInstances;

    public static MiotSpecCardManager getInstance() {
        return INSTANCE;
    }

    /** The spec instance of a URN, or null for a type the app does not ship. */
    public synchronized SpecDevice getSpecInstance(String urn) {
        // Loading happens once under this object's lock; if load throws, mInstances stays null and
        // the next call tries again.
        if (mInstances == null) {
            mInstances = load();
        }
        // The file is loaded even for a null URN, which then yields null.
        return urn == null ? null : mInstances.get(urn);
    }

    private static Map<String, SpecDevice> load() {
        Map<String, SpecDevice> map = new HashMap<>();
        try (InputStream in = MiotSpecCardManager.class.getResourceAsStream(SPEC_FILE)) {
            // The \A delimiter makes next() return the whole stream as one token; a missing
            // resource or an empty file throws and ends in the IllegalStateException below.
            JSONObject all = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            for (Iterator<String> urns = all.keys(); urns.hasNext(); ) {
                String urn = urns.next();
                SpecDevice device = new SpecDevice(urn);
                JSONArray services = all.getJSONObject(urn).getJSONArray("services");
                for (int i = 0; i < services.length(); i++) {
                    JSONObject s = services.getJSONObject(i);
                    // iid and type are required, and a missing description becomes an empty
                    // string.
                    SpecService service = new SpecService(s.getInt("iid"), s.getString("type"), s.optString("description"));
                    JSONArray props = s.getJSONArray("properties");
                    for (int j = 0; j < props.length(); j++) {
                        JSONObject p = props.getJSONObject(j);
                        // Properties are keyed by iid, so a repeated iid keeps the last entry; a
                        // missing unit becomes null, while format and description default to empty
                        // strings.
                        service.getProperties().put(p.getInt("iid"), new SpecProperty(p.getInt("iid"), p.optString("description"),
                                new SpecProperty.PropertyDefinition(p.getString("type"), p.optString("format"),
                                        p.optString("unit", null), p.optJSONArray("value-list"))));
                    }
                    device.getServices().put(service.getIid(), service);
                }
                map.put(urn, device);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SPEC_FILE, e);
        }
        return map;
    }
}

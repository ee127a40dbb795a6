package com.xiaomi.smarthome.device.api.spec.instance;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One service of a spec instance: its type URN ("urn:miot-spec-v2:service:&lt;name&gt;:..."), iid and
 * properties by iid.
 */
public class SpecService {
    private final int mIid;
    private final String mType;
    private final String mDescription;
    private final Map<Integer, SpecProperty> mProperties = new LinkedHashMap<>();

    public SpecService(int iid, String type, String description) {
        mIid = iid;
        mType = type;
        mDescription = description;
    }

    public int getIid() {
        return mIid;
    }

    public String getType() {
        return mType;
    }

    /** The name part of the type URN, e.g. "environment". */
    public String getTypeName() {
        return SpecProperty.typeName(mType);
    }

    public String getDescription() {
        return mDescription;
    }

    public Map<Integer, SpecProperty> getProperties() {
        return mProperties;
    }
}

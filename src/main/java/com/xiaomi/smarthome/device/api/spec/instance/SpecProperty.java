/*
 * Holds one property of a spec service as its iid, its description and a nested definition with
 * type URN, value format, unit and optional named values. typeName gives the short name used by
 * this definition and by SpecService.
 */
package com.xiaomi.smarthome.device.api.spec.instance;

import org.json.JSONArray;

/**
 * One property of a spec service: iid, description and definition.
 */
public class SpecProperty {
    private final int mIid;
    private final String mDescription;
    private final PropertyDefinition mDefinition;

    public SpecProperty(int iid, String description, PropertyDefinition definition) {
        mIid = iid;
        mDescription = description;
        mDefinition = definition;
    }

    public int getIid() {
        return mIid;
    }

    public String getDescription() {
        return mDescription;
    }

    public PropertyDefinition getDefinition() {
        return mDefinition;
    }

    /**
     * Returns the same object as getDefinition; both getters read the one field.
     */
    public PropertyDefinition getPropertyDefinition() {
        return mDefinition;
    }

    /**
     * Splits the URN on colons and returns the fourth part, so
     * "urn:miot-spec-v2:service:environment:..." gives "environment"; a null type, or one with
     * fewer than four parts, gives "".
     */
    static String typeName(String type) {
        String[] parts = type == null ? new String[0] : type.split(":");
        return parts.length > 3 ? parts[3] : "";
    }

    /**
     * Type URN, value format ("bool", "uint8", "float", "string"...), unit and the named values.
     */
    public static class PropertyDefinition {
        private final String mType;
        private final String mFormat;
        private final String mUnit;
        /**
         * Held by reference; getValueList returns this same array, so changes made through it show
         * here.
         */
        private final JSONArray mValueList;

        public PropertyDefinition(String type, String format, String unit, JSONArray valueList) {
            mType = type;
            mFormat = format;
            mUnit = unit;
            mValueList = valueList;
        }

        public String getType() {
            return mType;
        }

        public String getTypeName() {
            return typeName(mType);
        }

        public String getFormat() {
            return mFormat;
        }

        public String getUnit() {
            return mUnit;
        }

        /** [{value, description}], or null when the values are not named. */
        public JSONArray getValueList() {
            return mValueList;
        }
    }
}

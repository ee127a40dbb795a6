// Stand-in for the device SDK's property value types.
package com.lanvirel.common.property;

import org.json.JSONException;

public enum DataType {
    BOOL, INT, LONG, FLOAT, STRING;

    public static DataType of(String name) {
        return valueOf(name.toUpperCase(java.util.Locale.ROOT));
    }

    /**
     * Parses a value sent as text: null when the text is empty, JSONException when it is not of
     * this type.
     */
    public Object toObjectValue(String value) throws JSONException {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            switch (this) {
                case BOOL:
                    if (!"true".equals(value) && !"false".equals(value)) {
                        throw new NumberFormatException(value);
                    }
                    return Boolean.valueOf(value);
                case INT:
                    return Integer.valueOf(value);
                case LONG:
                    return Long.valueOf(value);
                case FLOAT:
                    return Double.valueOf(value);
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            throw new JSONException("not a " + name().toLowerCase(java.util.Locale.ROOT) + ": " + value);
        }
    }

    /**
     * Whether a value has the Java type this data type stores.
     */
    public boolean accepts(Object value) {
        switch (this) {
            case BOOL:
                return value instanceof Boolean;
            case INT:
                return value instanceof Integer;
            case LONG:
                return value instanceof Long;
            case FLOAT:
                return value instanceof Double;
            default:
                return value instanceof String;
        }
    }
}

// Stand-in for the spec device SDK's value formats.
package com.mi.iot.common.instance;

public enum DataFormat {
    BOOL, UINT8, UINT16, UINT32, FLOAT, STRING;

    /**
     * The Java type the SDK hands out: Integer for UINTx, Double for FLOAT.
     */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        switch (this) {
            case BOOL:
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            case FLOAT:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
            case STRING:
                return value.toString();
            default:
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        }
    }
}

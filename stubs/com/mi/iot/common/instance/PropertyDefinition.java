// Stand-in for the spec device SDK's property definition.
package com.mi.iot.common.instance;

public class PropertyDefinition {

    private final DataFormat mFormat;

    public PropertyDefinition(DataFormat format) {
        mFormat = format;
    }

    public DataFormat getFormat() {
        return mFormat;
    }
}

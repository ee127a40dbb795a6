// Stand-in for the device SDK's property definition.
package com.lanvirel.common.property;

public class PropertyDefinition {

    private final String mName;
    private final String mFriendlyName;
    private final DataType mDataType;
    private final boolean mGettable;
    private final boolean mNotifiable;

    public PropertyDefinition(String name, String friendlyName, DataType dataType, boolean gettable, boolean notifiable) {
        mName = name;
        mFriendlyName = friendlyName;
        mDataType = dataType;
        mGettable = gettable;
        mNotifiable = notifiable;
    }

    public String getName() {
        return mName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public boolean isGettable() {
        return mGettable;
    }

    public boolean isNotifiable() {
        return mNotifiable;
    }
}

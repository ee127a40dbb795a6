// Stand-in for the device SDK's property: a definition and its current value.
package com.lanvirel.common.property;

public class Property {

    private final PropertyDefinition mDefinition;
    private Object mValue;

    public Property(PropertyDefinition definition, Object value) {
        mDefinition = definition;
        mValue = value;
    }

    /** The first of properties with this name, or null. */
    public static Property named(java.util.List<Property> properties, String name) {
        for (Property property : properties) {
            if (property.getDefinition().getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public PropertyDefinition getDefinition() {
        return mDefinition;
    }

    public String getFriendlyName() {
        return mDefinition.getFriendlyName();
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isValueValid() {
        return mValue != null && mDefinition.getDataType().accepts(mValue);
    }

    public boolean setValue(Object value) {
        if (!mDefinition.getDataType().accepts(value)) {
            return false;
        }
        mValue = value;
        return true;
    }
}

// Stand-in for the spec device SDK's property: pid "did.siid.piid" and a value.
package com.mi.iot.common.instance;

public class Property {

    private final String mPid;
    private final PropertyDefinition mDefinition;
    private Object mValue;

    public Property(String pid, PropertyDefinition definition) {
        mPid = pid;
        mDefinition = definition;
    }

    public String getPid() {
        return mPid;
    }

    public PropertyDefinition getDefinition() {
        return mDefinition;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = mDefinition.getFormat().convert(value);
    }
}

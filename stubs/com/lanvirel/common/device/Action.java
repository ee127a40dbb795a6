// Stand-in for the device SDK's service action: the properties it takes and the ones it returns.
package com.lanvirel.common.device;

import com.lanvirel.common.property.Property;

import java.util.List;

public class Action {

    private final String mName;
    private final List<Property> mInArguments;
    private final List<Property> mOutArguments;

    public Action(String name, List<Property> inArguments, List<Property> outArguments) {
        mName = name;
        mInArguments = inArguments;
        mOutArguments = outArguments;
    }

    public String getName() {
        return mName;
    }

    public List<Property> getInArguments() {
        return mInArguments;
    }

    public List<Property> getOutArguments() {
        return mOutArguments;
    }
}

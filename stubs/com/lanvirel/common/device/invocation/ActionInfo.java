// Stand-in for the device SDK's action call: argument values in, result properties out.
package com.lanvirel.common.device.invocation;

import com.lanvirel.common.device.Action;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionInfo {

    private final Service mService;
    private final Action mAction;
    private final Map<String, Object> mArguments = new LinkedHashMap<>();
    private final List<Property> mResults = new ArrayList<>();

    ActionInfo(Service service, Action action) {
        mService = service;
        mAction = action;
    }

    public Service getService() {
        return mService;
    }

    public Action getAction() {
        return mAction;
    }

    /**
     * False when the action takes no argument of that name or the value has the wrong type.
     */
    public boolean setArgumentValue(String name, Object value) {
        for (Property property : mAction.getInArguments()) {
            if (property.getDefinition().getName().equals(name)
                    && property.getDefinition().getDataType().accepts(value)) {
                mArguments.put(name, value);
                return true;
            }
        }
        return false;
    }

    public Map<String, Object> getArguments() {
        return mArguments;
    }

    public List<Property> getResults() {
        return mResults;
    }
}

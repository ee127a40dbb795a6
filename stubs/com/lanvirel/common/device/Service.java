// Stand-in for the device SDK's device service: typed properties and actions.
package com.lanvirel.common.device;

import com.lanvirel.common.property.Property;

import java.util.ArrayList;
import java.util.List;

public class Service {

    private final String mDeviceId;
    private final String mType;
    private final List<Property> mProperties = new ArrayList<>();
    private final List<Action> mActions = new ArrayList<>();

    public Service(String deviceId, String type) {
        mDeviceId = deviceId;
        mType = type;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getType() {
        return mType;
    }

    public List<Property> getProperties() {
        return mProperties;
    }

    public Property getProperty(String name) {
        return Property.named(mProperties, name);
    }

    public List<Action> getActions() {
        return mActions;
    }

    public Action getAction(String name) {
        for (Action action : mActions) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }
}

// Stand-in for the device SDK's property request: a service and the properties asked for.
package com.lanvirel.common.device.invocation;

import com.lanvirel.common.device.Service;
import com.lanvirel.common.property.Property;

import java.util.ArrayList;
import java.util.List;

public class PropertyInfo {

    private final Service mService;
    private final List<Property> mProperties = new ArrayList<>();

    PropertyInfo(Service service) {
        mService = service;
    }

    public Service getService() {
        return mService;
    }

    public String getDeviceId() {
        return mService.getDeviceId();
    }

    public String getServiceType() {
        return mService.getType();
    }

    public void addProperty(Property property) {
        if (property != null && !mProperties.contains(property)) {
            mProperties.add(property);
        }
    }

    public List<Property> getProperties() {
        return mProperties;
    }

    public Property getProperty(String name) {
        return Property.named(mProperties, name);
    }

    public Object getValue(String name) {
        Property property = getProperty(name);
        return property == null ? null : property.getValue();
    }
}

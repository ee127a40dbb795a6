// Stand-in for the device SDK's property request factory.
package com.lanvirel.common.device.invocation;

import com.lanvirel.common.device.Service;

public class PropertyInfoFactory {

    public static PropertyInfo create(Service service) {
        return new PropertyInfo(service);
    }

    public static PropertyInfo create(Service service, String name) {
        PropertyInfo info = new PropertyInfo(service);
        info.addProperty(service.getProperty(name));
        return info;
    }
}

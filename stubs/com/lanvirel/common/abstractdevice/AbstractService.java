// Stand-in for the device SDK's typed service wrapper base.
package com.lanvirel.common.abstractdevice;

import com.lanvirel.common.device.Service;

public class AbstractService {

    private Service mService;

    public AbstractService() {
    }

    public Service getService() {
        return mService;
    }

    public void setService(Service service) {
        mService = service;
    }
}

// Stand-in for the spec device SDK's entry point.
package com.mi.iot.service.manager;

public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final ControllerManager mControllerManager = new ControllerManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public ControllerManager getControllerManager() {
        return mControllerManager;
    }
}

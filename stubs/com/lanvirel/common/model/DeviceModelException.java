// Stand-in for the device SDK's model registration error.
package com.lanvirel.common.model;

public class DeviceModelException extends Exception {

    public DeviceModelException(String message) {
        super(message);
    }
}

package com.xiaomi.smarthome.device.api;

/**
 * A device as plugins and the camera code see it.
 */
public class DeviceStat {
    public String did;
    public String model;
    public String name;
    public String token;
    public String version;
    public boolean isOnline;
    public int isSetPinCode;
}

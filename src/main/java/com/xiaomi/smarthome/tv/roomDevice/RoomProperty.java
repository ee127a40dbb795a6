package com.xiaomi.smarthome.tv.roomDevice;

/**
 * One environment property of a room device: where it is (siid, piid) and what it measures
 * (1 temperature, 2 relative humidity, 3 PM2.5).
 */
public class RoomProperty {
    public int siid;
    public int piid;
    public int propertyType;
}

package com.xiaomi.smarthome.tv.roomDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's environment device (1 air purifier, 2 air conditioner, 3 temperature-humidity sensor)
 * and the spec properties it reports for the room.
 */
public class RoomSpecDevice {
    public String did;
    public int deviceType;
    public List<RoomProperty> roomPropertyList = new ArrayList<>();
}

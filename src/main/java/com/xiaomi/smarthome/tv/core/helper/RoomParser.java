package com.xiaomi.smarthome.tv.core.helper;

import com.xiaomi.smarthome.core.home.HomeClientManager;

/**
 * The name of the room a device is placed in; empty for a device in no room.
 */
public class RoomParser {
    public static String parse(String did) {
        String name = HomeClientManager.getInstance().getRoomNameByDid(did);
        return name == null ? "" : name;
    }
}

package com.xiaomi.smarthome.tv.core.room;

/**
 * The room the home screen shows, shared with the scene screens; none until the home screen
 * shows one.
 */
public class CurrentRoomHelper {
    private static volatile String sRoomId;
    private static volatile String sRoomName;

    public static String getCurrentRoomId() {
        return sRoomId;
    }

    public static String getCurrentRoomName() {
        return sRoomName;
    }

    public static synchronized void setCurrentRoomInfo(String roomId, String roomName) {
        sRoomId = roomId;
        sRoomName = roomName;
    }
}

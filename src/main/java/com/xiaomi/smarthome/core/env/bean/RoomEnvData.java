/*
 * One room's environment readings, keyed by room id and name.
 */
package com.xiaomi.smarthome.core.env.bean;

public class RoomEnvData {
    public String mRoomId;
    public String mRoomName;
    public EnvInfo mEnvInfo;
}

package com.xiaomi.smarthome.core.env.bean;

import java.util.ArrayList;
import java.util.List;

/** A home's environment, as a whole and per room. */
public class HomeEnvData {
    public EnvInfo mHomeData;
    public List<RoomEnvData> mRoomData = new ArrayList<>();
}

package com.xiaomi.smarthome.core.scene.bean;

import java.util.ArrayList;
import java.util.List;

/** The frequent scenes of a room; roomType 1 is the whole home. */
public class RoomScene {
    public int roomType;
    public String roomId;
    public List<FreqScene> sceneList = new ArrayList<>();
}

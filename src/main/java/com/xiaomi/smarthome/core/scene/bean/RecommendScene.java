package com.xiaomi.smarthome.core.scene.bean;

import java.util.ArrayList;
import java.util.List;

/** The recommended scenes of a room; roomType 1 is the whole home. */
public class RecommendScene {
    public int roomType;
    public String roomId;
    public List<TemplateScene> sceneList = new ArrayList<>();
}

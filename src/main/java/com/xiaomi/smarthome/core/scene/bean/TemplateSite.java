package com.xiaomi.smarthome.core.scene.bean;

import java.io.Serializable;

/** A place a recommended scene is meant for; siteType 1 is a room. */
public class TemplateSite implements Serializable {
    public long siteId;
    public int siteType;
    public String siteName;
}

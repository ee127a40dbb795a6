package com.xiaomi.smarthome.core.scene.bean;

/** A place a recommended scene is meant for; siteType 1 is a room. */
public class TemplateSite {
    public long siteId;
    public int siteType;
    public String siteName;
}

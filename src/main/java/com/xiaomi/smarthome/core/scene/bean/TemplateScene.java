package com.xiaomi.smarthome.core.scene.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A recommended scene template, set up by scanning its QR code. */
public class TemplateScene implements Serializable {
    public long templateId;
    public int templateType;
    public String name;
    public String logoUrl;
    public String qrCode;
    public List<TemplateSite> siteList = new ArrayList<>();
}

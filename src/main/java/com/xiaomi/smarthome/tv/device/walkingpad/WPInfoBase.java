package com.xiaomi.smarthome.tv.device.walkingpad;

/**
 * What a detail view's property read hands to its handler.
 */
public class WPInfoBase {
    public WPCommonDataHolder commonDataHolder = new WPCommonDataHolder();
}

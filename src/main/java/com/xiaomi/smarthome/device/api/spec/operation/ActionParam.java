package com.xiaomi.smarthome.device.api.spec.operation;

/**
 * One spec action of a device to run.
 */
public class ActionParam {
}

package com.xiaomi.smarthome.device.api.spec.operation.controller;

/**
 * Control of one spec device, handed out by the plugin host.
 */
public abstract class DeviceController {
}

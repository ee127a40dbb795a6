/*
 * Declares four string ids a device exposes.
 */
package com.xiaomi.smarthome.core;

public interface IIoTDeviceInfo {
    String getDeviceId();

    String getMiotDid();

    String getPartnerId();

    String getPlatformId();
}

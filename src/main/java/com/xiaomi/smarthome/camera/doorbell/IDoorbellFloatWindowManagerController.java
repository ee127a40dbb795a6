/*
 * Contract for the doorbell floating window: show a doorbell's video, check or close the window,
 * read when it was last shown.
 */
package com.xiaomi.smarthome.camera.doorbell;

import com.xiaomi.smarthome.device.api.DeviceStat;

public interface IDoorbellFloatWindowManagerController {
    boolean isWindowShowing();

    void closeWindow();

    long getLastShowTime();

    void startPlayDoorbellVideo(DeviceStat deviceStat, String traceId, long timestamp, long receiveTime,String from);
}

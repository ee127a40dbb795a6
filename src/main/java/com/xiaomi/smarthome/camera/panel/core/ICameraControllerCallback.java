/*
 * Adds the target Surface and click, first-video and power-change events to the play callbacks.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.view.Surface;

public interface ICameraControllerCallback extends IPanelPlayCallback {
    Surface getSurface();

    void onViewClick();

    void onFirstVideoShow();

    void onPowerChange(boolean isOn);

}

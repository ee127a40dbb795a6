/*
 * Hooks that a property update calls: play, power subscription, power check and error.
 */
package com.xiaomi.smarthome.camera.panel.core;

public interface ICameraUpdatePropertyCallback {
    void startPlay();

    void subscribePowerChangeListener(String prop);

    void checkPower();

    void showError(int reason);
}

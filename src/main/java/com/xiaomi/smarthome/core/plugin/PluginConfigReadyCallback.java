/*
 * A single no-argument notification that a plugin configuration is ready.
 */
package com.xiaomi.smarthome.core.plugin;

public interface PluginConfigReadyCallback {
    void onReady();
}

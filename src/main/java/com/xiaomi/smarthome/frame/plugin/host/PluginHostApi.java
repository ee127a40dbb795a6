/*
 * Lazily built singleton that looks up a device by did to get its token, then hands the method
 * call, callback and parser to the network client.
 */
package com.xiaomi.smarthome.frame.plugin.host;

import android.content.Context;
import android.util.Log;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.Parser;

public class PluginHostApi {
  /**
   * Volatile so the double-checked lock in instance() publishes a fully built object.
   */
  private static volatile PluginHostApi sInstance;

  private PluginHostApi() {
  }

  public static PluginHostApi instance() {
    if (sInstance == null) {
      synchronized (PluginHostApi.class) {
        // Rechecked because another thread may have set it while this one waited for the lock.
        if (sInstance == null) {
          sInstance = new PluginHostApi();
        }
      }
    }
    return sInstance;
  }

  public <T> void callMethod(String did, String method, Callback<T> callback, Parser<T> parser) {
    Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
    // An unknown did logs and fails the callback.
    if (device == null) {
      Log.e("PluginHostApi", "callMethod failed, device is null");
      if (callback != null) {
        callback.onFailure(-1, "device is null");
      }
      return;
    }

    // Callback and parser pass through unchanged; results come from the network client.
    SmartHomeClient.getNetworkClient().callMethod(did, device.getToken(), method, callback, parser);
  }

  public void login(Context context, int request) {
  }
}

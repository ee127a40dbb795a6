/*
 * Declares lookups keyed by a string (names, icon, product and subcategory ids, model support),
 * plus a callback-based readiness check and a config refresh for a list of strings.
 */
package com.xiaomi.smarthome.api;

import com.xiaomi.smarthome.core.plugin.PluginConfigReadyCallback;
import com.xiaomi.smarthome.device.api.Callback;

import java.util.List;

public interface IPluginConfigClientApi {
    String getCateName(String str);

    String getName(String str);

    int getProductId(String str);

    String getRealIcon(String str);

    int getSubCategoryId(String str);

    void isPluginReady(PluginConfigReadyCallback pluginConfigReadyCallback);

    boolean isSupportModel(String str);

    void updatePluginConfig(List<String> list, Callback<Void> callback);
}

package com.xiaomi.smarthome.plugin;

import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Model rules of the camera plugin: the Hualai family and the extras a MISS "start video" command carries.
 */
public class DeviceModelManager {
    private static final DeviceModelManager sInstance = new DeviceModelManager();
    /** Models of child cameras (addressed as parent--child), added as such devices are built. */
    public static List<String> mChildCameraModelList = new CopyOnWriteArrayList<>();

    public static DeviceModelManager getInstance() {
        return sInstance;
    }

    public boolean isHualaiCamera(String model) {
        return PanelDeviceModelManager.getInstance().isHualaiCamera(model);
    }

    /** A child camera's start command names the child did it wants. */
    public static JSONObject getStartExtra(String model, String fullDid) {
        JSONObject extra = new JSONObject();
        if (mChildCameraModelList.contains(model) && fullDid != null && fullDid.contains("--")) {
            try {
                extra.put("did", fullDid.substring(fullDid.indexOf("--") + 2));
            } catch (JSONException ignored) {
            }
        }
        return extra;
    }
}

// Stand-in for the Syvolin camera SDK's AntsCameraManage: one AntsCamera per uid.
package com.syvolin.camera.sdk;

import java.util.HashMap;
import java.util.Map;

public class AntsCameraManage {
    private static final Map<String, AntsCamera> cameras = new HashMap<>();

    public static synchronized AntsCamera getAntsCamera(P2PDevice device) {
        AntsCamera camera = cameras.get(device.uid);
        if (camera == null) {
            camera = new AntsCamera(device);
            cameras.put(device.uid, camera);
        }
        return camera;
    }
}

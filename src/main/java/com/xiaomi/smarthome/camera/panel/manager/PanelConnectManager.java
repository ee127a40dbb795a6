package com.xiaomi.smarthome.camera.panel.manager;

import com.xiaomi.smarthome.camera.ICameraPlayerListener;
import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.panel.core.PanelCameraDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * One P2P client per camera, shared by its players. A release disconnects it (the controller manager
 * already keeps a released camera 30 s for a quick return); the next play connects it again.
 */
public class PanelConnectManager {
    private static final PanelConnectManager sInstance = new PanelConnectManager();
    private final Map<String, IXmConnectionClient> mClients = new HashMap<>();

    public static PanelConnectManager instance() {
        return sInstance;
    }

    public synchronized IXmConnectionClient getConnection(PanelCameraDevice device, boolean supportMiss) {
        IXmConnectionClient client = mClients.get(device.getDid());
        if (client == null) {
            client = device.newConnectionClient(supportMiss);
            mClients.put(device.getDid(), client);
        }
        return client;
    }

    public synchronized void releaseClient(PanelCameraDevice device, IXmConnectionClient client,
                                           ICameraPlayerListener listener, boolean screenOn) {
        client.releaseListener(listener);
        client.releaseClient(screenOn);
    }
}

package com.xiaomi.smarthome.camera.panel.manager;

import com.xiaomi.smarthome.camera.ICameraPlayerListener;
import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.panel.core.PanelCameraDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * One P2P connection per camera, shared by its players. A release keeps the connection for the next play
 * unless it is forced.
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
                                           ICameraPlayerListener listener, boolean force) {
        client.releaseListener(listener);
        if (force) {
            client.releaseClient(true);
        }
    }
}

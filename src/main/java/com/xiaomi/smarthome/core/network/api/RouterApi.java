package com.xiaomi.smarthome.core.network.api;

import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.server.internal.NetCallback;
import com.xiaomi.smarthome.core.server.internal.NetHandle;

/**
 * Requests to a Mi router through the cloud relay: the request goes, RC4-signed as the account's
 * other cloud calls, to the relay path of the router (or to the given path when fullPath).
 */
public class RouterApi {
    private static RouterApi sInstance;

    public static synchronized RouterApi getInstance() {
        if (sInstance == null) {
            sInstance = new RouterApi();
        }
        return sInstance;
    }

    public void setInitialized(boolean initialized) {
        SmartHomeRc4Api.getInstance().setInitialized(initialized);
    }

    public NetHandle sendRequest(NetRequest request, String routerId, boolean fullPath, NetCallback<NetResult, NetError> callback) {
        String path = fullPath ? request.getPath() : "/router/" + routerId + request.getPath();
        NetRequest relayed = new NetRequest.Builder().method(request.getMethod()).path(path)
                .addQueries(request.getQueries()).addHeaders(request.getHeaders()).build();
        return SmartHomeRc4Api.getInstance().sendRequest(relayed, callback);
    }
}

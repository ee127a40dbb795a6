// Stand-in for the IDM daemon: keeps this process's registered services by uuid, so that clients reach them.
package com.xiaomi.idm.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IDMServer {
    private static final Map<String, IDMService> sServices = new ConcurrentHashMap<>();

    public int registerService(IDMService service) {
        sServices.put(service.getUUID(), service);
        return ResponseCode.RequestCode.SUCCESS.getCode();
    }

    public void unregisterService(IDMService service) {
        sServices.remove(service.getUUID(), service);
    }

    static IDMService find(String uuid) {
        return sServices.get(uuid);
    }
}

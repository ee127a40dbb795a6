// Stand-in for the TUTK SDK's per-uid IOTC initialisation (reference counted; the loopback transport needs none).
package com.tutk;

import java.util.HashMap;
import java.util.Map;

public class P2PUtils {
    private static final Map<String, Integer> users = new HashMap<>();

    public static synchronized void initial(String uid) {
        users.merge(uid, 1, Integer::sum);
    }

    public static synchronized void unInitial(String uid) {
        users.computeIfPresent(uid, (k, n) -> n > 1 ? n - 1 : null);
    }
}

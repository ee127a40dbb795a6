// Stand-in for the TUTK SDK's per-camera P2P init: counts the cameras using the IOTC layer.
package com.tutk;

import com.tutk.IOTC.TutkCamera;

import java.util.HashSet;
import java.util.Set;

public class P2PUtils {
    private static final Set<String> uids = new HashSet<>();

    public static synchronized void initial(String uid) {
        if (uids.add(uid)) TutkCamera.init();
    }

    public static synchronized void unInitial(String uid) {
        if (uids.remove(uid)) TutkCamera.uninit();
    }
}

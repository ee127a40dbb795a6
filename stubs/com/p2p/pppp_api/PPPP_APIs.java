// Stand-in for the PPPP/TNP native library: counts initialisations (no PPPP device is served).
package com.p2p.pppp_api;

public class PPPP_APIs {
    private static int initialised;

    public static synchronized int PPPP_Initialize(byte[] server, int maxSessions) {
        initialised++;
        return 0;
    }

    public static int PPPP_GetAPIVersion() {
        return 0x03040000;
    }

    public static synchronized int PPPP_DeInitialize() {
        if (initialised == 0) return -1;
        initialised--;
        return 0;
    }
}

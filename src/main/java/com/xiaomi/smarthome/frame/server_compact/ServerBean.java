package com.xiaomi.smarthome.frame.server_compact;

/**
 * One cloud region: its server code ("CN", "SG", ...), the machine code that prefixes the
 * region's API host, and the country code sent in the User-Agent.
 */
public class ServerBean {
    public String serverCode;
    public String machineCode;
    public String countryCode;

    public ServerBean(String serverCode, String machineCode, String countryCode) {
        this.serverCode = serverCode;
        this.machineCode = machineCode;
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return serverCode;
    }
}

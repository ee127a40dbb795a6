/*
 * Holds the process-wide DeviceHost: setHost on the shared instance stores it, getHost reads it,
 * null until set.
 */
package app.sylanor;

public class AVHostHolder {

    private DeviceHost host;

    private static AVHostHolder INS = new AVHostHolder();

    public static AVHostHolder getInstance() {
        return INS;
    }

    public void setHost(DeviceHost host) {
        this.host = host;
    }

    public static DeviceHost getHost() {
        return INS.host;
    }
}

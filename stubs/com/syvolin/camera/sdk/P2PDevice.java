// Stand-in for the Syvolin camera SDK's P2PDevice: the connection data of one camera.
package com.syvolin.camera.sdk;

public class P2PDevice {
    public String uid;
    public String p2pid;
    public String pwd;
    public String account;
    public int type;
    public String tnpServerString;
    public String tnpLicenseDeviceKey;
    public String model;
    public boolean isEncrypted;
    public int timeZone;

    public P2PDevice(String uid, String p2pid, String pwd, String account, int type, String tnpServerString,
                     String tnpLicenseDeviceKey, String model, boolean isEncrypted, int timeZone) {
        this.uid = uid;
        this.p2pid = p2pid;
        this.pwd = pwd;
        this.account = account;
        this.type = type;
        this.tnpServerString = tnpServerString;
        this.tnpLicenseDeviceKey = tnpLicenseDeviceKey;
        this.model = model;
        this.isEncrypted = isEncrypted;
        this.timeZone = timeZone;
    }
}

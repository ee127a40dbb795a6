// Stand-in for the TUTK SDK's P2P credentials record: the uid and password the cloud gave, and the key pair.
package com.tutk;

import com.xiaomi.smarthome.camera.XmP2PInfo;

public class P2PInfoImp extends XmP2PInfo {
    public String mUid;
    public String mPassword;
    public String mMac;
    public byte[] mPublicKey = new byte[32];
    public byte[] mPrivateKey = new byte[32];

    @Override
    public String getPwd() {
        return mPassword;
    }
}

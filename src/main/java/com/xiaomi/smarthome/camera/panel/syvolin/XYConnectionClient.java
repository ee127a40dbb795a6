/*
 * Adapts XYCameraDevice to IXmConnectionClient. Only startConnect, setStreamClient, releaseClient
 * and isConnected act on the device; every other method does nothing or returns a fixed value. The
 * connected state is taken from the device's playing flag.
 */
package com.xiaomi.smarthome.camera.panel.syvolin;

import app.sylanor.AVLog;

import com.xiaomi.smarthome.camera.ICameraPlayerListener;
import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.MissConfig;
import com.xiaomi.smarthome.camera.XmActionCallback;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.device.api.Callback;

public class XYConnectionClient implements IXmConnectionClient {
    private final XYCameraDevice mCameraDevice;
    protected boolean mStarted = false;
    private ICameraPlayerListener mCameraPlayerListener;

    public XYConnectionClient(XYCameraDevice xyCameraDevice) {
        mCameraDevice = xyCameraDevice;
    }

    @Override
    public void sendRdtCmd(byte[] bArr, boolean z, XmActionCallback xmActionCallback) {
    }

    @Override
    public void sendP2pCmd(int command, String data, XmActionCallback xmActionCallback) {
    }

    @Override
    public void sendP2pCmd(int command, byte[] data, XmActionCallback xmActionCallback) {
    }

    @Override
    public void setCallStatus(boolean z) {
    }

    @Override
    public void sendAudioData(byte[] bArr, int i) {
    }

    @Override
    public void wakeUpDevice(XmActionCallback xmActionCallback) {
    }

    @Override
    public void setOnPreConnectCallBack(OnPreConnectCallBack preConnectCallBack) {
    }

    @Override
    public void updateInfo(XmP2PInfo p2pInfo) {
    }

    @Override
    public void useHualaiEncrypted(boolean z) {
    }

    @Override
    public int tutkSessionWrite(byte[] bArr) {
        return 0;
    }

    @Override
    public byte[] tutkSessionRead() {
        return new byte[0];
    }

    @Override
    public void setCurrentDeviceUseFixedRdtChannel(boolean z) {
    }

    @Override
    public void setAutoVideo(boolean z) {
    }

    @Override
    public void releaseListener(ICameraPlayerListener iCameraPlayerListener) {
    }

    @Override
    public void startConnect(final boolean z, final XmActionCallback xmActionCallback, MissConfig missConfig) {
        // Fetches the password first when the device has none. On failure the error is only
        // logged, start is never called and the given XmActionCallback is never notified.
        if (mCameraDevice.needUpdatePwd()) {
            mCameraDevice.updatePwd(new Callback<XmP2PInfo>() {
                @Override
                public void onSuccess(XmP2PInfo xmP2PInfo) {
                    // The XmP2PInfo passed here is null, because the device reports success with
                    // null, and it is not used.
                    mCameraDevice.start();
                }

                @Override
                public void onFailure(int code, String msg) {
                    AVLog.error("XYConnectionClient", "onFailure" + code + ":" + msg);
                }
            });
        } else {
            mCameraDevice.start();
        }
    }

    @Override
    public void setStreamClient(ICameraPlayerListener iCameraPlayerListener) {
        mCameraPlayerListener = iCameraPlayerListener;
        mCameraDevice.setCameraListener(mCameraPlayerListener);
    }

    @Override
    public void releaseClient(boolean z) {
        mStarted = false;
        if (mCameraDevice != null) {
            // Queues stop and release on the device thread. A later startConnect still works
            // because start rebuilds the thread.
            mCameraDevice.release();
        }
        mCameraPlayerListener = null;
    }

    @Override
    public boolean resumeClient() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // True only while the device is marked as playing. That flag is cleared on stop, pause and
        // error states other than -20012.
        if (mCameraDevice != null && mCameraDevice.isPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }
}

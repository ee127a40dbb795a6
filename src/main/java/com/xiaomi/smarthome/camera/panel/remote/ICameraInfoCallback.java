package com.xiaomi.smarthome.camera.panel.remote;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The smart panel's callback for a camera list: the home's name and its cameras.
 */
public interface ICameraInfoCallback extends IInterface {
    void onDataLoad(String homeName, List<CameraInfo> list) throws RemoteException;
}

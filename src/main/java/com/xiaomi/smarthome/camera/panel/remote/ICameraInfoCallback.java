/*
 * Lets the camera service send a home name and its camera list back to the caller that asked. The
 * service holds a Proxy built from the binder it received; onDataLoad on that Proxy parcels the
 * name and list, and the caller's Stub rebuilds them and calls its own onDataLoad.
 */
package com.xiaomi.smarthome.camera.panel.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The smart panel's callback for a camera list: the home's name and its cameras.
 */
public interface ICameraInfoCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.smarthome.camera.panel.remote.ICameraInfoCallback";

    void onDataLoad(String homeName, List<CameraInfo> list) throws RemoteException;

    abstract class Stub extends Binder implements ICameraInfoCallback {
        static final int TRANSACTION_onDataLoad = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraInfoCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICameraInfoCallback ? (ICameraInfoCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the one code is served; every other code, the framework's included, goes to
            // Binder.
            if (code == TRANSACTION_onDataLoad) {
                data.enforceInterface(DESCRIPTOR);
                // createTypedArrayList reverses writeTypedList and rebuilds each element through
                // CameraInfo.CREATOR; a list sent as null arrives as null. The name is read first
                // because the Proxy writes it first.
                onDataLoad(data.readString(), data.createTypedArrayList(CameraInfo.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ICameraInfoCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDataLoad(String homeName, List<CameraInfo> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(homeName);
                    data.writeTypedList(list);
                    // Blocks until the receiving side's onDataLoad returns; readException then
                    // rethrows any exception it reported.
                    mRemote.transact(TRANSACTION_onDataLoad, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

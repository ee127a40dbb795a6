/*
 * Binder interface for returning a Bundle result across processes. Stub is the receiving side: it
 * unpacks each incoming transaction and calls onSuccess or onFailure on itself. Proxy is the
 * sending side: it writes the interface token and the Bundle into a Parcel and calls transact on
 * the remote binder. asInterface chooses between them, returning the local object when the binder
 * lives in this process and a Proxy otherwise.
 */
package com.xiaomi.smarthome.tv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback of ISmartHomeTvService, written as AIDL would generate it.
 */
public interface ISmartHomeTvCallback extends IInterface {
    void onSuccess(Bundle bundle) throws RemoteException;

    void onFailure(Bundle bundle) throws RemoteException;

    public abstract class Stub extends Binder implements ISmartHomeTvCallback {
        /**
         * Both sides write and check this token, so it must match the peer's descriptor exactly.
         */
        private static final String DESCRIPTOR = "com.xiaomi.smarthome.tv.ISmartHomeTvCallback";
        /**
         * The transaction codes are part of the wire format, so both processes must agree on 1 and
         * 2.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartHomeTvCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder in this process the Stub itself is returned, so calls skip parcelling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmartHomeTvCallback) {
                return (ISmartHomeTvCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                case TRANSACTION_onFailure:
                    // Throws SecurityException if the parcel was written for a different interface
                    // token.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a Bundle follows, with 0 meaning null; this
                    // matches what Proxy.send writes.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    if (code == TRANSACTION_onSuccess) {
                        onSuccess(bundle);
                    } else {
                        onFailure(bundle);
                    }
                    // Written so that the caller's readException sees a normal return.
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISmartHomeTvCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(Bundle bundle) throws RemoteException {
                send(TRANSACTION_onSuccess, bundle);
            }

            @Override
            public void onFailure(Bundle bundle) throws RemoteException {
                send(TRANSACTION_onFailure, bundle);
            }

            private void send(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the other side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Binder interface with two one-way calls, onResult and onError. Stub is the receiving side: its
 * constructor registers it under DESCRIPTOR, and onTransact turns incoming parcels back into
 * calls. asInterface hands back that same object inside one process, and otherwise wraps the
 * remote binder in Proxy. Proxy writes each call into a parcel in exactly the layout onTransact
 * reads.
 */
package com.xiaomi.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which a passport screen answers the local account manager that started it.
 */
public interface ILocalFeatureManagerResponse extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements ILocalFeatureManagerResponse {
        private static final String DESCRIPTOR = "com.xiaomi.accounts.ILocalFeatureManagerResponse";
        /**
         * Proxy and onTransact must agree on these codes; a mismatch would deliver a call to the
         * wrong method.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the Stub itself, so calls
         * skip parceling. Any other binder is wrapped in Proxy.
         */
        public static ILocalFeatureManagerResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocalFeatureManagerResponse) {
                return (ILocalFeatureManagerResponse) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult:
                    // Checks the interface token that Proxy wrote first, and throws if the parcel
                    // came from another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the marker Proxy writes: 1 means a Bundle follows, 0 means the result
                    // was null.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    return true;
                default:
                    // Codes other than these two go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILocalFeatureManagerResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // needed.
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // One-way like onResult; the code and message are read back in the order they
                    // are written here.
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

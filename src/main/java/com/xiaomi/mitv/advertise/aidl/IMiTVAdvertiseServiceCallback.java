/*
 * Defines the one-method binder contract through which the advertising service sends a status code
 * back to a client. The client implements Stub and passes it to registerCallback; Stub's
 * constructor attaches it under its descriptor. The service wraps the received binder with
 * asInterface. From another process it then calls onResult through Proxy, which sends transaction
 * 1 carrying the status int for Stub.onTransact to unpack.
 */
package com.xiaomi.mitv.advertise.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiTVAdvertiseServiceCallback extends IInterface {
    void onResult(int status) throws RemoteException;

    public abstract static class Stub extends Binder implements IMiTVAdvertiseServiceCallback {

        public Stub() {
            // Attaching registers this object under the descriptor so queryLocalInterface can find
            // it; a same-process asInterface call then returns this object itself rather than a
            // Proxy.
            this.attachInterface(this, "com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback");
        }

        public static IMiTVAdvertiseServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback");
                return iin != null && iin instanceof IMiTVAdvertiseServiceCallback ? (IMiTVAdvertiseServiceCallback) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, and this is what the service proxy's writeStrongBinder
            // sends across.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback");
                    // The status is the single int the proxy wrote after the interface token.
                    this.onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMiTVAdvertiseServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onResult(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback");
                    _data.writeInt(status);
                    // The transaction is synchronous, so it returns only after the client's
                    // onResult has run and the reply has come back; a slow callback holds up the
                    // calling thread.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}

/*
 * Defines the binder contract a client uses to call an advertising service: it registers a
 * callback for a request and reports events, clicks and shows. Stub.asInterface turns a raw
 * IBinder into a usable object. It hands back the local implementation when one is attached in the
 * same process, and otherwise wraps the binder in Proxy. Proxy writes the interface token and the
 * arguments into a Parcel and sends them as a numbered transaction. On the serving side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the matching
 * method, so codes 1 to 4 and the argument order must agree on both sides.
 */
package com.xiaomi.mitv.advertise.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiTVAdvertiseService extends IInterface {
    /**
     * The int result comes from the service. The callback travels as a strong binder, so the
     * service can call back into this process through it.
     */
    int registerCallback(int requestId, IMiTVAdvertiseServiceCallback call) throws RemoteException;

    void reportEvent(int eventType, String extraInfo) throws RemoteException;

    void reportClick(int msgId, String adInfo) throws RemoteException;

    void reportShow(int requestId, String adInfo) throws RemoteException;

    /**
     * Server-side base class: an implementation extends this, supplies the four methods and
     * asBinder, and receives incoming transactions in onTransact.
     */
    public abstract static class Stub extends Binder implements IMiTVAdvertiseService {

        public static IMiTVAdvertiseService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A null binder yields null. queryLocalInterface is non-null only when an object
                // registered under this descriptor lives in the caller's process, and then calls
                // go to it directly without parceling; otherwise every call goes through Proxy.
                IInterface iin = obj.queryLocalInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                return iin != null && iin instanceof IMiTVAdvertiseService ? (IMiTVAdvertiseService) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case mirrors one Proxy method: the code selects the method and the arguments
            // are read in the order the proxy wrote them, so reordering either side corrupts the
            // call.
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the parcel's token does not
                    // match this descriptor, which rejects transactions meant for another
                    // interface.
                    data.enforceInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    // The incoming binder is wrapped with the callback Stub, so a remote client's
                    // callback becomes a callback Proxy and a null binder becomes a null callback.
                    int _result = this.registerCallback(data.readInt(), IMiTVAdvertiseServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // The success marker must precede the result, because the caller's
                    // readException consumes it before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    data.enforceInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    this.reportEvent(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    this.reportClick(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    this.reportShow(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                // This is the standard binder interface-descriptor query; it answers with the
                // descriptor string alone and writes no exception header.
                case 1598968902:
                    reply.writeString("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    return true;
                default:
                    // Codes not listed here are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMiTVAdvertiseService {
            /**
             * Every call is forwarded through this binder, and asBinder returns it so the proxy
             * can itself be written into another parcel.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int registerCallback(int requestId, IMiTVAdvertiseServiceCallback call) throws RemoteException {
                // Parcels come from a shared pool and are handed back in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    _data.writeInt(requestId);
                    _data.writeStrongBinder(call != null ? call.asBinder() : null);
                    // Flags 0 makes the transaction synchronous, so the caller waits here until
                    // the service has run registerCallback and replied.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the service wrote into the reply before
                    // the int result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void reportEvent(int eventType, String extraInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    _data.writeInt(eventType);
                    _data.writeString(extraInfo);
                    // Same token, argument order and blocking transaction as registerCallback, but
                    // with code 2, and the reply carries only the exception header.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void reportClick(int msgId, String adInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    _data.writeInt(msgId);
                    _data.writeString(adInfo);
                    // Code 3 must match the reportClick case in onTransact.
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void reportShow(int requestId, String adInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService");
                    _data.writeInt(requestId);
                    _data.writeString(adInfo);
                    // Code 4 must match the reportShow case in onTransact.
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}

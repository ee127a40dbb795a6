/*
 * Lets the camera service, through a Proxy for the caller's callback, ask for a Surface to draw
 * remote video into and report the video size and errors; the caller implements Stub. Proxy
 * methods fill a request and pass it to call, which sends it, rethrows a reported exception and
 * hands back the reply for the method to read and recycle.
 */
package com.xiaomi.smarthome.camera.panel.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

/**
 * The smart panel's side of a remote play: the Surface to draw into, the video size and errors.
 */
public interface ICameraPlayCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.smarthome.camera.panel.remote.ICameraPlayCallback";

    Surface getSurface() throws RemoteException;

    void setVideoSize(int width, int height) throws RemoteException;

    void onErrorInfo(int code, String info) throws RemoteException;

    abstract class Stub extends Binder implements ICameraPlayCallback {
        static final int TRANSACTION_getSurface = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setVideoSize = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onErrorInfo = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraPlayCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICameraPlayCallback ? (ICameraPlayCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token itself, so unknown codes reach Binder's default without a
            // check.
            switch (code) {
                case TRANSACTION_getSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    Surface surface = getSurface();
                    reply.writeNoException();
                    // A leading int says whether a Surface follows, so a null Surface can cross: 1
                    // and then the Surface, or 0 alone.
                    if (surface != null) {
                        reply.writeInt(1);
                        surface.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setVideoSize:
                    data.enforceInterface(DESCRIPTOR);
                    // Width is read before height, the order Proxy.setVideoSize writes them.
                    setVideoSize(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onErrorInfo:
                    data.enforceInterface(DESCRIPTOR);
                    onErrorInfo(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ICameraPlayCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Takes ownership of data and recycles it on every path. On success it returns the
             * reply, which the caller must recycle; on failure it recycles the reply itself before
             * rethrowing, so neither parcel stays out of the pool.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Surface getSurface() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                Parcel reply = call(TRANSACTION_getSurface, data);
                try {
                    // The flag comes first: for example, a reply of 1 followed by a Surface gives
                    // that Surface, and a reply of 0 gives null.
                    return reply.readInt() != 0 ? Surface.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setVideoSize(int width, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(width);
                data.writeInt(height);
                // The reply holds only the no-exception marker, so it is recycled at once.
                call(TRANSACTION_setVideoSize, data).recycle();
            }

            @Override
            public void onErrorInfo(int code, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(code);
                data.writeString(info);
                call(TRANSACTION_onErrorInfo, data).recycle();
            }
        }
    }
}

/*
 * Defines a Binder interface for the camera service in two halves that must agree on DESCRIPTOR,
 * the transaction codes and the order of every argument. Stub is what the serving side extends:
 * onTransact decodes each incoming code into a call on its own methods. Proxy is what the calling
 * side gets from asInterface: each method becomes one transact on the remote IBinder through the
 * shared call helper. Callbacks cross as binders and are wrapped again on the receiving side by
 * the callback interfaces' own asInterface.
 */
package com.xiaomi.smarthome.camera.panel.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The camera service the TV's smart panel binds: camera list, the float (PiP) window, remote play.
 */
public interface ICameraBinder extends IInterface {
    String DESCRIPTOR = "com.xiaomi.smarthome.camera.panel.remote.ICameraBinder";

    void getAllCamera(ICameraInfoCallback callback) throws RemoteException;

    void getCurrentFloatCamera(ICameraInfoCallback callback) throws RemoteException;

    void startFloatWindow(String did) throws RemoteException;

    void closeFloatWindow() throws RemoteException;

    boolean isExistCameraFloatWindow() throws RemoteException;

    void setFloatWindowState(boolean show, boolean move) throws RemoteException;

    void startPlay(String did, ICameraPlayCallback callback) throws RemoteException;

    void stopPlay(String did) throws RemoteException;

    int getApiLevel() throws RemoteException;

    abstract class Stub extends Binder implements ICameraBinder {
        /**
         * The codes run without a gap from FIRST_CALL_TRANSACTION, and onTransact's range check
         * depends on that, so a new method needs the next number and the check must widen to reach
         * it.
         */
        static final int TRANSACTION_getAllCamera = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCurrentFloatCamera = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startFloatWindow = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_closeFloatWindow = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isExistCameraFloatWindow = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setFloatWindowState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_startPlay = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_stopPlay = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getApiLevel = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the Stub itself is returned, so calls are plain
         * Java calls with no parcelling; otherwise it is wrapped in a Proxy. A null binder gives
         * null.
         */
        public static ICameraBinder asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICameraBinder ? (ICameraBinder) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside this interface's range, such as the framework's own transactions, go
            // to Binder's default handling before any interface token is checked.
            if (code < TRANSACTION_getAllCamera || code > TRANSACTION_getApiLevel) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, so a parcel
            // written for another interface is never decoded here.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getAllCamera:
                    getAllCamera(ICameraInfoCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_getCurrentFloatCamera:
                    getCurrentFloatCamera(ICameraInfoCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_startFloatWindow:
                    startFloatWindow(data.readString());
                    break;
                case TRANSACTION_closeFloatWindow:
                    closeFloatWindow();
                    break;
                // Only this case and getApiLevel return a value. Each writes the no-exception
                // marker before its int, because Proxy reads the exception first and the int after
                // it. The boolean crosses as 1 or 0.
                case TRANSACTION_isExistCameraFloatWindow: {
                    boolean exist = isExistCameraFloatWindow();
                    reply.writeNoException();
                    reply.writeInt(exist ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFloatWindowState:
                    // Reads show first, then move, the order Proxy.setFloatWindowState writes
                    // them.
                    setFloatWindowState(data.readInt() != 0, data.readInt() != 0);
                    break;
                case TRANSACTION_startPlay:
                    startPlay(data.readString(), ICameraPlayCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_stopPlay:
                    stopPlay(data.readString());
                    break;
                // Only TRANSACTION_getApiLevel can reach here: the range check lets codes
                // FIRST_CALL_TRANSACTION through +8, and the cases above take +0 through +7.
                default: {
                    int level = getApiLevel();
                    reply.writeNoException();
                    reply.writeInt(level);
                    return true;
                }
            }
            // Void methods reply with the no-exception marker alone; Proxy.call reads it and
            // returns 0.
            reply.writeNoException();
            return true;
        }

        static class Proxy implements ICameraBinder {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private interface Writer {
                void write(Parcel data);
            }

            /** One call; the reply's int, or 0 for a call without a result. */
            private int call(int code, Writer writer, boolean hasResult) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws. hasResult must match whether the
                // Stub writes an int after the marker.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    // Flags 0 make the call synchronous: it blocks until the serving side's
                    // onTransact has returned.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows here any exception the serving side wrote into the reply.
                    reply.readException();
                    return hasResult ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAllCamera(ICameraInfoCallback callback) throws RemoteException {
                // A null callback is sent as a null binder, which Stub.asInterface on the serving
                // side turns back into null.
                call(TRANSACTION_getAllCamera, d -> d.writeStrongBinder(callback == null ? null : callback.asBinder()), false);
            }

            @Override
            public void getCurrentFloatCamera(ICameraInfoCallback callback) throws RemoteException {
                call(TRANSACTION_getCurrentFloatCamera, d -> d.writeStrongBinder(callback == null ? null : callback.asBinder()), false);
            }

            @Override
            public void startFloatWindow(String did) throws RemoteException {
                call(TRANSACTION_startFloatWindow, d -> d.writeString(did), false);
            }

            @Override
            public void closeFloatWindow() throws RemoteException {
                call(TRANSACTION_closeFloatWindow, d -> { }, false);
            }

            @Override
            public boolean isExistCameraFloatWindow() throws RemoteException {
                // Any nonzero int reads as true; the Stub writes 1 for true and 0 for false.
                return call(TRANSACTION_isExistCameraFloatWindow, d -> { }, true) != 0;
            }

            @Override
            public void setFloatWindowState(boolean show, boolean move) throws RemoteException {
                call(TRANSACTION_setFloatWindowState, d -> {
                    d.writeInt(show ? 1 : 0);
                    d.writeInt(move ? 1 : 0);
                }, false);
            }

            @Override
            public void startPlay(String did, ICameraPlayCallback callback) throws RemoteException {
                call(TRANSACTION_startPlay, d -> {
                    d.writeString(did);
                    d.writeStrongBinder(callback == null ? null : callback.asBinder());
                }, false);
            }

            @Override
            public void stopPlay(String did) throws RemoteException {
                call(TRANSACTION_stopPlay, d -> d.writeString(did), false);
            }

            @Override
            public int getApiLevel() throws RemoteException {
                // The level is the int the Stub wrote after the no-exception marker.
                return call(TRANSACTION_getApiLevel, d -> { }, true);
            }
        }
    }
}

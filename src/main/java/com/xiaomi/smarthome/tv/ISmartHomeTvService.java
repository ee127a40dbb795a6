/*
 * Defines a binder interface of six calls together with its Stub and Proxy, which turn each call
 * into a numbered transaction on a Parcel. A client gets an ISmartHomeTvService from asInterface.
 * The Proxy writes the interface token and the arguments, sends them, then reads an exception
 * marker and any result from the reply. On the serving side, the Stub checks the token, reads the
 * arguments in the same order, calls the matching abstract method and writes the reply. Two calls
 * return a value directly; the others return nothing in the reply.
 */
package com.xiaomi.smarthome.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The control-center interface that other TV apps bind through SmartHomeTvService, written as AIDL
 * would generate it.
 */
public interface ISmartHomeTvService extends IInterface {
    int getSupportApiLevel() throws RemoteException;

    /**
     * The reply carries no data, so any scene list has to reach the caller through the callback.
     */
    void getSceneList(ISmartHomeTvCallback callback) throws RemoteException;

    void excuteScene(long sceneId, int type, ISmartHomeTvCallback callback) throws RemoteException;

    void closeDoorbellWindow() throws RemoteException;

    boolean isDoorbellWindowShowing() throws RemoteException;

    void getSupportDoorbellPdids(ISmartHomeTvCallback callback) throws RemoteException;

    public abstract class Stub extends Binder implements ISmartHomeTvService {
        /**
         * The Proxy writes this token first into every outgoing Parcel and the Stub checks it, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.xiaomi.smarthome.tv.ISmartHomeTvService";
        /**
         * The codes run from 1 to 6 without gaps; onTransact's range check and its default branch
         * both depend on that.
         */
        static final int TRANSACTION_getSupportApiLevel = 1;
        static final int TRANSACTION_getSceneList = 2;
        static final int TRANSACTION_excuteScene = 3;
        static final int TRANSACTION_closeDoorbellWindow = 4;
        static final int TRANSACTION_isDoorbellWindowShowing = 5;
        static final int TRANSACTION_getSupportDoorbellPdids = 6;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand this object straight back
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartHomeTvService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means caller and service share a process, so calls skip
            // Parcels; otherwise a Proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmartHomeTvService) {
                return (ISmartHomeTvService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 6 go to Binder's own handling, so only the six known codes reach
            // enforceInterface.
            if (code < TRANSACTION_getSupportApiLevel || code > TRANSACTION_getSupportDoorbellPdids) {
                return super.onTransact(code, data, reply, flags);
            }
            // This throws if the caller wrote a different token, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getSupportApiLevel:
                    int level = getSupportApiLevel();
                    reply.writeNoException();
                    reply.writeInt(level);
                    return true;
                case TRANSACTION_getSceneList:
                    getSceneList(ISmartHomeTvCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_excuteScene:
                    long sceneId = data.readLong();
                    int type = data.readInt();
                    excuteScene(sceneId, type, ISmartHomeTvCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_closeDoorbellWindow:
                    closeDoorbellWindow();
                    break;
                case TRANSACTION_isDoorbellWindowShowing:
                    boolean showing = isDoorbellWindowShowing();
                    reply.writeNoException();
                    // Booleans travel as an int of 1 or 0; the Proxy reads any non-zero value as
                    // true.
                    reply.writeInt(showing ? 1 : 0);
                    return true;
                // Only code 6 can arrive here, because the range check has already sent every
                // other unknown code away.
                default:
                    getSupportDoorbellPdids(ISmartHomeTvCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            // Void calls still write the no-exception marker, because the Proxy's readException
            // expects it.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISmartHomeTvService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one synchronous transaction. The data Parcel is always recycled here. On
             * success the caller owns the returned reply and must recycle it; on failure the reply
             * is recycled before the exception is rethrown.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private Parcel withCallback(ISmartHomeTvCallback callback) {
                Parcel data = start();
                // A null callback is sent as a null binder, and the Stub's asInterface then yields
                // null for it.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return data;
            }

            @Override
            public int getSupportApiLevel() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSupportApiLevel, start());
                int level = reply.readInt();
                reply.recycle();
                return level;
            }

            @Override
            public void getSceneList(ISmartHomeTvCallback callback) throws RemoteException {
                call(TRANSACTION_getSceneList, withCallback(callback)).recycle();
            }

            @Override
            public void excuteScene(long sceneId, int type, ISmartHomeTvCallback callback) throws RemoteException {
                // The arguments must be written in the order the Stub reads them: sceneId, then
                // type, then the callback binder.
                Parcel data = start();
                data.writeLong(sceneId);
                data.writeInt(type);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_excuteScene, data).recycle();
            }

            @Override
            public void closeDoorbellWindow() throws RemoteException {
                call(TRANSACTION_closeDoorbellWindow, start()).recycle();
            }

            @Override
            public boolean isDoorbellWindowShowing() throws RemoteException {
                Parcel reply = call(TRANSACTION_isDoorbellWindowShowing, start());
                boolean showing = reply.readInt() != 0;
                reply.recycle();
                return showing;
            }

            @Override
            public void getSupportDoorbellPdids(ISmartHomeTvCallback callback) throws RemoteException {
                call(TRANSACTION_getSupportDoorbellPdids, withCallback(callback)).recycle();
            }
        }
    }
}

// Stand-in for the device SDK's AIDL completion callback that a caller hands to its connection screens.
package com.lanvirel.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICompletionHandler extends IInterface {

    void onSucceed() throws RemoteException;

    void onFailed(int errorCode, String description) throws RemoteException;

    abstract class Stub extends Binder implements ICompletionHandler {
        private static final String DESCRIPTOR = "com.lanvirel.api.ICompletionHandler";
        static final int TRANSACTION_onSucceed = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICompletionHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICompletionHandler ? (ICompletionHandler) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onSucceed || code == TRANSACTION_onFailed) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_onSucceed) {
                    onSucceed();
                } else {
                    onFailed(data.readInt(), data.readString());
                }
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICompletionHandler {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSucceed() throws RemoteException {
                call(TRANSACTION_onSucceed, 0, null, false);
            }

            @Override
            public void onFailed(int errorCode, String description) throws RemoteException {
                call(TRANSACTION_onFailed, errorCode, description, true);
            }

            private void call(int code, int errorCode, String description, boolean withArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withArgs) {
                        data.writeInt(errorCode);
                        data.writeString(description);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

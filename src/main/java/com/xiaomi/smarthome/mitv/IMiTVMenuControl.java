/*
 * Binder interface that lets another process ask whether a camera float window is showing and ask
 * for it to close, with each call answered by a boolean. The serving side extends Stub. Its
 * onTransact checks the interface token, runs the implementation and writes a no-exception marker
 * and then 1 or 0. asInterface gives callers either the local Stub or a Proxy. The Proxy writes
 * the token, sends the matching code and reads the marker and the int in the same order. Both
 * sides must agree on the codes: 1 asks whether the window is showing and 2 closes it.
 */
package com.xiaomi.smarthome.mitv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiTVMenuControl extends IInterface {
    boolean closeCameraFloatWindow() throws RemoteException;

    boolean isCameraFloatWindowShowing() throws RemoteException;

    public abstract class Stub extends Binder implements IMiTVMenuControl {
        private static final String DESCRIPTOR = "com.xiaomi.smarthome.mitv.IMiTVMenuControl";
        /**
         * These codes must match the case labels in onTransact and the codes the Proxy passes to
         * transact, or calls reach the wrong method.
         */
        static final int TRANSACTION_closeCameraFloatWindow = 2;
        static final int TRANSACTION_isCameraFloatWindowShowing = 1;

        public static IMiTVMenuControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the same process this finds the Stub registered by attachInterface, so calls
            // skip marshalling; otherwise a Proxy wraps the remote binder.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IMiTVMenuControl)) {
                return new Proxy(binder);
            }
            return (IMiTVMenuControl) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can return it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result = 0;
            boolean isCameraFloatWindowShowing;
            switch (code) {
                case 1:
                    // Throws a SecurityException when the caller's token is not this interface's
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    isCameraFloatWindowShowing = isCameraFloatWindowShowing();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    if (isCameraFloatWindowShowing) {
                        result = 1;
                    }
                    reply.writeInt(result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    isCameraFloatWindowShowing = closeCameraFloatWindow();
                    reply.writeNoException();
                    if (isCameraFloatWindowShowing) {
                        result = 1;
                    }
                    reply.writeInt(result);
                    return true;
                // INTERFACE_TRANSACTION
                case 1598968902:
                    // Answers the framework's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMiTVMenuControl {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isCameraFloatWindowShowing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call that waits for the reply parcel.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean closeCameraFloatWindow() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

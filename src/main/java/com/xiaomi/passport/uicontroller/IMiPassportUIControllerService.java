/*
 * Declares the five remote calls of the sign-in controller service and the Binder plumbing that
 * carries them between processes. A caller turns the service's IBinder into this interface with
 * Stub.asInterface, and gets the Stub itself in the same process or a Proxy otherwise. The Proxy
 * writes the interface token and argument into a Parcel and transacts with a code; the Stub's
 * onTransact reads the same layout back, calls its implementation and writes the result. Both
 * sides depend on the same codes, token and nullable-parcelable layout, so a change on one side
 * must be mirrored on the other.
 */
package com.xiaomi.passport.uicontroller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;

/**
 * Binder interface of MiPassportUIControllerService: sign-in requests and the saving of an account,
 * for this app and for other apps that bind the service.
 */
public interface IMiPassportUIControllerService extends IInterface {
    MiLoginResult loginWithPassword(PasswordLoginParams params) throws RemoteException;

    MiLoginResult loginWithNotification(NotificationLoginEndParams params) throws RemoteException;

    MiLoginResult loginWithStep2(Step2LoginParams params) throws RemoteException;

    void saveAccountInfo(AccountInfo accountInfo) throws RemoteException;

    NotificationAuthResult authenticateByUrl(String url) throws RemoteException;

    abstract class Stub extends Binder implements IMiPassportUIControllerService {
        /**
         * Every proxy call writes this token and onTransact checks it; the two must match exactly.
         */
        private static final String DESCRIPTOR = "com.xiaomi.passport.uicontroller.IMiPassportUIControllerService";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, and onTransact treats the range
         * from the first to the last as this interface's own; a code outside that range goes to
         * Binder's default handling.
         */
        static final int TRANSACTION_loginWithPassword = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_loginWithNotification = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_loginWithStep2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_saveAccountInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_authenticateByUrl = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiPassportUIControllerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the service object is returned, and calls run directly with no
            // parceling; across processes a Proxy wraps the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMiPassportUIControllerService) {
                return (IMiPassportUIControllerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static <T> T read(Parcel in, Parcelable.Creator<T> creator) {
            // A nullable parcelable is a flag int, 0 for null or nonzero for present, followed by
            // the object's own fields when present; write produces the flag 1.
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        private static void write(Parcel out, Parcelable value) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                out.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the range go to Binder, which handles system transactions such as
            // interface queries and returns false for unknown codes.
            if (code < TRANSACTION_loginWithPassword || code > TRANSACTION_authenticateByUrl) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the caller's token does not match DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            Parcelable result = null;
            switch (code) {
                case TRANSACTION_loginWithPassword:
                    result = loginWithPassword(read(data, PasswordLoginParams.CREATOR));
                    break;
                case TRANSACTION_loginWithNotification:
                    result = loginWithNotification(read(data, NotificationLoginEndParams.CREATOR));
                    break;
                case TRANSACTION_loginWithStep2:
                    result = loginWithStep2(read(data, Step2LoginParams.CREATOR));
                    break;
                case TRANSACTION_saveAccountInfo:
                    // Nothing follows the no-exception marker, which matches the proxy passing no
                    // creator for this call.
                    saveAccountInfo(read(data, AccountInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    // Because of the range check, only authenticateByUrl reaches here; its
                    // argument is a plain string, not a flagged parcelable.
                    result = authenticateByUrl(data.readString());
            }
            reply.writeNoException();
            // A null result is written as flag 0, and the proxy reads it back as null.
            write(reply, result);
            return true;
        }

        private static class Proxy implements IMiPassportUIControllerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The argument layout depends on the code: authenticateByUrl sends url as a string and
             * every other call sends arg as a flagged parcelable, mirroring onTransact.
             */
            private <T> T call(int code, Parcelable arg, String url, Parcelable.Creator<T> creator)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_authenticateByUrl) {
                        data.writeString(url);
                    } else {
                        write(data, arg);
                    }
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply in place of the
                    // no-exception marker, before any result is read.
                    reply.readException();
                    // With no creator, as for saveAccountInfo, nothing after the marker is read.
                    return creator == null ? null : read(reply, creator);
                } finally {
                    // Both parcels go back to the pool whether the call returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public MiLoginResult loginWithPassword(PasswordLoginParams params) throws RemoteException {
                return call(TRANSACTION_loginWithPassword, params, null, MiLoginResult.CREATOR);
            }

            @Override
            public MiLoginResult loginWithNotification(NotificationLoginEndParams params) throws RemoteException {
                return call(TRANSACTION_loginWithNotification, params, null, MiLoginResult.CREATOR);
            }

            @Override
            public MiLoginResult loginWithStep2(Step2LoginParams params) throws RemoteException {
                return call(TRANSACTION_loginWithStep2, params, null, MiLoginResult.CREATOR);
            }

            @Override
            public void saveAccountInfo(AccountInfo accountInfo) throws RemoteException {
                call(TRANSACTION_saveAccountInfo, accountInfo, null, null);
            }

            @Override
            public NotificationAuthResult authenticateByUrl(String url) throws RemoteException {
                return call(TRANSACTION_authenticateByUrl, null, url, NotificationAuthResult.CREATOR);
            }
        }
    }
}

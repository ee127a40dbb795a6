/*
 * Wraps each background request in a FutureTask whose completion is posted to the main thread,
 * where the matching UI callback receives the finished future. The callback reads the outcome from
 * the future: since the task is done, get returns at once or throws ExecutionException. For the
 * two login futures, that exception can be turned back into the request's own typed exception with
 * interpretExecutionException or handleException. Cancelled futures never reach their callback,
 * and a null callback makes completion silent.
 */
package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidStep2codeException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The futures MiPassportUIController hands back. Each runs its request on a background thread and then
 * calls its UI callback on the main thread, unless it was cancelled.
 */
public class MiPassportLoginFuture {

    /**
     * Base of the four futures; each subclass decides in onDone which callback to call.
     */
    abstract static class UIFuture<V> extends FutureTask<V> {
        UIFuture(Callable<V> callable) {
            super(callable);
        }

        abstract void onDone();

        @Override
        protected void done() {
            // FutureTask calls done on the thread that completed or cancelled the task, after a
            // normal result or a failure alike, so the callback is handed to the main looper; a
            // cancelled task skips it entirely.
            if (!isCancelled()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDone();
                    }
                });
            }
        }

        /** The request's own exception, for the caller's catch list. */
        Throwable cause(ExecutionException e) {
            // An ExecutionException from get normally wraps the request's exception; with no
            // cause, the exception itself is returned, and the methods below then turn it into a
            // RemoteException.
            return e.getCause() != null ? e.getCause() : e;
        }
    }

    public static class Step2LoginFuture extends UIFuture<AccountInfo> {
        private final Step2LoginUICallback callback;

        Step2LoginFuture(Callable<AccountInfo> callable, Step2LoginUICallback callback) {
            super(callable);
            this.callback = callback;
        }

        @Override
        void onDone() {
            if (callback != null) {
                callback.onFinished(this);
            }
        }

        public void interpretExecutionException(ExecutionException e) throws IOException, InvalidUserNameException,
                InvalidResponseException, AccessDeniedException, InvalidCredentialException, IllegalDeviceException,
                InvalidStep2codeException, RemoteException {
            // Rethrows the cause as the first listed type it is an instance of. Example: a request
            // that fails with InvalidStep2codeException makes get throw ExecutionException, and
            // this method rethrows the InvalidStep2codeException.
            Throwable c = cause(e);
            if (c instanceof IOException) throw (IOException) c;
            if (c instanceof InvalidUserNameException) throw (InvalidUserNameException) c;
            if (c instanceof InvalidResponseException) throw (InvalidResponseException) c;
            if (c instanceof AccessDeniedException) throw (AccessDeniedException) c;
            if (c instanceof InvalidCredentialException) throw (InvalidCredentialException) c;
            if (c instanceof IllegalDeviceException) throw (IllegalDeviceException) c;
            if (c instanceof InvalidStep2codeException) throw (InvalidStep2codeException) c;
            // Any other cause, such as a runtime exception, becomes a RemoteException whose
            // message is the cause's string form, so callers only need to catch the declared
            // types.
            throw c instanceof RemoteException ? (RemoteException) c : new RemoteException(String.valueOf(c));
        }
    }

    public static class NotificationLoginFuture extends UIFuture<AccountInfo> {
        private final NotificationLoginUICallback callback;

        NotificationLoginFuture(Callable<AccountInfo> callable, NotificationLoginUICallback callback) {
            super(callable);
            this.callback = callback;
        }

        @Override
        void onDone() {
            if (callback != null) {
                callback.onFinished(this);
            }
        }

        public void handleException(ExecutionException e) throws IOException, InvalidUserNameException,
                InvalidResponseException, AccessDeniedException, InvalidCredentialException, NeedNotificationException,
                IllegalDeviceException, RemoteException {
            // Same mapping as for step-2 login, except that NeedNotificationException is rethrown
            // as itself here and InvalidStep2codeException is not among the listed types.
            Throwable c = cause(e);
            if (c instanceof IOException) throw (IOException) c;
            if (c instanceof InvalidUserNameException) throw (InvalidUserNameException) c;
            if (c instanceof InvalidResponseException) throw (InvalidResponseException) c;
            if (c instanceof AccessDeniedException) throw (AccessDeniedException) c;
            if (c instanceof InvalidCredentialException) throw (InvalidCredentialException) c;
            if (c instanceof NeedNotificationException) throw (NeedNotificationException) c;
            if (c instanceof IllegalDeviceException) throw (IllegalDeviceException) c;
            throw c instanceof RemoteException ? (RemoteException) c : new RemoteException(String.valueOf(c));
        }
    }

    /**
     * Completes with no value; its callback learns only whether get returns or throws, and it must
     * unwrap any cause itself.
     */
    public static class AddOrUpdateAccountFuture extends UIFuture<Void> {
        private final AddOrUpdateUICallback callback;

        AddOrUpdateAccountFuture(Callable<Void> callable, AddOrUpdateUICallback callback) {
            super(callable);
            this.callback = callback;
        }

        @Override
        void onDone() {
            if (callback != null) {
                callback.onFinished(this);
            }
        }
    }

    public static class NotificationAuthFuture extends UIFuture<NotificationAuthResult> {
        private final NotificationAuthUICallback callback;

        NotificationAuthFuture(Callable<NotificationAuthResult> callable, NotificationAuthUICallback callback) {
            super(callable);
            this.callback = callback;
        }

        @Override
        void onDone() {
            if (callback != null) {
                callback.onFinished(this);
            }
        }
    }

    /**
     * Each callback has a single method, which runs on the main thread and receives the completed
     * future.
     */
    public abstract static class Step2LoginUICallback {
        protected abstract void onFinished(Step2LoginFuture future);
    }

    public abstract static class NotificationLoginUICallback {
        protected abstract void onFinished(NotificationLoginFuture future);
    }

    public abstract static class AddOrUpdateUICallback {
        protected abstract void onFinished(AddOrUpdateAccountFuture future);
    }

    public abstract static class NotificationAuthUICallback {
        protected abstract void onFinished(NotificationAuthFuture future);
    }
}

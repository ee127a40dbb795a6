/*
 * Runs each passport request as a background task that binds the controller service, waits for its
 * binder, makes one remote call and unbinds again. Each public method wraps a ServiceCall with
 * bound(), which turns it into a Callable. A typed future takes that Callable and the UI callback,
 * and start() queues the future on the shared passport executor before returning it. Login results
 * pass through accountOf, which turns a non-zero result code into an exception that leaves the
 * Callable. The only shared state is the process-wide instance and its application Context.
 */
package com.xiaomi.passport.uicontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidStep2codeException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.MiPassportUIControllerService;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The passport screens' way to MiPassportUIControllerService: each request binds the service, makes one
 * call over IMiPassportUIControllerService off the main thread and answers through a future whose UI
 * callback runs on the main thread.
 */
public class MiPassportUIController {
    /**
     * Volatile so that, with the double-checked lock below, a thread that reads a non-null
     * instance also sees its fully built fields.
     */
    private static volatile MiPassportUIController instance;
    private final Context context;

    private MiPassportUIController(Context context) {
        // Keeps only the application context, so the singleton holds no Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The Context of the first call builds the instance; later calls return that instance and
     * ignore their argument.
     */
    public static MiPassportUIController getInstance(Context context) {
        if (instance == null) {
            synchronized (MiPassportUIController.class) {
                if (instance == null) {
                    instance = new MiPassportUIController(context);
                }
            }
        }
        return instance;
    }

    /**
     * One remote call on a connected service; anything it throws leaves the Callable unchanged.
     */
    private interface ServiceCall<V> {
        V call(IMiPassportUIControllerService service) throws Exception;
    }

    /**
     * Each run of the Callable binds anew, blocks its thread until onServiceConnected or 30
     * seconds pass, makes the call, and then unbinds. It must run off the main thread, because
     * connection callbacks are delivered on the main thread, so waiting there would always run out
     * the full 30 seconds.
     */
    private <V> Callable<V> bound(final ServiceCall<V> call) {
        return new Callable<V>() {
            @Override
            public V call() throws Exception {
                // A one-element array lets the anonymous connection hand the binder back, since
                // captured locals must be final.
                final IBinder[] binder = new IBinder[1];
                // The latch opens once, on connect; countDown before await returns makes the
                // binder[0] write visible to this thread.
                final CountDownLatch connected = new CountDownLatch(1);
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        binder[0] = service;
                        connected.countDown();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                Intent intent = new Intent(context, MiPassportUIControllerService.class);
                // A refused bind fails the request at once with RemoteException; it is thrown
                // before the try, so no unbind follows.
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    throw new RemoteException("cannot bind the login service");
                }
                try {
                    // A 30-second timeout or a null binder fails as RemoteException; an interrupt
                    // while waiting leaves as InterruptedException.
                    if (!connected.await(30, TimeUnit.SECONDS) || binder[0] == null) {
                        throw new RemoteException("login service not connected");
                    }
                    // asInterface wraps the raw binder in the interface proxy the ServiceCall
                    // uses.
                    return call.call(IMiPassportUIControllerService.Stub.asInterface(binder[0]));
                } finally {
                    // In finally, so the connection is released whether the call returned or
                    // threw.
                    context.unbindService(connection);
                }
            }
        };
    }

    /** The account of a successful result, else the exception its result code stands for. */
    private static AccountInfo accountOf(MiLoginResult r) throws Exception {
        // Only code 0 yields an account. For example, code 2 throws NeedVerificationException
        // carrying the step-2 data and token, and 5 and 10 both give an IOException such as
        // "network error 10". Any code outside 0 to 11 becomes a RemoteException naming it.
        switch (r.resultCode) {
            case 0:
                return r.accountInfo;
            case 1:
                throw new NeedCaptchaException(r.captchaUrl);
            case 2:
                throw new NeedVerificationException(r.step2Data, r.step2Token);
            case 3:
                throw new NeedNotificationException(r.notificationUrl);
            case 4:
                throw new InvalidCredentialException(r.credentialInfo, r.captchaUrl);
            case 5:
            case 10:
                throw new IOException("network error " + r.resultCode);
            case 6:
                throw new InvalidResponseException("invalid response");
            case 7:
                throw new AccessDeniedException("access denied");
            case 8:
                throw new InvalidUserNameException("invalid user name");
            case 9:
                throw new IllegalDeviceException("illegal device id");
            case 11:
                throw new InvalidStep2codeException("wrong step-2 code");
            default:
                throw new RemoteException("login result " + r.resultCode);
        }
    }

    /**
     * Queues the future and returns the same object, so the caller keeps a handle to a task that
     * is already started.
     */
    private static <F extends Runnable> F start(F future) {
        XiaomiPassportExecutor.getExecutor().execute(future);
        return future;
    }

    /**
     * Resolves to the account on result code 0, or fails with the exception accountOf picks.
     */
    public MiPassportLoginFuture.Step2LoginFuture loginByStep2(final Step2LoginParams params,
            MiPassportLoginFuture.Step2LoginUICallback callback) {
        return start(new MiPassportLoginFuture.Step2LoginFuture(bound(new ServiceCall<AccountInfo>() {
            @Override
            public AccountInfo call(IMiPassportUIControllerService service) throws Exception {
                return accountOf(service.loginWithStep2(params));
            }
        }), callback));
    }

    public MiPassportLoginFuture.NotificationLoginFuture startLogin(final NotificationLoginEndParams params,
            MiPassportLoginFuture.NotificationLoginUICallback callback) {
        return start(new MiPassportLoginFuture.NotificationLoginFuture(bound(new ServiceCall<AccountInfo>() {
            @Override
            public AccountInfo call(IMiPassportUIControllerService service) throws Exception {
                return accountOf(service.loginWithNotification(params));
            }
        }), callback));
    }

    /**
     * A Void task: success means saveAccountInfo returned without throwing, and the value is null.
     */
    public MiPassportLoginFuture.AddOrUpdateAccountFuture addOrUpdateAccount(final AccountInfo accountInfo,
            MiPassportLoginFuture.AddOrUpdateUICallback callback) {
        return start(new MiPassportLoginFuture.AddOrUpdateAccountFuture(bound(new ServiceCall<Void>() {
            @Override
            public Void call(IMiPassportUIControllerService service) throws Exception {
                service.saveAccountInfo(accountInfo);
                return null;
            }
        }), callback));
    }

    /**
     * The service's auth result is passed on as is, with no result-code check.
     */
    public MiPassportLoginFuture.NotificationAuthFuture startNotificationAuth(final String url,
            MiPassportLoginFuture.NotificationAuthUICallback callback) {
        return start(new MiPassportLoginFuture.NotificationAuthFuture(bound(new ServiceCall<NotificationAuthResult>() {
            @Override
            public NotificationAuthResult call(IMiPassportUIControllerService service) throws Exception {
                return service.authenticateByUrl(url);
            }
        }), callback));
    }
}

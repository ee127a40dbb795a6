/*
 * Tests the login service as a separate app would bind it, the notification page that yields an
 * STS URL, and the account manager's switch to the system authenticator. bind wraps the service's
 * binder in a second Binder that only forwards transact. It registers that wrapper with the shadow
 * application and binds to it. So the interface the tests get is a proxy that writes every
 * argument and result to Parcels. ShadowBinder's calling UID then decides who the service sees as
 * the caller.
 */
package com.xiaomi.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.passport.LocalFeatures.GetStsUrlNotificationActivity;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.uicontroller.IMiPassportUIControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PassportServiceTest {
    /** Binds the login service as another app would: every call goes through Parcels. */
    static IMiPassportUIControllerService bind() {
        Application app = RuntimeEnvironment.getApplication();
        final IBinder service = Robolectric.buildService(MiPassportUIControllerService.class).create().get().onBind(null);
        // onBind returns the service's own binder, and asInterface on it would hand back the local
        // object. Forwarding through a plain Binder hides that local interface, so
        // Stub.asInterface below builds a proxy that marshals each call.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ComponentName name = new ComponentName(app, MiPassportUIControllerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, remote);
        // The anonymous connection writes into an array because it cannot assign a local variable.
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setComponent(name), new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder b) {
                bound[0] = b;
            }

            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The bind answer is posted to the main looper; idling it runs onServiceConnected before
        // bound[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return IMiPassportUIControllerService.Stub.asInterface(bound[0]);
    }

    @Test
    public void stsNotificationPageEndsWithTheStsUrlOfThePassTokenLogin() throws Exception {
        PassportTestSupport.newProcess();
        String page;
        // This login must raise NeedNotificationException, whose URL is the page to open. Reaching
        // the next line means no notification was asked for.
        try {
            XMPassport.loginByPassword("10003", "notepass77", null, null, "xiaomiio");
            throw new AssertionError("no notification asked");
        } catch (NeedNotificationException e) {
            page = e.getNotificationUrl();
        }
        Activity sts = Robolectric.buildActivity(GetStsUrlNotificationActivity.class,
                GetStsUrlNotificationActivity.createIntent(RuntimeEnvironment.getApplication(), page, "xiaomiio")).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) sts.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, XMPassport.confirmNotification(page));
        PassportTestSupport.waitFor(sts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sts).getResultCode());
        // The result extra must be an STS URL on the base URL for the same service id the login
        // used.
        assertTrue(shadowOf(sts).getResultIntent().getStringExtra("sts_url").startsWith(XMPassport.URLs.BASE_URL + "/sts?sid=xiaomiio"));
    }

    @Test
    public void theSystemAuthenticatorIsUsedWhenTheTvHasOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a system authenticator for the account type and one account of it before any
        // manager is made.
        shadowOf(android.accounts.AccountManager.get(app)).addAuthenticator("com.xiaomi");
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(new Account("20001", "com.xiaomi"));
        // the app's start may already have made the manager, and stored LOCAL, before the TV had its authenticator
        PassportTestSupport.newProcess();
        MiAccountManager am = MiAccountManager.getInstance(app);
        // After switchToSystem the manager reads the account that was added to the system
        // AccountManager above.
        am.switchToSystem();
        assertEquals("20001", am.getXiaomiAccount().name);
    }

    @Test
    public void anotherAppMayNotSaveAnAccount() throws Exception {
        PassportTestSupport.newProcess();
        IMiPassportUIControllerService service = bind();
        AccountInfo info = service.loginWithPassword(new PasswordLoginParams("10001", "tvpass123", null, null, "xiaomiio")).accountInfo;
        // Makes the next call look as if it comes from another app, with a UID one above this
        // app's. reset in finally restores the calling UID for later tests.
        ShadowBinder.setCallingUid(RuntimeEnvironment.getApplication().getApplicationInfo().uid + 1);
        try {
            service.saveAccountInfo(info);
            fail("saved for another app");
        } catch (SecurityException expected) {
        } finally {
            ShadowBinder.reset();
        }
        // The refused save must leave no account behind.
        assertNull(MiAccountManager.getInstance(RuntimeEnvironment.getApplication()).getXiaomiAccount());
    }

    @Test
    public void boundServiceSignsInSavesTheAccountAndTheLocalManagerBuysTokens() throws Exception {
        PassportTestSupport.newProcess();
        IMiPassportUIControllerService service = bind();
        MiLoginResult wrong = service.loginWithPassword(new PasswordLoginParams("10001", "nope", null, null, "xiaomiio"));
        // A wrong password comes back as result code 4 in the returned result rather than as an
        // exception.
        assertEquals(4, wrong.resultCode);

        // Logging in by phone number resolves to the same user id as the numeric account name.
        MiLoginResult ok = service.loginWithPassword(new PasswordLoginParams("13800000001", "tvpass123", null, null, "xiaomiio"));
        assertEquals(0, ok.resultCode);
        AccountInfo info = ok.accountInfo;
        assertEquals("10001", info.getUserId());
        service.saveAccountInfo(info);

        MiAccountManager am = MiAccountManager.getInstance(RuntimeEnvironment.getApplication());
        Account account = am.getXiaomiAccount();
        assertEquals("10001", account.name);
        // Asks the local manager for a token for the service id. The string must parse as an
        // extended token whose security part equals the one from login.
        String token = am.getAuthToken(account, "xiaomiio", null, null, null, null).getResult(5, TimeUnit.SECONDS)
                .getString(android.accounts.AccountManager.KEY_AUTHTOKEN);
        ExtendedAuthToken parsed = ExtendedAuthToken.parse(token);
        assertNotNull(parsed);
        assertEquals(info.getSecurity(), parsed.security);
        assertTrue(parsed.authToken.length() > 0);
    }
}

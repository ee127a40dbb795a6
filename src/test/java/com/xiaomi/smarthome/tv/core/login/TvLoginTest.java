/*
 * Exercises the sign-in flows with XiaomiAccountService as the AccountManager shadow and Chinese
 * resources. setUp resets the account manager and UI controller singletons by reflection, binds
 * the app's own services and initialises CoreApi and SmartHomeClient with a HostApi that does
 * nothing. It also starts a local HTTP server that answers every path with an empty 200 and puts
 * its address in the cloud.url property. The tests cover password login from the TV login screen
 * followed by logout, token refresh for a given sid, no token while that server is down, and QR
 * login confirmed by a second party. waitFor alternates main looper idling with sleeps so work on
 * other threads can post back.
 */
package com.xiaomi.smarthome.tv.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.QRLoginUrlInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.ui.LoginActivity;
import com.xiaomi.passport.uicontroller.MiPassportUIController;
import com.xiaomi.smarthome.api.IAccountClientApi;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.HostApi;
import com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult;
import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.core.login.callback.BaseLogoutCallback;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.tv.AppStart;
import com.xiaomi.smarthome.tv.XiaomiAccountService;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.ui.MainActivity;
import com.xiaomi.smarthome.tv.ui.ThirdLoginActivity;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** The TV's sign-in: system-account login from the login screen's button, logout, token refresh through the HostApi, QR login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XiaomiAccountService.class, qualifiers = "zh-rCN")
public class TvLoginTest {
    /**
     * Local HTTP server serving as the cloud's clock. One test stops it early, and tearDown stops
     * it again.
     */
    private HttpServer cloud;
    /**
     * Holds the previous cloud.url value returned by setProperty so tearDown can restore it; if
     * there was none, the test's value is left in place.
     */
    private String cloudUrl;
    private IAccountClientApi accounts;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{MiAccountManager.class, com.xiaomi.accounts.AccountManager.class,
                MiPassportUIController.class}) {
            // Each of these classes keeps a static instance field. Nulling it forces a fresh
            // instance on this test's application instead of one built on an earlier test's.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppStart.bindOwnServices(RuntimeEnvironment.getApplication());
        // As App.onCreate does.
        CoreApi.init(RuntimeEnvironment.getApplication());
        // The HostApi ignores unauthorised events, and its refreshServiceToken never calls its
        // callback.
        SmartHomeClient.initialize(RuntimeEnvironment.getApplication(), new SmartHomeClient.ClientConfig(), new HostApi() {
            public void onUnAuthorized() {
            }

            public void refreshServiceToken(String sid, String userId, boolean force, String passToken,
                    AsyncCallback<RefreshServiceTokenResult, Error> cb) {
            }
        });
        accounts = SmartHomeClient.getAccountClient();
        // The cloud's clock: the server-time gate of every login asks it for its Date.
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            // Status 200 with length -1 sends no body; the response itself, with the Date header
            // the server adds, is what the login reads.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        cloud.start();
        // Port 0 above let the system pick a free port, which is read back into the URL here.
        cloudUrl = System.setProperty("cloud.url", "http://127.0.0.1:" + cloud.getAddress().getPort());
    }

    @After
    public void tearDown() {
        cloud.stop(0);
        if (cloudUrl != null) {
            System.setProperty("cloud.url", cloudUrl);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds with a 20 ms sleep each. A condition still false at the end is not
        // reported here; the assertions after the call fail instead. The last idle runs whatever
        // was posted after the final check.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(LoginActivity login, String password) throws InterruptedException {
        TextView field = login.findViewById(R.id.et_account_password);
        field.setText(password);
        // The error is cleared first so the wait below can tell a new refusal from a previous one.
        field.setError(null);
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: the login screen finishing on success, or an error on the
        // password field on refusal.
        waitFor(() -> login.isFinishing() || field.getError() != null);
    }

    @Test
    public void loginRefusesAWrongPasswordStoresTheAccountWithItsXiaomiioTokenAndLogoutClearsIt() throws Exception {
        com.xiaomi.smarthome.tv.ui.LoginActivity tv = Robolectric.buildActivity(com.xiaomi.smarthome.tv.ui.LoginActivity.class).setup().get();
        // The TV screen's login button starts the passport LoginActivity. Robolectric does not
        // launch started activities, so that activity is built below from the recorded intent.
        tv.findViewById(com.xiaomi.smarthome.tv.R.id.login).performClick();
        waitFor(() -> shadowOf(tv).peekNextStartedActivity() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(tv).getNextStartedActivity()).setup().get();
        ((CheckBox) login.findViewById(R.id.license)).setChecked(true);
        ((TextView) login.findViewById(R.id.et_account_name)).setText("10001");

        // A wrong password must leave the screen open, show the bad-authentication error and keep
        // the client signed out.
        signIn(login, "wrong-pass1");
        assertEquals(login.getString(R.string.passport_bad_authentication),
                ((TextView) login.findViewById(R.id.et_account_password)).getError().toString());
        assertFalse(login.isFinishing());
        assertFalse(accounts.isLoggedIn());

        // Same screen, same account name, now with the right password.
        signIn(login, "tvpass123");
        Intent[] home = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without a component
        // are skipped until the home intent turns up.
        waitFor(() -> (home[0] = shadowOf(tv).getNextStartedActivity()) != null && home[0].getComponent() != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(tv.isFinishing()); // Back from the home leaves the app
        assertEquals("10001", accounts.getMiId());
        assertNotNull(accounts.getMiServiceToken("xiaomiio").serviceToken);
        // The exact ssecurity string expected for account 10001; the miotstore refresh test
        // expects the same value.
        assertEquals("c3NlYy0xMDAwMS1xd2U=", accounts.getMiServiceToken("xiaomiio").ssecurity);
        assertTrue(AccountHelper.isLogin());

        boolean[] out = new boolean[1];
        // The assertion right after this call expects onLogoutSuccess to have run before
        // startLogout returns, with no waiting.
        LoginApi.getInstance().startLogout(new BaseLogoutCallback() {
            public void onLogoutSuccess() {
                out[0] = true;
            }

            public void onLogoutFail(int error, String msg) {
            }
        });
        assertTrue(out[0]);
        assertFalse(accounts.isLoggedIn());
    }

    private LoginMiAccount refresh(String sid) throws InterruptedException {
        // Puts account 10001 and its pass token straight into the account store, so refresh has an
        // account to renew without going through the login screen.
        com.xiaomi.accounts.AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("10001", "com.xiaomi"), "pt10001a7f3", null);
        LoginMiAccount[] got = new LoginMiAccount[1];
        boolean[] failed = new boolean[1];
        LoginApi.getInstance().refreshServiceToken(sid, new BaseLoginCallback() {
            public void onLoginSuccess(LoginMiAccount account) {
                got[0] = account;
            }

            public void onLoginFail(int error, String msg) {
                failed[0] = true;
            }
        });
        // got[0] stays null on failure or timeout, which the callers treat as no token given.
        waitFor(() -> got[0] != null || failed[0]);
        return got[0];
    }

    @Test
    public void refreshGivesTheServiceTokenOfTheSidAskedFor() throws Exception {
        LoginMiAccount got = refresh("miotstore");
        assertEquals("10001", got.getUserId());
        assertNotNull(got.getServiceToken("miotstore").serviceToken);
        assertEquals("c3NlYy0xMDAwMS1xd2U=", got.getServiceToken("miotstore").ssecurity);
    }

    @Test
    public void noTokenIsGivenWhileTheCloudsTimeCannotBeRead() throws Exception {
        // Stopping the clock server makes the server-time gate fail, so the refresh must end
        // without an account.
        cloud.stop(0);
        assertNull(refresh("xiaomiio"));
    }

    @Test
    public void qrLoginSignsInOnceAPhoneConfirmsTheCodeShown() throws Exception {
        ThirdLoginActivity qr = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        // The QR info is read from a private field by reflection; it becomes non-null once the
        // code to show has been fetched.
        Field shown = ThirdLoginActivity.class.getDeclaredField("mQrLoginUrlInfo");
        shown.setAccessible(true);
        waitFor(() -> {
            try {
                return shown.get(qr) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(accounts.isLoggedIn());
        // Confirming the login URL with the account's credentials plays the phone's part.
        XMPassport.confirmQRLogin(((QRLoginUrlInfo) shown.get(qr)).loginUrl, "10001", "tvpass123");
        waitFor(qr::isFinishing);
        assertEquals("10001", accounts.getMiId());
        // After confirmation the client holds both the user id and that account's pass token.
        assertEquals("pt10001a7f3", accounts.getMiPassToken());
        Intent main = shadowOf(qr).getNextStartedActivity();
        // After QR login the activity opens the package's launcher entry, compared by component.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(qr.getPackageName()).getComponent(), main.getComponent());
    }
}

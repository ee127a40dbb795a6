/*
 * Drives the login screen that an add-account request opens and checks how that request is
 * answered. setUp resets the singletons and makes the login service bindable. It then asks the
 * account manager to add an account from a plain host activity and builds the activity the manager
 * started. So every test begins on a login screen tied to a pending AccountManagerFuture. Tests
 * type into views and click, using waitFor to pump the main looper until the screen finishes or
 * shows an error. Last, they read the saved account and the future's result.
 */
package com.xiaomi.passport;

import static com.xiaomi.passport.PassportTestSupport.lastCode;
import static com.xiaomi.passport.PassportTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.ui.LoginActivity;
import com.xiaomi.passport.ui.NotificationActivity;
import com.xiaomi.passport.utils.AccountHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    private MiAccountManager accounts;
    /**
     * The pending answer to the add-account request: an account name after a login, a cancel after
     * backing out.
     */
    private AccountManagerFuture<Bundle> added;
    private ActivityController<LoginActivity> screen;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        PassportTestSupport.newProcess();
        PassportTestSupport.hostBindsLoginService();
        accounts = MiAccountManager.getInstance(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        added = accounts.addAccount("com.xiaomi", "xiaomiio", null, null, host, null, null);
        // The manager answers addAccount by starting an activity from host, and the login screen
        // is built from exactly that intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(LoginActivity.class, started).setup();
        login = screen.get();
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    /**
     * Clears any earlier error first, so the wait can tell a new refusal from the previous one. It
     * returns once the screen finishes or the password field shows an error, or when waitFor gives
     * up.
     */
    private void signIn(String password) throws Exception {
        type(R.id.et_account_password, password);
        ((TextView) login.findViewById(R.id.et_account_password)).setError(null);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing() || ((TextView) login.findViewById(R.id.et_account_password)).getError() != null);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void passwordLoginIsGatedByTheAgreementRefusesAWrongPasswordAndSavesTheAccount() throws Exception {
        View loginButton = login.findViewById(R.id.btn_login);
        // The login button stays disabled until the agreement box is checked.
        assertFalse(loginButton.isEnabled());
        ((CheckBox) login.findViewById(R.id.license)).setChecked(true);
        assertTrue(loginButton.isEnabled());

        type(R.id.et_account_name, "10001");
        signIn("wrong-pass1");
        assertEquals(login.getString(R.string.passport_bad_authentication),
                ((TextView) login.findViewById(R.id.et_account_password)).getError().toString());
        assertFalse(login.isFinishing());

        signIn("tvpass123");
        assertTrue(login.isFinishing());
        assertEquals("10001", added.getResult(5, TimeUnit.SECONDS).getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("10001", accounts.getXiaomiAccount().name);
    }

    @Test
    public void backingOutAnswersTheAddAccountRequestWithACancel() throws Exception {
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // The future is checked only after the screen has gone through pause, stop and destroy.
        // getResult must then throw OperationCanceledException instead of returning a bundle.
        screen.pause().stop().destroy();
        assertTrue(added.isDone());
        try {
            added.getResult();
            fail("an account without a login");
        } catch (OperationCanceledException expected) {
        }
    }

    @Test
    public void anAccountSavedMeanwhileIsTheAnswerWhenTheScreenComesBack() throws Exception {
        // Saves a logged-in account outside the screen's own flow. The pause and resume that
        // follow make the screen see it on coming back, finish, and answer the request with that
        // account.
        AccountHelper.saveAccount(login, XMPassport.loginByPassword("10001", "tvpass123", null, null, "passportapi"));
        screen.pause().resume();
        assertTrue(login.isFinishing());
        screen.stop().destroy();
        assertEquals("10001", added.getResult(5, TimeUnit.SECONDS).getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void afterThreeWrongPasswordsTheCaptchaShownIsNeeded() throws Exception {
        ((CheckBox) login.findViewById(R.id.license)).setChecked(true);
        type(R.id.et_account_name, "10001");
        // Three wrong passwords in a row, each waited for by signIn, are what bring up the captcha
        // here.
        for (int i = 0; i < 3; i++) {
            signIn("wrong-pass" + i);
        }
        waitFor(() -> ((ImageView) login.findViewById(R.id.et_captcha_image)).getDrawable() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_captcha_area).getVisibility());
        // The captcha text is read back from the log by lastCode, as the newest message starting
        // with captcha.
        type(R.id.et_captcha_code, lastCode("captcha"));
        signIn("tvpass123");
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginOfAStep2AccountAsksForTheCodeTheServiceSent() throws Exception {
        ((CheckBox) login.findViewById(R.id.license)).setChecked(true);
        type(R.id.phone_account_name, "13800000002");
        type(R.id.et_account_password, "step2pass9");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.findViewById(R.id.et_vcode) != null);

        TextView code = (TextView) login.findViewById(R.id.et_vcode);
        // Types a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000. So the first verify always fails.
        code.setText("000000".equals(lastCode("step-2")) ? "111111" : "000000");
        login.findViewById(R.id.btn_verify).performClick();
        TextView status = (TextView) login.findViewById(R.id.tv_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.passport_wrong_vcode), status.getText().toString());

        // The second try uses the code actually sent, read from the log, so verify succeeds and
        // the screen finishes.
        code.setText(lastCode("step-2"));
        login.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> login.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("10002", accounts.getXiaomiAccount().name);
        assertEquals("10002", added.getResult(5, TimeUnit.SECONDS).getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void anAccountAskedToConfirmOnTheNotificationPageSignsInWhenThePageEnds() throws Exception {
        ((CheckBox) login.findViewById(R.id.license)).setChecked(true);
        type(R.id.et_account_name, "10003");
        type(R.id.et_account_password, "notepass77");
        login.findViewById(R.id.btn_login).performClick();
        // For this account the login starts another activity for a result instead of finishing.
        // The test waits until that start is recorded.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(login).getNextStartedActivityForResult().intent;
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, page).setup().get();
        // The page's WebView is taken as the first child of the first child of the content view,
        // so a change to that layout breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) notification.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

        // Handing the confirmation URL to the page's WebViewClient acts as if the page had
        // navigated there. The page then ends with RESULT_OK and the account is signed in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                XMPassport.confirmNotification(page.getStringExtra("notification_url")));
        waitFor(notification::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notification).getResultCode());
        assertEquals("10003", accounts.getXiaomiAccount().name);
    }
}

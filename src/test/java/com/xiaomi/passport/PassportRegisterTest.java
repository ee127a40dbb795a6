/*
 * Walks the registration screen through its pages: phone number, SMS code, password, and the
 * result. Each helper types into the current page and clicks its button. It then waits until the
 * next page's view appears or a non-progress alert dialog has a message, so a test can check
 * either outcome. Codes are read back from the log with lastCode. tearDown clears the ticket
 * lifetime property that one test sets, so it does not reach later tests.
 */
package com.xiaomi.passport;

import static com.xiaomi.passport.PassportTestSupport.lastCode;
import static com.xiaomi.passport.PassportTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.ui.AreaCodePickerActivity;
import com.xiaomi.passport.ui.LoginActivity;
import com.xiaomi.passport.ui.RegisterAccountActivity;
import com.xiaomi.passport.utils.PhoneNumUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PassportRegisterTest {
    private ActivityController<RegisterAccountActivity> screen;
    private RegisterAccountActivity reg;

    @Before
    public void setUp() throws Exception {
        PassportTestSupport.newProcess();
        screen = Robolectric.buildActivity(RegisterAccountActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG")).setup();
        reg = screen.get();
    }

    @After
    public void tearDown() {
        System.clearProperty("passport.ticketTtlMs");
    }

    private TextView view(int id) {
        return (TextView) reg.findViewById(id);
    }

    /**
     * Returns null both when there is no dialog and when the latest one is a ProgressDialog, so a
     * running progress dialog never counts as an answer.
     */
    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private void phone(String phone) throws Exception {
        view(R.id.ev_phone).setText(phone);
        reg.findViewById(R.id.btn_phone_next).performClick();
        // The code field exists only once the code page is showing.
        waitFor(() -> reg.findViewById(R.id.ev_verify_code) != null);
    }

    /** Leaves the password page, or the code page with an error. */
    private void code(String code) throws Exception {
        view(R.id.ev_verify_code).setText(code);
        reg.findViewById(R.id.btn_verify).performClick();
        // Both outcomes end the wait, so callers must check which one happened.
        waitFor(() -> reg.findViewById(R.id.ev_verify_code) == null || dialogMessage() != null);
    }

    private void password(String password) throws Exception {
        view(R.id.et_account_password).setText(password);
        reg.findViewById(R.id.btn_password_confirm).performClick();
        // The finish button marks success and a dialog message marks failure, as on the code page.
        waitFor(() -> reg.findViewById(R.id.btn_finish) != null || dialogMessage() != null);
    }

    @Test
    public void registrationGoesFromPhoneAndSmsCodeToPasswordAndSuccess() throws Exception {
        phone("13912340001");
        code(lastCode("SMS code for 13912340001"));
        password("newpass123");
        assertEquals(reg.getString(R.string.passport_reg_success_summary, "13912340001"), view(R.id.tv_notice).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        reg.findViewById(R.id.btn_finish).performClick();
        MiAccountManager accounts = MiAccountManager.getInstance(RuntimeEnvironment.getApplication());
        // Saving happens after the finish click, so the test waits for the manager to show an
        // account before reading its name as a number.
        waitFor(() -> accounts.getXiaomiAccount() != null);
        assertTrue(Long.parseLong(accounts.getXiaomiAccount().name) > 10002);
    }

    @Test
    public void aWrongSmsCodeAndAnExpiredTicketAreRefused() throws Exception {
        phone("13912340002");
        // A code that cannot match stays on the code page with the verify-code error, and no
        // password page is shown.
        code("999999x");
        assertEquals(reg.getString(R.string.passport_error_verify_code), dialogMessage());
        assertNull(reg.findViewById(R.id.btn_password_confirm));

        // Clears the recorded dialogs so the waits below do not end on the previous error dialog.
        ShadowAlertDialog.reset();
        // A ticket lifetime of zero lets the correct code pass but makes the following password
        // step fail with the unknown-error message.
        System.setProperty("passport.ticketTtlMs", "0");
        code(lastCode("SMS code for 13912340002"));
        password("newpass123");
        assertEquals(reg.getString(R.string.passport_error_unknown), dialogMessage());
        assertNull(reg.findViewById(R.id.btn_finish));

        // the screen made anew by the system shows the same dialog
        ShadowAlertDialog.reset();
        reg = screen.recreate().get();
        // Idling the main looper lets the rebuilt screen post its dialog before dialogMessage
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reg.getString(R.string.passport_error_unknown), dialogMessage());
    }

    @Test
    public void aPossiblyRecycledPhoneOffersItsAccountForLogin() throws Exception {
        phone("13800000004");
        code(lastCode("SMS code for 13800000004"));
        // For this number the code page is followed by a page naming the account that already
        // holds the phone, not by the password page.
        assertEquals("10004", view(R.id.user_name).getText().toString());
        reg.findViewById(R.id.btn_confirm_account).performClick();
        // The confirm button starts the login screen for a result. Building it from that intent
        // shows the account name arrives prefilled.
        Intent next = shadowOf(reg).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("10004", ((TextView) login.findViewById(R.id.et_account_name)).getText().toString());
    }

    @Test
    public void areaCodePickReturnsTheCountryToThePhonePage() throws Exception {
        reg.findViewById(R.id.tv_area_code).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE", pick.getAction());
        AreaCodePickerActivity picker = Robolectric.buildActivity(AreaCodePickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        int germany = 0;
        // Walks PhoneNumUtil.getCountries to the entry whose ISO code is DE. The click below uses
        // that index as both position and id, which relies on the picker listing countries in this
        // order.
        while (!"DE".equals(PhoneNumUtil.getCountries().get(germany).countryISO)) {
            germany++;
        }
        list.performItemClick(null, germany, germany);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result code and intent are handed by hand to the fragment in the content
        // view, as onActivityResult with request code 1.
        reg.getFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(1, shadowOf(picker).getResultCode(), result);
        // Germany's calling code is 49, so the area field must end in (+49).
        assertTrue(view(R.id.tv_area_code).getText().toString().endsWith("(+49)"));
    }
}

/*
 * Checks the consent screen's two buttons and the country picker, driving them with clicks and
 * remote-key events in Robolectric. Consent and country are read back from SharePrefsManager under
 * "key_common_info". The screen that opens next is read from the intent the activity started. In
 * the second test, changing a country that was already stored asks for confirmation first, and
 * only then stores the new country and logs the user out.
 */
package com.xiaomi.smarthome.screens;

import static com.xiaomi.smarthome.tv.ui.HomeScreenTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.account.AccountClient;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.HostTvResources;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.MainActivity;
import com.xiaomi.smarthome.tv.ui.PrivacyEnterActivity;
import com.xiaomi.smarthome.tv.ui.SelectServerActivity;
import com.xiaomi.smarthome.tv.ui.view.dialog.CommonDialog;

import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The consent screen's OK and Cancel, and the country chosen and changed with the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTvResources.class)
public class ConsentAndServerTest {
    /**
     * This is the context used to read and write the stored settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cancelLeavesNoConsentAndOkStoresIt() {
        PrivacyEnterActivity first = Robolectric.buildActivity(PrivacyEnterActivity.class).setup().get();
        first.findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes the screen and stores nothing. A MainActivity that is only created (not
        // fully set up) then starts PrivacyEnterActivity again.
        assertTrue(first.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(PrivacyEnterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        PrivacyEnterActivity second = Robolectric.buildActivity(PrivacyEnterActivity.class).setup().get();
        second.findViewById(R.id.btn_ok).performClick();
        // OK stores privacy_login3 = 2 and an agree time greater than 0. It then starts the next
        // screen with "from" set to "app_privacy".
        assertEquals(2, SharePrefsManager.getSettingInt(app, "key_common_info", "privacy_login3", 0));
        assertTrue(SharePrefsManager.getSettingLong(app, "key_common_info", "privacy_agree_time", 0) > 0);
        assertEquals("app_privacy", shadowOf(second).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void aCountryChosenWithTheKeysIsStoredAndAChangeLogsOut() throws Exception {
        // First entry, nothing stored: the first row has the focus; Down, Right and OK choose the United States.
        SelectServerActivity first = Robolectric.buildActivity(SelectServerActivity.class).setup().get();
        // Idling the looper lets the list lay out and take focus before the keys arrive. key() is
        // the helper from HomeScreenTest.
        shadowOf(Looper.getMainLooper()).idle();
        key(first, KeyEvent.KEYCODE_DPAD_DOWN);
        key(first, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(first, KeyEvent.KEYCODE_DPAD_CENTER);
        // The chosen country is stored as both server_code and country_code, and MainActivity
        // starts next.
        assertEquals("US", SharePrefsManager.getSettingString(app, "key_common_info", "server_code", ""));
        assertEquals("US", SharePrefsManager.getSettingString(app, "key_common_info", "country_code", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A user is signed in here so the test can see that changing the country logs them out.
        LoginMiAccount account = new LoginMiAccount();
        account.setUserId("1001");
        ((AccountClient) SmartHomeClient.getAccountClient()).setMiAccount(account);
        // With SG already stored, the list opens with row 1 focused instead of the first row.
        SharePrefsManager.setSettingString(app, "key_common_info", "server_code", "SG");
        SharePrefsManager.setSettingString(app, "key_common_info", "country_code", "SG");
        SelectServerActivity activity = Robolectric.buildActivity(SelectServerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.country_list);
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isFocused());
        // Left, Down and OK move from the SG row to DE. Because a country is already stored, OK
        // does not store DE yet; it opens a confirmation dialog of type 3.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The dialog is the only fragment the activity has, so it is at index 0.
        CommonDialog dialog = (CommonDialog) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(3, dialog.getType());
        // Only the dialog's OK stores DE, logs the account out and starts the next screen with
        // "from" set to "app_country".
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals("DE", SharePrefsManager.getSettingString(app, "key_common_info", "server_code", ""));
        assertEquals("DE", SharePrefsManager.getSettingString(app, "key_common_info", "country_code", ""));
        assertFalse(SmartHomeClient.getAccountClient().isLoggedIn());
        assertEquals("app_country", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));
    }
}

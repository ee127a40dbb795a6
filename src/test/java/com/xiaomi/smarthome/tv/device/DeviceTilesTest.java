package com.xiaomi.smarthome.tv.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvirel.api.MiotManager;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.AppStart;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.XiaomiAccountService;
import com.xiaomi.smarthome.tv.ui.DeviceDetailActivity;
import com.xiaomi.smarthome.tv.ui.MainActivity;
import com.xiaomi.smarthome.tv.ui.view.WalkingpadTextView;
import com.xiaomi.smarthome.tv.ui.view.bean.ItemDetailV2Bean;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Signed in against the cloud stand-in: device pages opened from the home screen's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-xhdpi", shadows = XiaomiAccountService.class)
public class DeviceTilesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        CloudStandIn.start(0);
        AppStart.bindOwnServices(app);
        SharePrefsManager.setSettingInt(app, "key_common_info", "privacy_login3", 2);
        SharePrefsManager.setSettingLong(app, "key_common_info", "cloud_agree_time", 1);
        com.xiaomi.accounts.AccountManager.get(app).addAccountExplicitly(new Account("10001", "com.xiaomi"), "pt10001a7f3", null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** A remote key as the window gets it: the focused view, the Activity, then focus moves. */
    private static void key(Activity activity, int code) throws Exception {
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        Method dispatch = root.getClass().getMethod("dispatchInputEvent", InputEvent.class);
        dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void enterOnAWalkingPadTileOpensItsPageWhoseKeysSetThePad() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        waitFor(() -> home.findViewById(R.id.home_devices_list) != null);
        RecyclerView grid = home.findViewById(R.id.home_devices_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the first focus: the scene row
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_ENTER);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), opened.getComponent().getClassName());

        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class, opened).setup().windowFocusChanged(true).get();
        waitFor(() -> "04321".equals(((WalkingpadTextView) page.findViewById(R.id.steps)).getContent()));
        assertEquals("04321", ((WalkingpadTextView) page.findViewById(R.id.steps)).getContent());
        ListView rows = page.findViewById(R.id.item_list);
        assertEquals("2.0 km/h", ((ItemDetailV2Bean) rows.getAdapter().getItem(3)).getContent());
        for (int i = 0; i < 3; i++) {
            key(page, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2.5, MiotManager.getDeviceManager().getSpecValues("wp.3001").getDouble("2.3"), 0);
        MiotManager.getDeviceManager().getSpecValues("wp.3001").put("2.3", 2.0);
    }
}

/*
 * Drives the device pages against CloudStandIn on a large landscape screen, with the app signed in
 * through XiaomiAccountService. The signIn step starts CloudStandIn, binds the app's services,
 * presets two common-info settings and puts account 10001 with its pass token in the account
 * store. The tests move remote focus on the home grid to open a walking pad's detail page and
 * change its speed, and check the web device page's URL and link handling. They also wait for the
 * chosen pad's mini window to show its steps and read the consumable badge. The helpers pump the
 * main looper with real sleeps in between.
 */
package com.xiaomi.smarthome.tv.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvirel.api.DeviceManipulator;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.device.Action;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.device.invocation.ActionInfo;
import com.lanvirel.common.device.invocation.ActionInfoFactory;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.AppStart;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.XiaomiAccountService;
import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.KsmbWalkingpad;
import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp;
import com.xiaomi.smarthome.tv.core.helper.MijiaSDKHelper;
import com.xiaomi.smarthome.tv.ui.DeviceActivity;
import com.xiaomi.smarthome.tv.ui.DeviceDetailActivity;
import com.xiaomi.smarthome.tv.ui.MainActivity;
import com.xiaomi.smarthome.tv.ui.view.WalkingpadTextView;
import com.xiaomi.smarthome.tv.ui.view.bean.ItemDetailV2Bean;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Signed in against the cloud stand-in: the device pages, the web device page and the walking pad's mini window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-xhdpi", shadows = XiaomiAccountService.class)
public class DevicePagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        CloudStandIn.start(0);
        AppStart.bindOwnServices(app);
        // Both settings are written before any activity starts, so the pages read them when they
        // first load.
        SharePrefsManager.setSettingInt(app, "key_common_info", "privacy_login3", 2);
        SharePrefsManager.setSettingLong(app, "key_common_info", "cloud_agree_time", 1);
        com.xiaomi.accounts.AccountManager.get(app).addAccountExplicitly(new Account("10001", "com.xiaomi"), "pt10001a7f3", null);
    }

    /** Runs the main looper until done, at most 10 s of real time (the cloud and the sign-in answer on other threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, and each round advances the looper's clock by 50 ms. On
        // timeout it returns quietly and the assertions after it fail.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Lets the device SDK's message thread finish what it started and the main looper take its results. */
    private static void settle() throws InterruptedException {
        // A real sleep comes first so other threads can post, then 300 ms of looper time runs what
        // they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A remote key as the window gets it: the focused view, the Activity, then focus moves. */
    private static void key(Activity activity, int code) throws Exception {
        // getViewRootImpl and dispatchInputEvent are reached by reflection because they are not
        // public SDK. Going through the view root keeps the window's own focus handling, which
        // dispatching to a single view would skip.
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        Method dispatch = root.getClass().getMethod("dispatchInputEvent", InputEvent.class);
        dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, code));
        // 400 ms of looper time lets focus moves and any started activity settle before the next
        // key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void enterOnAWalkingPadTileOpensItsPageWhoseKeysSetThePad() throws Exception {
        // windowFocusChanged(true) gives the window focus so the keys below reach a focused view.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        waitFor(() -> home.findViewById(R.id.home_devices_list) != null);
        RecyclerView grid = home.findViewById(R.id.home_devices_list);
        // Waits for more than one item so there is a row below the first one to move to.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the first focus: the scene row
        // One step down from the scene row lands on the walking pad tile, which Enter opens.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_ENTER);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), opened.getComponent().getClassName());

        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class, opened).setup().windowFocusChanged(true).get();
        // The page counts as loaded once the steps view shows the step count this pad has in the
        // cloud data.
        waitFor(() -> "04321".equals(((WalkingpadTextView) page.findViewById(R.id.steps)).getContent()));
        assertEquals("04321", ((WalkingpadTextView) page.findViewById(R.id.steps)).getContent());
        ListView rows = page.findViewById(R.id.item_list);
        // Row 3 of the list is the speed row.
        assertEquals("2.0 km/h", ((ItemDetailV2Bean) rows.getAdapter().getItem(3)).getContent());
        // Three downs move focus to the speed row; one right then raises the speed from 2.0 to
        // 2.5.
        for (int i = 0; i < 3; i++) {
            key(page, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2.5, MiotManager.getDeviceManager().getSpecValues("wp.3001").getDouble("2.3"), 0);
        // The SDK's cached value under 2.3 and the cloud's device record must both hold the new
        // speed.
        assertEquals(2.5, CloudStandIn.devices().get("wp.3001").getJSONObject("spec").getDouble("2.3"), 0); // what the cloud serves
        // Resets only the SDK's cached speed to 2.0; the cloud's record keeps 2.5.
        MiotManager.getDeviceManager().getSpecValues("wp.3001").put("2.3", 2.0);
    }

    @Test
    public void theWebPageOfAModelGetsItsUrlWithTheDidAndItsLinkChoosesThePad() throws Exception {
        // As the device list's tile opens a device (DeviceListView.openDevice).
        Intent open = new Intent(app, DeviceActivity.class).putExtra("did", "wp.1001").putExtra("model", "ksmb.walkingpad.v1");
        DeviceActivity page = Robolectric.buildActivity(DeviceActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The local file server's plugin page for the model, carrying the did and p=0.
        assertEquals("http://localhost:38098/plugin/ksmb.walkingpad.v1/index.html?v=0&did=wp.1001&p=0", shadowOf(web).getLastLoadedUrl());

        // Returning true means the page handles the link itself. Its effect shows on the next
        // launch, where p becomes 1.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/api/walkingpad/open?did=wp.1001"));
        page = Robolectric.buildActivity(DeviceActivity.class, open).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("did=wp.1001&p=1"));
    }

    @Test
    public void theChosenPadsMiniWindowShowsWhenItsStepsChange() throws Exception {
        List<Integer> lists = new ArrayList<>();
        // Records the size of each device list the SDK publishes, so the waits below can tell a
        // new list from earlier ones.
        MijiaSDKHelper.getDeviceListSubject().subscribe(list -> lists.add(list.size()));
        waitFor(() -> !lists.isEmpty()); // the device SDK opened as App.onCreate started it, no pad chosen
        settle();
        // The pad is chosen before the SDK is reopened, and the wait below needs a later,
        // non-empty list.
        WalkingPadOp.setDidEnable("wp.1001");
        int before = lists.size();
        MijiaSDKHelper.open(); // as App.onCreate does, now signed in
        waitFor(() -> lists.size() > before && lists.get(lists.size() - 1) > 0);
        settle();
        // The pad reports a step count.
        Service service = ((KsmbWalkingpad) MiotManager.getDeviceManager().getDevice("wp.1001")).mWalkingpadService.getService();
        // A one-argument action made here from the service's Step property, so invoking it sets
        // the step count to 1300.
        ActionInfo steps = ActionInfoFactory.create(service, new Action("steps", List.of(service.getProperty("Step")), List.of()));
        steps.setArgumentValue("Step", 1300);
        MiotManager.getDeviceManipulator().invoke(steps, new DeviceManipulator.InvokeCompletionHandler() {
            public void onSucceed(ActionInfo info) {
            }

            public void onFailed(int code, String message) {
            }
        });
        // The mini window is added through the window manager, so its views are in that shadow's
        // list rather than in any activity.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TextView[] step = new TextView[1];
        // Each poll stores the search result in step[0], and the wait ends at the first window
        // view holding the step text.
        waitFor(() -> windows.getViews().stream().anyMatch(v -> (step[0] = v.findViewById(R.id.walking_pad_step)) != null));
        assertEquals("1300", step[0].getText().toString());
    }

    @Test
    public void theHomeTitleShowsTheCountOfConsumablesToReplace() throws Exception {
        // No window focus or keys here; the badge depends only on the data loaded at start.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.consumable_count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Exactly one consumable is due in the data CloudStandIn serves.
        assertEquals("1", badge.getText().toString());
    }
}

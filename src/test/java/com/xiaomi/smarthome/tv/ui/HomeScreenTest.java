/*
 * Runs MainActivity against LoopbackCloud replies for a signed-in account and checks what the home
 * renders and which requests it sends. setUp() stores the preferences, adds the account and sets
 * the home reply. Each test then sets or withholds the device-list reply before building the
 * activity. waitFor() and key() advance the main looper and the wall clock together, because loads
 * finish off the main thread. Every test destroys its activity at the end.
 */
package com.xiaomi.smarthome.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The signed-in home from the cloud: room tabs, tiles, room switching, Menu refresh, a failed load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-xhdpi")
public class HomeScreenTest {
    /**
     * Three devices: the home reply below puts d1 and d3 in r1 and d2 in r2, and d3 is offline.
     */
    private static final String DEVICES = "{\"list\":[{\"did\":\"d1\",\"name\":\"Lamp\",\"model\":\"yeelink.light.a\",\"isOnline\":true},"
            + "{\"did\":\"d2\",\"name\":\"Walking pad\",\"model\":\"ksmb.walkingpad.v3\",\"isOnline\":true},"
            + "{\"did\":\"d3\",\"name\":\"Purifier\",\"model\":\"zhimi.airpurifier.a\",\"isOnline\":false}]}";
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();

    @Before
    public void setUp() throws Exception {
        // Written before any MainActivity is built, so the values are already stored when it
        // starts.
        SharePrefsManager.setSettingInt(RuntimeEnvironment.getApplication(), "key_common_info", "privacy_login3", 2);
        SharePrefsManager.setSettingLong(RuntimeEnvironment.getApplication(), "key_common_info", "cloud_agree_time", 1);
        // The account name matches uid 1001 in the home reply.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("1001", "com.xiaomi"), null, null);
        cloud.ok("/v2/homeroom/gethome", "{\"homelist\":[{\"id\":\"h1\",\"name\":\"Home\",\"uid\":1001,\"roomlist\":["
                + "{\"id\":\"r1\",\"name\":\"Living room\",\"dids\":[\"d1\",\"d3\"]},{\"id\":\"r2\",\"name\":\"Bedroom\",\"dids\":[\"d2\"]}]}]}");
    }

    /**
     * Tries up to 150 rounds, each of 100 ms looper time plus a 10 ms sleep, about 15 s of looper
     * time in all. It returns quietly when the rounds run out, so callers assert the condition
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Starts at position from. The grid is read from 1, so position 0 is left out and Lamp and
     * Purifier are positions 1 and 2.
     */
    private static List<String> texts(RecyclerView list, int id, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return names;
    }

    /**
     * A key as the window gets it: the Activity first, then a D-pad key no view took moves the focus that way; the next
     * comes 400 ms later, on the looper's clock and the app's wall clock.
     */
    public static void key(Activity activity, int code) throws InterruptedException {
        boolean used = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Only the four D-pad keys map to a direction. Enter, Center and Menu get 0 and never move
        // the focus here.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = activity.getWindow().getDecorView().findFocus();
        // A key the activity used moves nothing, and focusSearch may find no view that way, so
        // next can be null.
        View next = used || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Thread.sleep(400);
    }

    @Test
    public void roomsAndTilesAreShownAndTheDpadSwitchesRooms() throws Exception {
        cloud.ok("/home/device_list", DEVICES);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = shown.get();
        RecyclerView rooms = activity.findViewById(R.id.room_list);
        // The grid is looked up by id because findViewById returns null for it until the load has
        // finished.
        waitFor(() -> rooms.getAdapter() != null && activity.findViewById(R.id.home_devices_list) != null);
        RecyclerView grid = activity.findViewById(R.id.home_devices_list);
        assertEquals(List.of("Living room", "Bedroom"), texts(rooms, R.id.room_name_v, 0));
        assertEquals(List.of("Lamp", "Purifier"), texts(grid, R.id.tv_device_name, 1));
        // Position 2 is d3, the offline purifier.
        assertEquals("Offline", ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.device_status)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the first focus
        cloud.ok("/appgateway/miot/appsceneservice/AppSceneService/GetSpeedySceneList", "{\"list\":[{\"room_type\":2,\"room_id\":\"r2\","
                + "\"scene_list\":[{\"scene_id\":\"101\",\"scene_name\":\"Sleep\",\"template_id\":\"\",\"scene_type\":1}]}]}");
        int[] loaded = new int[1];
        // Loads the scene reply before the room switch, so Bedroom has the scene row that the
        // Downs below pass through.
        MainDataManager.getInstance().loadSpeedySceneFromServer("h1").subscribe(x -> loaded[0]++);
        LoopbackCloud.await(() -> loaded[0] == 1);
        // Up reaches the room tabs, Right moves to Bedroom, and Enter selects it.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of("Walking pad"), texts(grid, R.id.tv_device_name, 1));
        // The room's scene row, then its first tile: one row a Down.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Center on the first tile opens the detail of d2.
        assertEquals("d2", shadowOf(activity).getNextStartedActivity().getStringExtra("did"));

        // Counts the paths first: a device-list request at an index at or past loads was sent
        // after Menu. For example, with 7 paths before, it must sit at index 7 or later.
        int loads = cloud.paths.size();
        key(activity, KeyEvent.KEYCODE_MENU);
        waitFor(() -> cloud.paths.lastIndexOf("/home/device_list") >= loads);
        assertTrue(cloud.paths.lastIndexOf("/home/device_list") >= loads);
        shown.pause().stop().destroy(); // a home left open would take the next test's broadcasts
    }

    @Test
    public void aFailedLoadRetriesTwiceThenRetryLoadsTheHome() throws Exception {
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = shown.get();
        View error = activity.findViewById(R.id.ll_exception_bg);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // No device-list reply is set here, so each request fails; the first try and two retries
        // make three.
        assertEquals(3, cloud.paths.stream().filter("/home/device_list"::equals).count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_try_again).getVisibility());

        cloud.ok("/home/device_list", DEVICES);
        // The reply is in place before Retry, so this load succeeds and hides the error view.
        activity.findViewById(R.id.bt_try_again).performClick();
        waitFor(() -> activity.findViewById(R.id.home_devices_list) != null);
        assertEquals(View.GONE, error.getVisibility());
        RecyclerView grid = activity.findViewById(R.id.home_devices_list);
        assertEquals(List.of("Lamp", "Purifier"), texts(grid, R.id.tv_device_name, 1));
        shown.pause().stop().destroy();
    }

    @Test
    public void noNetworkShowsTheNoNetworkPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the home shows its no-network page and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = shown.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_exception_bg).getVisibility());
        assertEquals(activity.getString(R.string.miot_no_network), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(cloud.paths.isEmpty());
        shown.pause().stop().destroy();
    }

    @Test
    public void theControlCenterLinkOpensItsRoom() throws Exception {
        cloud.ok("/home/device_list", DEVICES);
        // The extras name home h1 and room r2, so the grid opens on the Walking pad.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("hoom_id", "h1").putExtra("room_id", "r2");
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = shown.get();
        waitFor(() -> activity.findViewById(R.id.home_devices_list) != null);
        assertEquals(List.of("Walking pad"), texts(activity.findViewById(R.id.home_devices_list), R.id.tv_device_name, 1));

        // The link's room is applied once: a later reload keeps the room the user picked since.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Up, Left and Enter pick Living room.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of("Lamp", "Purifier"), texts(activity.findViewById(R.id.home_devices_list), R.id.tv_device_name, 1));
        int loads = cloud.paths.size();
        key(activity, KeyEvent.KEYCODE_MENU);
        waitFor(() -> cloud.paths.lastIndexOf("/home/device_list") >= loads);
        // settle() lets the reload finish before the grid is read again.
        LoopbackCloud.settle();
        assertEquals(List.of("Lamp", "Purifier"), texts(activity.findViewById(R.id.home_devices_list), R.id.tv_device_name, 1));
        shown.pause().stop().destroy();
    }
}

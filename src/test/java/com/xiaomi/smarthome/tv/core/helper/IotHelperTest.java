/*
 * Drives the home screen's data load against a LoopbackCloud rule whose replies map request paths
 * to fixed JSON. setUp gives gethome one home h1 with rooms r1 (device d1) and r2 (no devices)
 * plus a home-level did d3, and gives device_list the devices d1 and d3. It then initialises
 * CoreApi, clears the account, initialises IotHelper and records every local refresh or login
 * broadcast. Each test calls refreshAllData and waits for the first broadcast. tearDown empties
 * the home list and IotHelper's data so one test's homes never reach the next.
 */
package com.xiaomi.smarthome.tv.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.utils.RefreshHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's load: the TV's system account signs the app in, then homes and devices make the rooms. */
@RunWith(RobolectricTestRunner.class)
public class IotHelperTest {
    /**
     * Action strings in arrival order. Each test waits until this is non-empty and then compares
     * the whole list, so an extra broadcast fails the test.
     */
    private final List<String> mBroadcasts = new ArrayList<>();
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        cloud.replies.put("/v2/homeroom/gethome", "{\"code\":0,\"result\":{\"homelist\":[{\"id\":\"h1\",\"name\":\"Home\",\"uid\":1001,"
                + "\"roomlist\":[{\"id\":\"r1\",\"name\":\"Living room\",\"dids\":[\"d1\"]},{\"id\":\"r2\",\"name\":\"Bedroom\",\"dids\":[]}],"
                + "\"dids\":[\"d3\"]}]}}");
        cloud.replies.put("/home/device_list", "{\"code\":0,\"result\":{\"list\":[{\"did\":\"d1\",\"name\":\"Lamp\",\"model\":\"a.light.b\","
                + "\"isOnline\":true},{\"did\":\"d3\",\"name\":\"Plug\",\"model\":\"a.plug.b\"}]}}");
        CoreApi.init(mApp);
        // Clearing the account before IotHelper.init makes each test start signed out, whatever an
        // earlier test left.
        SmartHomeClient.getAccountClient().clearMiAccount();
        IotHelper.init(mApp);
        IntentFilter filter = new IntentFilter("action_internal_refresh_success");
        filter.addAction("action_internal_refresh_failed");
        filter.addAction("action_internal_login_failed");
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        HomeClientManager.getInstance().getDataManager().getHomeList().clear();
        IotHelper.clearAllData();
    }

    @Test
    public void aSignedInTvGetsItsRoomsWithTheirDevicesAndADefaultRoom() throws Exception {
        // The account name is the user id; the load is expected to sign the app in as 1001 from
        // it.
        Account account = new Account("1001", "com.xiaomi");
        AccountManager.get(mApp).addAccountExplicitly(account, null, null);
        // The xiaomiio token joins a service token and LoopbackCloud.SSECURITY with a comma.
        AccountManager.get(mApp).setAuthToken(account, "xiaomiio", "st," + LoopbackCloud.SSECURITY);
        RefreshHelper.getInstance().refreshAllData();
        // Blocks until the first broadcast; the equality checks then make sure it was the only
        // one.
        LoopbackCloud.await(() -> !mBroadcasts.isEmpty());
        assertEquals(Arrays.asList("action_internal_refresh_success"), mBroadcasts);
        assertEquals("1001", SmartHomeClient.getAccountClient().getMiId());
        // Rooms keep the order gethome lists them in, and the home-level did d3 goes into a
        // trailing default room, so h1 has three menus.
        assertEquals(Arrays.asList("r1", "r2", "mijia.roomid.default"), IotHelper.sData.getMenus("h1"));
        assertEquals(Arrays.asList("Living room", "Bedroom", "Default room"), IotHelper.sData.getMenuTabName("h1"));
        List<List<Device>> rooms = IotHelper.sData.getRoomDevices("h1");
        assertEquals("Lamp", rooms.get(0).get(0).name);
        // r2 lists no dids, so its device list is present but empty rather than dropped.
        assertEquals(0, rooms.get(1).size());
        assertEquals("Plug", rooms.get(2).get(0).name);
    }

    @Test
    public void withoutASystemAccountTheLoadEndsInLoginFailed() throws Exception {
        RefreshHelper.getInstance().refreshAllData();
        LoopbackCloud.await(() -> !mBroadcasts.isEmpty());
        assertEquals(Arrays.asList("action_internal_login_failed"), mBroadcasts);
        // With no account the load stops before any data is built, so sData stays null.
        assertNull(IotHelper.sData);
    }
}

/*
 * Drives the scene service through its AIDL interface as another app would. setUp creates the
 * service, checks its foreground type and wraps its binder in a forwarding Binder so every call is
 * marshalled through the Proxy. A LoopbackCloud rule answers the cloud paths with canned JSON, and
 * account and IotHelper state is reset before each test. The first test signs in, waits for home
 * data and the room's scenes, then reads the list and runs a scene; the second checks the error
 * codes answered before sign-in and before data is ready.
 */
package com.xiaomi.smarthome.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.room.CurrentRoomHelper;
import com.xiaomi.smarthome.tv.scene.SceneDataUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The control-center service other TV apps bind: the room's scenes and running one, and its error answers. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTvServiceTest {
    /**
     * Common prefix of the scene service's cloud paths; the list and run replies are keyed by it.
     */
    private static final String SERVICE = "/appgateway/miot/appsceneservice/AppSceneService/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback answers are appended in arrival order, so the tests index them by call count, e.g.
     * failures.get(2) is the third failure.
     */
    private final List<Bundle> successes = new ArrayList<>();
    private final List<Bundle> failures = new ArrayList<>();
    /**
     * Passed as a Stub, so the service gets a binder and calls back through it.
     */
    private final ISmartHomeTvCallback callback = new ISmartHomeTvCallback.Stub() {
        @Override
        public void onSuccess(Bundle bundle) {
            successes.add(bundle);
        }

        @Override
        public void onFailure(Bundle bundle) {
            failures.add(bundle);
        }
    };
    /**
     * JUnit requires a Rule field to be public; tests read its replies, recorded paths and sent
     * bodies.
     */
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();
    private ISmartHomeTvService service;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed out with no cached home data, whatever the previous test left in
        // this static state.
        CoreApi.init(app);
        SmartHomeClient.getAccountClient().clearMiAccount();
        IotHelper.init(app);
        IotHelper.clearAllData();
        // One home h1 with a single empty room r1; the speedy scene list gives r1 one scene, id
        // 101, named Movie.
        cloud.replies.put("/v2/homeroom/gethome", "{\"code\":0,\"result\":{\"homelist\":[{\"id\":\"h1\",\"name\":\"Home\",\"uid\":1001,"
                + "\"roomlist\":[{\"id\":\"r1\",\"name\":\"Living room\",\"dids\":[]}]}]}}");
        cloud.replies.put("/home/device_list", "{\"code\":0,\"result\":{\"list\":[]}}");
        cloud.replies.put(SERVICE + "GetSpeedySceneList", "{\"code\":0,\"result\":{\"list\":[{\"room_type\":2,\"room_id\":\"r1\",\"scene_list\":["
                + "{\"scene_id\":\"101\",\"scene_name\":\"Movie\",\"template_id\":\"\",\"scene_type\":1}]}]}}");
        cloud.replies.put(SERVICE + "RunScene", "{\"code\":0,\"result\":{}}");
        Intent bind = new Intent(app, SmartHomeTvService.class);
        SmartHomeTvService created = Robolectric.buildService(SmartHomeTvService.class, bind).create().get();
        // in the foreground with the type the manifest declares, as SDK 34+ requires
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, created.getForegroundServiceType());
        IBinder bound = created.onBind(bind);
        // Another app holds the binder of another process: its calls are marshalled through the Proxy.
        service = ISmartHomeTvService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The anonymous Binder has no local interface attached, so asInterface returns a
                // Proxy instead of the service object itself.
                return bound.transact(code, data, reply, flags);
            }
        });
    }

    private void signIn() {
        // Account name 1001 matches the uid of home h1 in the gethome reply.
        Account account = new Account("1001", "com.xiaomi");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "xiaomiio", "st," + LoopbackCloud.SSECURITY);
    }

    @Test
    public void theBoundServiceListsTheRoomsScenesAndRunsOne() throws Exception {
        signIn();
        assertEquals(1, service.getSupportApiLevel());
        service.getSceneList(callback); // no data yet: 105 and a refresh
        LoopbackCloud.await(() -> IotHelper.sData != null);
        CurrentRoomHelper.setCurrentRoomInfo("r1", "Living room"); // as the home screen does
        service.getSceneList(callback); // the room has no scenes loaded yet; they are fetched
        // as the home row shows them once loaded
        LoopbackCloud.await(() -> !SceneDataUtil.getInstance().getHomePageSceneListByRoom("r1", true).isEmpty());

        service.getSceneList(callback);
        // Index 1 is taken as this third list call's answer, one success having come before it.
        Bundle list = successes.get(1);
        assertEquals("h1", list.getString("hoom_id"));
        assertEquals("r1", list.getString("room_id"));
        JSONArray scenes = new JSONArray(list.getString("scene_list"));
        assertEquals("Movie", scenes.getJSONObject(0).getString("name"));
        assertEquals("101", scenes.getJSONObject(0).getString("id"));

        service.excuteScene(101, 1, callback);
        LoopbackCloud.await(() -> successes.size() == 3);
        // A successful run answers with a null bundle; waiting for three successes counts it after
        // the two list answers.
        assertNull(successes.get(2));
        // The body sent to RunScene carries the scene id 101.
        assertTrue(cloud.sent(SERVICE + "RunScene").contains("101"));
    }

    @Test
    public void notSignedInIs102AndDataNotReadyIs105WithARefresh() throws Exception {
        // Before sign-in both calls fail with 102 before returning, so the assertions need no
        // await.
        service.getSceneList(callback);
        service.excuteScene(101, 1, callback);
        assertEquals(102, failures.get(0).getInt("error_code"));
        assertEquals(102, failures.get(1).getInt("error_code"));

        signIn();
        service.getSceneList(callback);
        // Signed in but without home data: 105 is answered and a refresh starts, which the await
        // sees as the gethome request.
        assertEquals(105, failures.get(2).getInt("error_code"));
        LoopbackCloud.await(() -> cloud.paths.contains("/v2/homeroom/gethome"));
        assertTrue(cloud.paths.contains("/v2/homeroom/gethome"));
        // No call so far has answered with a success.
        assertTrue(successes.isEmpty());
    }
}

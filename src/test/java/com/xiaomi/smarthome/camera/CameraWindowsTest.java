/*
 * Runs the app's camera windows end to end under Robolectric. Before each test, signIn starts
 * CloudStandIn, logs in through XMPassport, hands the tokens to LoopbackCloud, registers the
 * account and loads all home data. The tests then open the player activity, the grid, the PIP and
 * doorbell windows through CameraPipWindowService, the toast and P0 windows from push broadcasts,
 * and the RemoteCameraService binder. Playback is judged by playing, which looks up the controller
 * CameraControllerManager keeps for a device and asks whether its first frame arrived. Window
 * counts come from the shadow window manager's view list. Robolectric only records started
 * services, so runStartedService builds and starts each one the app asked for.
 */
package com.xiaomi.smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.res.ViewIds;
import com.xiaomi.smarthome.camera.doorbell.DoorbellFloatWindowManager;
import com.xiaomi.smarthome.camera.panel.external.CameraPanelExternal;
import com.xiaomi.smarthome.camera.panel.remote.CameraInfo;
import com.xiaomi.smarthome.camera.panel.remote.ICameraBinder;
import com.xiaomi.smarthome.camera.panel.remote.ICameraInfoCallback;
import com.xiaomi.smarthome.camera.remote.RemoteCameraService;
import com.xiaomi.smarthome.camera.service.CameraPipWindowService;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.TvP0WarningWindowManager;
import java.util.ArrayList;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.cameragroup.player.TVDeviceFactory;
import com.xiaomi.cameragroup.player.YiCamerasPlayerActivity;
import com.xiaomi.smarthome.camera.panel.core.CameraControllerManager;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The camera's windows as the app opens them, signed in to the cloud stand-in, playing the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-xhdpi")
public class CameraWindowsTest {
    /**
     * Dids of cameras in the home that signIn loads; device looks each one up in the device
     * manager after that load.
     */
    static final String DOOR = "cam.7001", GARDEN = "cam.7003", BABY = "yunyi.CAMBABY7002ABCDEFGH2";
    Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CloudStandIn.start(0);
        AccountInfo info = XMPassport.loginByPassword("10001", "tvpass123", null, null, "xiaomiio");
        LoopbackCloud.signIn("10001", info.security, info.serviceToken);
        AccountManager.get(app).addAccountExplicitly(new Account("10001", "com.xiaomi"), null, null);
        // Written before refreshAllData, so the load runs with cloud_agree_time already set.
        SharePrefsManager.setSettingLong(app, "key_common_info", "cloud_agree_time", 1);
        boolean[] loaded = new boolean[1];
        // onFailure leaves loaded false, so a failed load shows up as waitFor's assert failing
        // once its polls run out.
        IotHelper.refreshAllData(true, new AsyncCallback<String, Error>() {
            @Override public void onSuccess(String s) { loaded[0] = true; }
            @Override public void onFailure(Error e) { }
        });
        waitFor(() -> loaded[0]);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Up to 300 rounds, each advancing the main looper clock by 50 ms and sleeping 20 ms, so
        // posts delayed by up to about 15 seconds of looper time can run. ok keeps the result of
        // the last check made before the loop stopped.
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    static Device device(String did) {
        return SmartHomeClient.getDeviceManager().getDeviceByDid(did);
    }

    static boolean playing(String did) {
        // Builds a new DeviceStat from the device on every call. The tests rely on
        // CameraControllerManager mapping it to the same controller the window started, so
        // isFirstFrame reports that window's playback.
        return CameraControllerManager.INSTANCE.getCameraPlayerController(TVDeviceFactory.getDevice(
                DeviceStatUtil.newDeviceStat(device(did)))).isFirstFrame();
    }

    @Test
    public void playerStartedWithDidAndModelPlaysTheCamera() throws Exception {
        // The player reads the did and model from these extras and plays that camera.
        Intent intent = new Intent(app, YiCamerasPlayerActivity.class).putExtra("did", DOOR).putExtra("model", "chuangmi.camera.ipc009");
        ActivityController<YiCamerasPlayerActivity> player = Robolectric.buildActivity(YiCamerasPlayerActivity.class, intent).setup();
        waitFor(() -> playing(DOOR));
        // Ends the activity through pause, stop and destroy, in the order Android would.
        player.pause().stop().destroy();
    }

    @Test
    public void syvolinCameraTileOpensThePlayerAndPlays() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceTabView tile = (DeviceTabView) LayoutInflater.from(home).inflate(R.layout.device_tab_view, null);
        tile.setDevice(device(BABY));
        // Pressing Enter on the BABY tile starts the player. The shadow activity only records the
        // intent, so the test builds the player from it.
        tile.onEnterPress();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(YiCamerasPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // the stand-in camera takes only the password the cloud gives for it
        ActivityController<YiCamerasPlayerActivity> player = Robolectric.buildActivity(YiCamerasPlayerActivity.class, opened).setup();
        waitFor(() -> playing(BABY));
        player.pause().stop().destroy();
    }

    @Test
    public void twoCamerasPlayInTheGrid() throws Exception {
        YiCamerasPlayerActivity.startPlay(app, List.of(device(DOOR), device(GARDEN)), true, null, "home");
        // startPlay starts an activity from app; the shadow records the intent, and the grid
        // activity is built from that recorded intent.
        ActivityController<YiCamerasPlayerActivity> grid = Robolectric.buildActivity(YiCamerasPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> playing(DOOR) && playing(GARDEN));
        // a second start with more cameras lists them all
        YiCamerasPlayerActivity.startPlay(app, List.of(device(GARDEN), device(DOOR), device(BABY)), true, null, "home");
        // newIntent delivers the second start to the running activity. After the looper is idled,
        // the grid's adapter holds all three devices.
        grid.newIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) grid.get().findViewById(ViewIds.recycler_view)).getAdapter().getItemCount());
        grid.pause().stop().destroy();
    }

    static List<View> windows() {
        // Every view added through the window manager, as the shadow lists them; the window tests
        // count these.
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Runs the service the app started, as Android does. */
    Intent runStartedService() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // startCommand with flags 0 and start id 1 runs onStartCommand after create, as Android
        // would.
        Robolectric.buildService(CameraPipWindowService.class, started[0]).create().startCommand(0, 1);
        // Returned so a test can read the extras the service was started with.
        return started[0];
    }

    static void key(View window, int code) {
        // Each press is a single ACTION_DOWN sent straight to the window view; idling afterwards
        // lets posted moves finish before the next key.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pipWindowOpensAndItsMoveModeMovesItWithTheDpad() throws Exception {
        // Starts the PIP for DOOR under the tag camera_yi, the same tag closeCameraPip uses at the
        // end.
        YiCameraAppUtil.getInstance().startPipWindow(DeviceStatUtil.newDeviceStat(device(DOOR)), "", 1, "camera_yi");
        runStartedService();
        waitFor(() -> playing(DOOR));
        assertEquals(1, windows().size());
        // Enters move mode, so the following Left, Down, Down and Enter move the play view and
        // save its place.
        CameraPipWindowManager.getInstance().setFloatWindowState(true, true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = windows().get(0);
        key(window, KeyEvent.KEYCODE_DPAD_LEFT);
        key(window, KeyEvent.KEYCODE_DPAD_DOWN);
        key(window, KeyEvent.KEYCODE_DPAD_DOWN);
        key(window, KeyEvent.KEYCODE_ENTER);
        // moved again, Back goes back to the place Enter saved
        CameraPipWindowManager.getInstance().setFloatWindowState(true, true);
        shadowOf(Looper.getMainLooper()).idle();
        key(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(window, KeyEvent.KEYCODE_BACK);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) window.findViewById(ViewIds.play_view).getLayoutParams();
        // A right margin of 20 and a top margin of 40 are where Left, Down, Down left the view;
        // the Right press after Enter is undone by Back.
        assertEquals(20, place.rightMargin);
        assertEquals(40, place.topMargin);
        CameraPipWindowManager.getInstance().closeCameraPip("camera_yi");
        waitFor(() -> windows().isEmpty());
    }

    @Test
    public void doorbellRingOpensTheWindowOnceAndNotForAnUnknownDevice() throws Exception {
        Intent ring = new Intent("com.xiaomi.smarthome.ACTION_DOORBELL_DID").putExtra("doorbell_did", DOOR)
                .putExtra("doorbell_status", "1").putExtra("doorbell_timestamp", "1700000000");
        app.sendBroadcast(ring);
        runStartedService();
        waitFor(() -> DoorbellFloatWindowManager.getInstance().isWindowShowing() && playing(DOOR));
        assertEquals(1, windows().size());
        // Three more rings follow: DOOR again, the unknown did cam.9999, and GARDEN. The next
        // started service belongs to GARDEN, so the first two started none.
        app.sendBroadcast(ring);
        app.sendBroadcast(new Intent(ring).putExtra("doorbell_did", "cam.9999").putExtra("doorbell_timestamp", "1700000005"));
        app.sendBroadcast(new Intent(ring).putExtra("doorbell_did", GARDEN).putExtra("doorbell_timestamp", "1700000009"));
        assertEquals(GARDEN, ((DeviceStat) runStartedService().getParcelableExtra("device_stat")).did);
        waitFor(() -> playing(GARDEN));
        // Lets a second of delayed work run before checking that no further service start was
        // queued and that GARDEN took over the single window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, windows().size());
        DoorbellFloatWindowManager.getInstance().closeWindow();
        waitFor(() -> windows().isEmpty());
    }

    @Test
    public void remoteServiceListsCamerasOnlyToTheControlCenter() throws Exception {
        // onBind on a created service returns the binder a client would get.
        IBinder service = Robolectric.buildService(RemoteCameraService.class).create().get().onBind(new Intent());
        List<String> names = new ArrayList<>();
        ICameraInfoCallback callback = new ICameraInfoCallback.Stub() {
            @Override
            public void onDataLoad(String homeName, List<CameraInfo> list) {
                names.add(homeName);
                for (CameraInfo c : list) names.add(c.name);
            }
        };
        // Outside a binder call, Binder.getCallingUid is the test's own uid, so mapping it to a
        // package sets whom the service sees as the caller.
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.other.app");
        // The caller com.other.app is refused: transact returns false and the callback adds
        // nothing to names.
        assertFalse(getAllCamera(service, callback));
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.xiaomi.mitv.smartpanel");
        // the cameras of the home that the support config of the cloud lists, as the home screen loads it
        CameraPanelExternal.instance().loadMissCameraConfig();
        waitFor(() -> !IotHelper.getCurrentHomeCameras().isEmpty());
        assertTrue(getAllCamera(service, callback));
        // The home name comes first, then each camera name in the order of the list.
        assertEquals(List.of("My Home", "Living Room Door Camera", "Study Garden Camera"), names);
    }

    /** The control center's call, written as its own copy of the interface writes it. */
    static boolean getAllCamera(IBinder service, ICameraInfoCallback callback) throws Exception {
        // Writes the interface token and then the callback binder, in the order the service's stub
        // reads them for the first transaction code. Flags 0 makes the call synchronous. The reply
        // parcel is discarded, and the boolean returned is transact's own result.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ICameraBinder.DESCRIPTOR);
        data.writeStrongBinder(callback.asBinder());
        return service.transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);
    }

    @Test
    public void pushMessageShowsTheToastWindow() throws Exception {
        // The body is a JSON string nested inside the content JSON string, and both travel as
        // extras on the push broadcast.
        String body = new JSONObject().put("did", DOOR).put("name", "Door Camera").toString();
        app.sendBroadcast(new Intent("com.xiaomi.smarthome.ACTION_RECEIVE_COMPLETE_PUSH_CONTENT").putExtra("passThrough", 1)
                .putExtra("title", "Someone is at the door")
                .putExtra("content", new JSONObject().put("type", "").put("model", "chuangmi.camera.ipc009").put("body", body).toString()));
        waitFor(() -> windows().size() == 1);
        assertEquals("Someone is at the door", ((TextView) windows().get(0).findViewById(R.id.push_toast_title)).getText().toString());
    }

    @Test
    public void alarmPushShowsTheP0WindowOnlyForTheAlarmTypes() throws Exception {
        for (String type : new String[] {"low_battery", "smoke"}) {
            String body = new JSONObject().put("did", DOOR).put("msgId", "p0." + type).put("alertType", type).toString();
            app.sendBroadcast(new Intent("com.xiaomi.smarthome.ACTION_RECEIVE_COMPLETE_PUSH_CONTENT").putExtra("passThrough", 1)
                    .putExtra("title", "Alarm: " + type)
                    .putExtra("content", new JSONObject().put("model", "chuangmi.camera.ipc009").put("body", body).toString()));
            shadowOf(Looper.getMainLooper()).idle();
            // A low_battery push must open no window; smoke then opens the only window, whose P0
            // title is read after the loop.
            if (type.equals("low_battery")) assertTrue(windows().isEmpty());
        }
        assertEquals("Alarm: smoke", ((TextView) windows().get(0).findViewById(R.id.p0_title)).getText().toString());
    }
}

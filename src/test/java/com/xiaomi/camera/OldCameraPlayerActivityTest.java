package com.xiaomi.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Device;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.camera.player.YiCamerasPlayerActivity;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import com.xiaomi.smarthome.tv.core.helper.MijiaSDKHelper;
import com.yicamera.camera.R;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldCameraPlayerActivityTest {
    /**
     * Polls up to 200 times, idling the main looper and then sleeping 50 ms, which gives a
     * condition about 10 s. On timeout it returns without an error, and the caller's asserts
     * report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static boolean playing(View cell) {
        // A cell counts as playing once both its monitor overlay and its retry layout are gone.
        return cell.findViewById(R.id.monitorLayout).getVisibility() == View.GONE && cell.findViewById(R.id.rlRetry).getVisibility() == View.GONE;
    }

    @Test
    public void gridPlaysEachCameraAndAClickOpensItFullScreenWithTheQualityMenu() throws Exception {
        CloudStandIn.start(0);
        // Blocking on the first device list waits for the app's start-up to finish before the
        // account is saved.
        MijiaSDKHelper.getDeviceListSubject().toBlocking().first(); // the app's start has run, signed out
        // signed in; the app's start then hands the account's xiaomiio token to the device SDK's People
        AccountHelper.saveAccount(RuntimeEnvironment.getApplication(), XMPassport.loginByPassword("10001", "tvpass123", null, null, "xiaomiio"));
        MijiaSDKHelper.open();
        waitFor(() -> MiotManager.getPeople() != null);
        // the data file's cameras; the door camera as an old TUTK model (its ipc009 belongs to the newer player)
        ArrayList<AbstractDevice> devices = new ArrayList<>();
        devices.add(new AbstractDevice(new Device("cam.7001", "Door", "chuangmi.camera.v2", "", true, null)));
        devices.add(new AbstractDevice(new Device("yunyi.CAMBABY7002ABCDEFGH2", "Baby", "yunyi.camera.v1", "", true, null)));
        Intent intent = new Intent("com.yicamera.ACTION_CAMERA_PLAYER").putParcelableArrayListExtra("deviceList", devices);
        // Checks that the intent's action resolves to an activity before the activity is built
        // directly.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        YiCamerasPlayerActivity activity = Robolectric.buildActivity(YiCamerasPlayerActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The wait covers both the cell count and each cell's playback. The asserts after it
        // repeat these conditions so that a timeout fails with a clear message.
        waitFor(() -> grid.getChildCount() == 2 && playing(grid.getChildAt(0)) && playing(grid.getChildAt(1)));
        assertEquals(2, grid.getChildCount());
        assertTrue(playing(grid.getChildAt(0)) && playing(grid.getChildAt(1)));

        grid.getChildAt(0).performClick();
        ViewGroup container = activity.findViewById(R.id.container);
        // After the click, the container is expected to hold one full-screen player and no grid,
        // so the wait checks that the recycler view is gone and that the first child is playing.
        waitFor(() -> container.findViewById(R.id.recycler_view) == null && playing(container.getChildAt(0)));
        View full = container.getChildAt(0);
        assertTrue(playing(full));
        assertEquals(View.VISIBLE, full.findViewById(R.id.camera_logo).getVisibility());

        // Sends the Menu press through onKeyDown directly; the check then reads the most recent
        // popup window the application showed.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Opens DeviceDetailNewActivity for an air-purifier device registered in DeviceClientManager and
 * reads what the page renders: the status, a tip row and the detail rows, for an online and an
 * offline device. The online case then writes a spec value into the device manager's map and
 * checks that the page picks it up. It also sets a switch through the "more" dialog and checks
 * both the stored value and the dialog row.
 */
package com.xiaomi.smarthome.tv.device;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvirel.api.MiotManager;
import com.xiaomi.smarthome.core.device.DeviceClientManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.ui.DeviceDetailNewActivity;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceConfigUtil;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The spec device page of an air purifier: its rows from the device, a switch set in the "more" dialog. */
@RunWith(RobolectricTestRunner.class)
public class SpecDevicePageTest {

    /**
     * The device is put in DeviceClientManager before the activity is built, so the page can look
     * it up by the "did" extra. setup() runs the activity through create, start and resume before
     * returning it.
     */
    private DeviceDetailNewActivity open(String did, boolean online) {
        CoreApi.init(RuntimeEnvironment.getApplication());
        Device device = new Device();
        device.did = did;
        device.name = "Purifier " + did;
        device.specUrn = DeviceConfigUtil.AIR_PURIFIER;
        device.isOnline = online;
        DeviceClientManager.getInstance().setDevices(Arrays.asList(device));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailNewActivity.class)
                .putExtra("did", did).putExtra("device_name", device.name).putExtra("model", "zhimi.airpurifier.ma4");
        return Robolectric.buildActivity(DeviceDetailNewActivity.class, intent).setup().get();
    }

    /**
     * Each detail item view holds a TextView with id content, which this reads. If the page has no
     * view with viewId, the outer lookup returns null and the call fails.
     */
    private static String text(DeviceDetailNewActivity page, int viewId) {
        return ((TextView) page.findViewById(viewId).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void showsTheRowsAndSetsASwitchOnTheDevice() throws Exception {
        DeviceDetailNewActivity page = open("ap.6001", true);
        assertEquals("Online", ((TextView) page.findViewById(R.id.tv_text_2)).getText().toString());
        ViewGroup tips = page.findViewById(R.id.llItem1);
        assertEquals("Filter life left: 80%", ((TextView) tips.getChildAt(0).findViewById(R.id.tv_text_3)).getText().toString());
        assertEquals("23°C", text(page, R.id.detailItemView2));
        assertEquals("45%", text(page, R.id.detailItemView22));
        assertEquals("12", text(page, R.id.detailItemViewPm25));
        assertEquals("On", text(page, R.id.detailItemView6));
        // A value the device reports later reaches the page.
        ShadowLooper.idleMainLooper();
        // Key 3.8 is the one the temperature row shows. Writing 25 there and letting four seconds
        // of looper time pass turns "23°C" into "25°C".
        MiotManager.getDeviceManager().getSpecValues("ap.6001").put("3.8", 25);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("25°C", text(page, R.id.detailItemView2));

        page.findViewById(R.id.btn_5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.item_list);
        // The third dialog row (index 2) maps to key 8.1. The click stores true there, and the
        // row's own text reads "On" once the looper has run.
        rows.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, MiotManager.getDeviceManager().getSpecValues("ap.6001").getBoolean("8.1"));
        assertEquals("On", ((TextView) rows.getChildAt(2).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void anOfflineDeviceShowsNoValues() {
        DeviceDetailNewActivity page = open("ap.6002", false);
        assertEquals("Offline", ((TextView) page.findViewById(R.id.tv_text_2)).getText().toString());
        // An offline device gets no tip rows, and its detail rows keep the "--" placeholder.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.llItem1)).getChildCount());
        assertEquals("--", text(page, R.id.detailItemView2));
    }
}

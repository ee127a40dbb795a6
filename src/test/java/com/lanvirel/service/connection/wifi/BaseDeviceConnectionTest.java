/*
 * Drives BaseDeviceConnection under Robolectric. A faked scan offers one WPA2 network; the test
 * picks it, types a password, and fakes the system's report that the phone joined. It then waits
 * for the cloud step's success title, checks that the password was stored for that BSSID, and taps
 * the finish link, which must send a connection log. Finally it presses finish. The caller's
 * handler must get exactly one success, and the activity must end with RESULT_OK and be finishing.
 */
package com.lanvirel.service.connection.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvirel.api.ICompletionHandler;
import com.lanvirel.common.device.Device;
import com.lanvirel.common.device.DeviceType;
import com.lanvirel.common.people.PeopleFactory;
import com.lanvirel.service.R;
import com.lanvirel.service.common.report.LogReporter;
import com.lanvirel.service.common.storage.StorageManager;
import com.lanvirel.service.connection.BinderParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Wi-Fi connection screen from its start: pick a network, the phone joins it, the cloud answers, done. */
@RunWith(RobolectricTestRunner.class)
public class BaseDeviceConnectionTest {

    @Test
    public void joinsTheChosenNetworkChecksTheCloudAndReportsSuccess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.BSSID = "02:00:00:00:00:01";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        // getScanResults on the shadow WifiManager now returns this single network, so the list
        // has one row, at position 0.
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        List<String> answers = new ArrayList<>();
        // Each callback is recorded in order, so the last check sees both how many answers arrived
        // and what kind; a failure would appear as "failed" with its code.
        ICompletionHandler caller = new ICompletionHandler.Stub() {
            @Override
            public void onSucceed() {
                answers.add("ok");
            }

            @Override
            public void onFailed(int errorCode, String description) {
                answers.add("failed " + errorCode);
            }
        };
        // The handler reaches the activity as a binder inside a BinderParcel, and the activity's
        // answers come back to the Stub held here.
        Intent intent = new Intent(app, BaseDeviceConnection.class)
                .putExtra("people", PeopleFactory.createPeople("token", "1001", "security", 0))
                .putExtra("device", new Device("plug.3001", "New Plug", "chuangmi.plug.m1", "", false, new DeviceType("Chuangmi", "Plug")))
                .putExtra("handler", new BinderParcel(caller.asBinder()))
                .putExtra("gotoBindView", true);
        BaseDeviceConnection screen = Robolectric.buildActivity(BaseDeviceConnection.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the scan's results arrive

        screen.findViewById(R.id.wifi_ssid_toggle).performClick();
        ListView networks = screen.findViewById(R.id.unconn_wifi_list);
        // Row 0 is asked for from the adapter, not taken from the list's children. Clicking the
        // name's parent view, the row itself, then chooses the network.
        TextView row = networks.getAdapter().getView(0, null, networks).findViewById(R.id.wifi_name);
        assertEquals("Home", row.getText().toString());
        ((android.view.View) row.getParent()).performClick();
        ((TextView) screen.findViewById(R.id.wifi_password_editor)).setText("secret");
        screen.findViewById(R.id.next_btn).performClick();

        // the phone joins the network, as the system reports it
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("Home");
        shadowOf(joined).setNetworkId(7);
        // The connection info is set before the broadcast is sent, so anything that reads
        // WifiManager when the broadcast arrives already sees SSID Home and network id 7.
        shadowOf(wifi).setConnectionInfo(joined);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // then the cloud step
        TextView cloud = screen.findViewById(R.id.connecting_main_title);
        // Polls up to 50 times, sleeping 100 ms of real time and advancing the looper 100 ms on
        // each pass. That gives the cloud step about 5 s on both clocks to show the success title.
        for (int i = 0; i < 50 && !cloud.getText().toString().equals(screen.getString(R.string.kuailian_success)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(screen.getString(R.string.kuailian_success), cloud.getText().toString());
        // The password typed earlier must be saved under the scanned BSSID.
        assertEquals("secret", StorageManager.getInstance().getWifiRecordDao().findByBssid("02:00:00:00:00:01").password);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the device step
        TextView finishNow = screen.findViewById(R.id.finish_title);
        Spanned link = (Spanned) finishNow.getText();
        // Calls onClick directly on the first ClickableSpan of the finish text. The first report
        // logged must then be of type wifi_conn_log.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(finishNow);
        assertEquals("wifi_conn_log", LogReporter.REPORTS.get(0).getString("type"));
        screen.findViewById(R.id.finish_success_btn).performClick();
        // Exactly one success, and no failure, must have reached the handler.
        assertEquals(Collections.singletonList("ok"), answers);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}

/*
 * Drives WalkingPadV3DetailView, hosted by a bare TVCommonActivity, through its D-pad handlers. It
 * checks both the rows the page shows and the spec values it writes into the device manager's map.
 * open() builds the page for a did and fills the shared mActivity and mPage fields, so each test
 * calls it first; row() and spec() then read the page's list and the stored values. The tests that
 * change wp.3001's stored values put them back before they end.
 */
package com.xiaomi.smarthome.tv.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import com.lanvirel.api.MiotManager;
import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.device.delegate2.WalkingPadV3DetailView;
import com.xiaomi.smarthome.tv.ui.TVCommonActivity;
import com.xiaomi.smarthome.tv.ui.view.WalkingpadTextView;
import com.xiaomi.smarthome.tv.ui.view.bean.ItemDetailV2Bean;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The walking-pad page: values read from the pad, D-pad keys set on it and read back. */
@RunWith(RobolectricTestRunner.class)
public class WalkingPadDetailTest {

    private TVCommonActivity mActivity;
    private WalkingPadV3DetailView mPage;

    private void open(String did) {
        CoreApi.init(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(TVCommonActivity.class).setup().get();
        Device device = new Device();
        device.did = did;
        device.name = "Pad " + did;
        mPage = new WalkingPadV3DetailView(mActivity, device, new AbstractDevice(new com.mi.iot.common.instance.Device(did)));
        // Runs the work the page posted while it was built, so the first values are on screen
        // before any assertion.
        ShadowLooper.idleMainLooper();
    }

    private String row(int pos) {
        ListView list = mActivity.findViewById(R.id.item_list);
        // Items of the item_list adapter are ItemDetailV2Bean. The row text is taken from the
        // bean's content, not from a view.
        return ((ItemDetailV2Bean) list.getAdapter().getItem(pos)).getContent();
    }

    private JSONObject spec(String did) {
        return MiotManager.getDeviceManager().getSpecValues(did);
    }

    /**
     * Idles the looper after every press so each write lands before the next key is handled.
     */
    private void stepSpeed(boolean up, int times) {
        for (int i = 0; i < times; i++) {
            if (up) {
                mPage.onDPadRightPress();
            } else {
                mPage.onDPadLeftPress();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsThePadAndStepsTheSpeedOnItReadingItBack() throws Exception {
        open("wp.3001");
        assertEquals("1.23", ((WalkingpadTextView) mActivity.findViewById(R.id.distance)).getContent());
        assertEquals("01:02:05", ((WalkingpadTextView) mActivity.findViewById(R.id.time)).getContent());
        assertEquals("04321", ((WalkingpadTextView) mActivity.findViewById(R.id.steps)).getContent());
        assertEquals("On", row(0));
        assertEquals("2.0 km/h", row(3));

        // Three Downs move the focus from the switch row (0) to the speed row (3). One Right then
        // raises 2.0 by a 0.5 step to 2.5.
        mPage.onDPadDownPress();
        mPage.onDPadDownPress();
        mPage.onDPadDownPress();
        stepSpeed(true, 1);
        assertEquals(2.5, spec("wp.3001").getDouble("2.3"), 0);
        // The stored value changes at once, but the row shows it only after four seconds of looper
        // time.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("2.5 km/h", row(3));

        // At the bounds the pad is not written and a hint shows.
        stepSpeed(true, 10);
        // From 2.5, seven steps reach 6.0 (2.5 + 7 × 0.5); the other three presses change nothing.
        assertEquals(6.0, spec("wp.3001").getDouble("2.3"), 0);
        stepSpeed(true, 1);
        assertEquals("Already at the highest speed", ShadowToast.getTextOfLatestToast());
        stepSpeed(false, 12);
        // From 6.0, eleven steps reach 0.5 (6.0 − 11 × 0.5), and the twelfth press only shows the
        // lowest-speed hint.
        assertEquals(0.5, spec("wp.3001").getDouble("2.3"), 0);
        assertEquals("Already at the lowest speed", ShadowToast.getTextOfLatestToast());

        // Up to the switch row: Left switches the pad off.
        for (int i = 0; i < 3; i++) {
            mPage.onDPadUpPress();
        }
        stepSpeed(false, 1);
        assertEquals(false, spec("wp.3001").getBoolean("2.1"));
        // Puts back the switch and the 2.0 km/h speed this test started from, for other tests that
        // open wp.3001.
        spec("wp.3001").put("2.1", true).put("2.3", 2.0);
    }

    @Test
    public void aRowLeftBeforeItsWriteIsConfirmedTakesKeysAgain() throws Exception {
        open("wp.3001");
        for (int i = 0; i < 3; i++) {
            mPage.onDPadDownPress();
        }
        mPage.onDPadRightPress(); // 2.0 -> 2.5, confirmed after the focus went up
        mPage.onDPadUpPress();
        ShadowLooper.idleMainLooper();
        // Back on the speed row after the confirmation, a Right is taken again and builds on the
        // confirmed value: 2.5 plus one step gives 3.0.
        mPage.onDPadDownPress();
        stepSpeed(true, 1);
        assertEquals(3.0, spec("wp.3001").getDouble("2.3"), 0);
        spec("wp.3001").put("2.3", 2.0);
    }

    @Test
    public void anOfflinePadKeepsItsPlaceholdersAndIgnoresKeys() throws Exception {
        open("wp.3002");
        // Ten seconds of looper time pass, and the step counter keeps its "00000" placeholder.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("00000", ((WalkingpadTextView) mActivity.findViewById(R.id.steps)).getContent());
        // A Right on the offline pad writes nothing, so the switch key 2.1 stays false.
        mPage.onDPadRightPress();
        ShadowLooper.idleMainLooper();
        assertEquals(false, spec("wp.3002").getBoolean("2.1"));
        assertTrue(mPage.getActivity() == mActivity);
    }
}

/*
 * Renders a lamp's card into a bare activity and checks that its slider shows the lamp's
 * brightness and that pressing the right key changes the value on the lamp. renderLampCard puts
 * the brightness into ControlCardInfoManager before the card is rendered, so the card can read it
 * from there. pressRight sends the key to the bar, then idles the main looper so that work the key
 * posts runs before the assertions. Each test uses its own did, so a value stored under one test's
 * did is never read by another test.
 */
package com.xiaomi.smarthome.newui;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lanvirel.api.MiotManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.card.Card;
import com.xiaomi.smarthome.newui.card.CardRender_2_item_title_operation;
import com.xiaomi.smarthome.newui.card.ControlCardInfoManager;
import com.xiaomi.smarthome.newui.card.Operation;
import com.xiaomi.smarthome.newui.card.profile.GradientSlideCardItem;
import com.xiaomi.smarthome.newui.card.profile.ProfileCard;
import com.xiaomi.smarthome.newui.card.profile.ProfileCardType;
import com.xiaomi.smarthome.tv.ui.TVCommonActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A lamp's card: its sliders show the lamp's values and the right key sets the next one on the lamp. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCardTest {

    /**
     * The card gets two slider items. piid 2 has the range 1 to 100 and piid 3 has the range 1700
     * to 6500, and each item has one Operation on siid 2 with its own piid. Only "prop.2.2" gets a
     * value. findViewById returns the first view with the seekbar id it finds, and the tests treat
     * that view as the brightness bar.
     */
    private SeekBar renderLampCard(String did, boolean online, Object brightness) {
        TVCommonActivity activity = Robolectric.buildActivity(TVCommonActivity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        activity.setContentView(parent);
        Device lamp = new Device();
        lamp.did = did;
        lamp.isOnline = online;
        ControlCardInfoManager.getInstance().setProp(did, "prop.2.2", brightness);
        ProfileCard card = new ProfileCard();
        ArrayList<GradientSlideCardItem> items = new ArrayList<>();
        for (int piid = 2; piid <= 3; piid++) {
            ProfileCardType type = new ProfileCardType(Card.CardType.SHAPE_LONG);
            card.cardTypes.add(type);
            GradientSlideCardItem item = new GradientSlideCardItem(type);
            item.setProp("prop.2." + piid, piid == 2 ? 1 : 1700, piid == 2 ? 100 : 6500,
                    Collections.singletonList(new Operation(2, piid)));
            items.add(item);
        }
        new CardRender_2_item_title_operation<ProfileCard, ProfileCardType, String>(card, items, parent, activity, lamp).render();
        return parent.findViewById(R.id.seekbar);
    }

    private static void pressRight(SeekBar bar) {
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Without this idle, the value the key sets might not yet have reached the device manager
        // or the card cache when the test checks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRightKeySetsTheNextBrightnessOnTheLamp() throws Exception {
        SeekBar brightness = renderLampCard("lamp.5001", true, 50);
        // The bar's progress is the value minus the minimum of 1, so a value of 50 gives a
        // progress of 49.
        assertEquals(49, brightness.getProgress());
        pressRight(brightness);
        // One right press moves the progress from 49 to 50, which is the value 50 + 1 = 51. That
        // value reaches both the lamp's spec values and the card cache.
        assertEquals(51, MiotManager.getDeviceManager().getSpecValues("lamp.5001").getInt("2.2"));
        assertEquals(51, ControlCardInfoManager.getInstance().getProp("lamp.5001", "prop.2.2"));
    }

    @Test
    public void aDecimalValueFromTheCloudMovesTheBar() {
        // The value is a Double (50.0) instead of an Integer here, and it must give the same
        // progress of 49.
        assertEquals(49, renderLampCard("lamp.5003", true, 50.0).getProgress());
    }

    @Test
    public void anOfflineLampKeepsItsValue() throws Exception {
        SeekBar brightness = renderLampCard("lamp.5002", false, 50);
        pressRight(brightness);
        // When the lamp is offline, the device manager reports 20 for this did instead of 51, and
        // the card cache keeps the value 50 it was given.
        assertEquals(20, MiotManager.getDeviceManager().getSpecValues("lamp.5002").getInt("2.2"));
        assertEquals(50, ControlCardInfoManager.getInstance().getProp("lamp.5002", "prop.2.2"));
    }
}

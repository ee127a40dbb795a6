/*
 * Robolectric test that turns device JSON into the helper's RemoteViews, inflates the first of
 * them into a FrameLayout and reads back text and visibility. A purifier record checks the device
 * name and three formatted property values, and the helper's default JSON checks that the device
 * area is hidden.
 */
package com.xiaomi.smarthome.tv.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice assistant's device widget: a device's JSON to the RemoteViews it shows. */
@RunWith(RobolectricTestRunner.class)
public class VoiceWidgetViewHelperTest {

    /**
     * Casts without a check: an id missing from the widget gives a NullPointerException, and a
     * view that is not a TextView gives a ClassCastException.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceJsonBecomesItsWidgetAndTheDefaultOneShowsNoDevice() {
        Context app = RuntimeEnvironment.getApplication();
        String purifier = "{\"category\":\"air-purifier\",\"type\":\"urn:miot-spec:device:air-purifier:00000A05:zhimi-v1\","
                + "\"name\":\"Bedroom purifier\",\"on\":true,\"air-purifier-fan-speed\":3,\"pm2.5-density\":12,"
                + "\"filter-life-level\":80,\"relative-humidity\":45}";
        // apply inflates the layout against the application, so its resources must resolve under
        // Robolectric; only element 0 of the returned array is read.
        View widget = VoiceWidgetViewHelper.buildViews(purifier)[0].apply(app, new FrameLayout(app));
        assertEquals("Bedroom purifier", text(widget, R.id.widget_device_name));
        // The raw values differ from the shown text (fan speed 3 shows as Medium, pm2.5 value 12
        // as 012), so these lines check the helper's formatting.
        assertEquals("Medium", text(widget, R.id.widget_prop_value));
        assertEquals("012", text(widget, R.id.widget_prop_value2));
        assertEquals("Filter 80%", text(widget, R.id.widget_prop_value4));

        // the default request names no device: no device area
        View none = VoiceWidgetViewHelper.buildViews(VoiceWidgetViewHelper.buildDefaultJson())[0].apply(app, new FrameLayout(app));
        assertEquals(View.GONE, none.findViewById(R.id.widget_device).getVisibility());
    }
}

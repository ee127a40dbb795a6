/*
 * Inflates the camera list layout and checks that the recycler view id kept as a plain number in
 * ViewIds equals the generated R id and finds a RecyclerView.
 */
package com.xiaomi.smarthome.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import app.res.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void layoutInflatesWithTheIdsTheCodeHoldsAsNumbers() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.camera_list_fragment, null);
        // If the two numbers drifted apart, code finding views through ViewIds would look up an id
        // the layout never assigns.
        assertEquals(ViewIds.recycler_view, R.id.recycler_view);
        assertTrue(root.findViewById(ViewIds.recycler_view) instanceof RecyclerView);
    }
}

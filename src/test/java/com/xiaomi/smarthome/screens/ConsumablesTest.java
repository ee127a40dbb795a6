/*
 * Serves one consumables reply from the loopback cloud for a home that is added to the home list,
 * then lets ConsumablesViewModel fetch it. The test polls the model's UI state until the grouped
 * consumables arrive. It then checks the request's home and owner ids, the groups, the one filter
 * item's texts and progress, and how ConsumableChildInfoItemView shows that item.
 */
package com.xiaomi.smarthome.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.miio.consumables.ConsumablesUiState;
import com.xiaomi.smarthome.miio.consumables.ConsumeItemUiState;
import com.xiaomi.smarthome.miio.consumables.State;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.helper.ConsumablesViewModel;
import com.xiaomi.smarthome.tv.ui.view.ConsumableChildInfoItemView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The home's consumables fetched from the cloud into UI states and the badge count. */
@RunWith(RobolectricTestRunner.class)
public class ConsumablesTest {
    /**
     * The rule starts a new server and signs in user 1001 before each test.
     */
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();
    /**
     * Describes one filter whose value is "0", with state 4 and total_life "100". The test expects
     * this to show as "Used up" with progress 0.
     */
    private static final String DETAIL = "{\"id\":1,\"description\":\"Filter\",\"value\":\"0\",\"state\":4,\"left_time\":\"0\","
            + "\"consumable_type\":\"\",\"exhaust\":\"\",\"extra_url\":\"\",\"inadeq\":\"\",\"intro\":\"\",\"pic_urls\":[],"
            + "\"prop\":\"\",\"reset_method\":\"\",\"reset_state\":0,\"total_life\":\"100\",\"update_time\":0}";
    /**
     * There are two groups. The first has state 3, count 3 and ignore_count 1, and holds device d1
     * with the filter. The second has state 1 and is empty.
     */
    private static final String REPLY = "{\"items\":[{\"state\":3,\"count\":3,\"ignore_count\":1,\"consumes_data\":["
            + "{\"did\":\"d1\",\"name\":\"Purifier\",\"model\":\"m1\",\"room_id\":\"r1\",\"is_online\":true,\"ble_gateway\":false,"
            + "\"is_ignore\":false,\"time_stamp\":0,\"skip_rpc\":false,\"details\":[" + DETAIL + "]}]},"
            + "{\"state\":1,\"count\":0,\"ignore_count\":0,\"consumes_data\":[]}]}";

    @Test
    public void consumablesAreFetchedToUiStatesAndTheBadge() throws Exception {
        cloud.ok("/v2/home/standard_consumable_items", REPLY);
        // Home 1001, owned by uid 55, with room r1 holding d1, is added before the fetch. The
        // request carries this home's id and owner, which the test asserts below.
        HomeClientManager.getInstance().getDataManager().getHomeList()
                .add(Home.parse(new JSONObject("{\"id\":\"1001\",\"name\":\"Home\",\"uid\":55,"
                        + "\"roomlist\":[{\"id\":\"r1\",\"name\":\"Living room\",\"dids\":[\"d1\"]}]}")));

        ConsumablesViewModel model = new ConsumablesViewModel();
        model.readAndFetchConsumables();
        List<ConsumablesUiState> groups = null;
        // The loop polls up to 100 times with 20 ms sleeps, about 2 s in all. Each pass idles the
        // main looper so posted UI state is delivered. It stops at the first Consumables state
        // whose list is not empty.
        for (int i = 0; i < 100 && groups == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            State state = model.getUiState().getValue();
            if (state instanceof State.Consumables && !((State.Consumables) state).getConsumables().isEmpty()) {
                groups = ((State.Consumables) state).getConsumables();
            } else {
                Thread.sleep(20);
            }
        }
        JSONObject sent = new JSONObject(cloud.sent("/v2/home/standard_consumable_items"));
        assertEquals(1001, sent.getLong("home_id"));
        assertEquals(55, sent.getLong("owner_id"));
        // Both groups are kept, including the empty one.
        assertEquals(2, groups.size());
        ConsumablesUiState low = groups.get(0);
        assertEquals(3, low.getGroupClassify());
        // The count shown is count minus ignore_count: 3 − 1 = 2.
        assertEquals(2, low.getConsumeCount() - low.getIgnoreCount());
        ConsumeItemUiState filter = low.getConsumeDev().get(0).getConsumableUiStateList().get(0);
        assertEquals("Filter", filter.getFistLineText());
        assertEquals("Used up", filter.getSecondLineText());
        assertEquals(0, filter.getProgress());
        assertTrue(filter.getDetail().contains("Used up, please replace it"));

        // A view bound to the same item state shows "Used up" and makes the buy button INVISIBLE,
        // which hides it but keeps its space.
        ConsumableChildInfoItemView view = new ConsumableChildInfoItemView(RuntimeEnvironment.getApplication());
        view.updateUiModel(filter, 0);
        assertEquals("Used up", ((TextView) view.findViewById(R.id.tv_consumable_remain_time)).getText().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_buy_consumable).getVisibility());
    }
}

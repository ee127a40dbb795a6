/*
 * Loads a home with one room, r1, and that room's quick and recommended scenes through
 * LoopbackCloud replies. It then checks SceneActivity, RecommandSceneActivity and the home row in
 * HomeHeaderView against them. setUp() sets both scene-list replies, waits until both loads have
 * emitted and clears r1's stored order, so each test starts from the same lists; a test that wants
 * a stored order writes it after that. sceneActivity() and mode() open the editor and switch it
 * into edit or sort mode. The sort test reads the stored order back only after the activity is
 * destroyed.
 */
package com.xiaomi.smarthome.tv.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.RecommandSceneActivity;
import com.xiaomi.smarthome.tv.ui.SceneActivity;
import com.xiaomi.smarthome.tv.ui.view.HomeHeaderView;
import com.xiaomi.smarthome.tv.ui.view.SceneDetailPopWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** A room's scenes from the cloud in the scene editor and the recommended-scene pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-xhdpi")
public class SceneScreensTest {
    /**
     * Path prefix shared by every scene-service reply and by the request that cloud.sent reads
     * back.
     */
    private static final String SERVICE = "/appgateway/miot/appsceneservice/AppSceneService/";
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();

    @Before
    public void setUp() throws Exception {
        // Cleared first so the home list holds only h1, whose single room r1 lists no devices.
        HomeClientManager.getInstance().getDataManager().getHomeList().clear();
        HomeClientManager.getInstance().getDataManager().getHomeList().add(Home.parse(new JSONObject(
                "{\"id\":\"h1\",\"name\":\"Home\",\"uid\":55,\"roomlist\":[{\"id\":\"r1\",\"name\":\"Living room\",\"dids\":[]}]}")));
        StringBuilder scenes = new StringBuilder();
        // Builds five scenes whose ids are "10" followed by i, so 101 to 105, named Scene 1 to
        // Scene 5. The comma goes before every entry but the first.
        for (int i = 1; i <= 5; i++) {
            scenes.append(i > 1 ? "," : "").append("{\"scene_id\":\"10").append(i).append("\",\"scene_name\":\"Scene ").append(i)
                    .append("\",\"template_id\":\"\",\"scene_type\":1}");
        }
        cloud.ok(SERVICE + "GetSpeedySceneList", "{\"list\":[{\"room_type\":2,\"room_id\":\"r1\",\"scene_list\":[" + scenes + "]}]}");
        cloud.ok(SERVICE + "GetRecommendSceneList", "{\"list\":[{\"room_type\":2,\"room_id\":\"r1\",\"scene_list\":["
                + "{\"template_id\":7,\"name\":\"Unknown\",\"qr_code\":\"q0\"},"
                + "{\"template_id\":1343905190336802816,\"name\":\"Good night\",\"qr_code\":\"https://qr/gn\"},"
                + "{\"template_id\":1323546968919769088,\"name\":\"Go home\",\"qr_code\":\"https://qr/gh\"}]}]}");
        // A one-element array is a counter the lambdas can change; each load bumps it once it
        // emits.
        int[] loaded = new int[1];
        MainDataManager.getInstance().loadSpeedySceneFromServer("h1").subscribe(x -> loaded[0]++);
        MainDataManager.getInstance().loadRecommandSceneFromServer("h1").subscribe(x -> loaded[0]++);
        // Blocks until both loads have emitted, so the data managers hold the lists before any
        // screen is built.
        LoopbackCloud.await(() -> loaded[0] == 2);
        // An empty order for r1 wipes any order an earlier test stored.
        SceneDataUtil.getInstance().storeSceneListOrder("r1", "");
    }

    private static String name(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        // Callers therefore ask only for rows the list has bound.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    private static ActivityController<SceneActivity> sceneActivity() {
        SceneDataUtil.getInstance().getHomePageSceneListByRoom("r1", true); // as the home row shows them
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class)
                .putExtra("roomId", "r1").putExtra("name", "Living room");
        ActivityController<SceneActivity> controller = Robolectric.buildActivity(SceneActivity.class, intent).setup();
        // Runs what the activity posted during setup so both lists are filled before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void mode(SceneActivity activity, int tab) {
        View anchor = activity.findViewById(R.id.scene_home_list);
        // A fresh pop window is built but never shown. Clicking its edit or sort view directly
        // changes the activity's mode: tab 1 picks edit, and any other value picks sort.
        new SceneDetailPopWindow(activity, anchor, false).getContentView()
                .findViewById(tab == 1 ? R.id.pop_edit : R.id.pop_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sceneListsAreShownAndASortedOrderIsStoredForTheHomeRow() {
        ActivityController<SceneActivity> controller = sceneActivity();
        SceneActivity activity = controller.get();
        RecyclerView home = activity.findViewById(R.id.scene_home_list);
        RecyclerView other = activity.findViewById(R.id.scene_all_list);
        assertEquals(4, home.getAdapter().getItemCount());
        assertEquals("Scene 1", name(home, 0));
        assertEquals(4, other.getAdapter().getItemCount());
        assertEquals("Go home", name(other, 3));

        mode(activity, 2);
        // In sort mode a Right moves the first home scene one place on, so the order
        // 101,102,103,104 becomes 102,101,103,104.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The order is read only after destroy, so the Back key and the teardown between them must
        // have stored it.
        controller.pause().stop().destroy();

        assertEquals("102,101,103,104", SceneDataUtil.getInstance().getSceneListOrder("r1"));
        // The home row follows the stored order, so Scene 2 now leads.
        assertEquals("Scene 2", SceneDataUtil.getInstance().getHomePageSceneListByRoom("r1", true).get(0).getName());
    }

    @Test
    public void theLastHomeSceneStaysInTheHomeList() {
        // With "105" stored, the home list holds only Scene 5.
        SceneDataUtil.getInstance().storeSceneListOrder("r1", "105");
        SceneActivity activity = sceneActivity().get();
        RecyclerView home = activity.findViewById(R.id.scene_home_list);
        mode(activity, 1);
        // In edit mode a click on a home scene would take it off the list. Here the last one
        // stays, and the toast checked below is shown instead.
        home.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("请至少保留一个", ShadowToast.getTextOfLatestToast());
        assertEquals(1, home.getAdapter().getItemCount());
        assertEquals("Scene 5", name(home, 0));
    }

    @Test
    public void sortKeysWithTheFocusInTheOtherListLeaveTheHomeRow() {
        SceneDataUtil.getInstance().storeSceneListOrder("r1", "105");
        SceneActivity activity = sceneActivity().get();
        RecyclerView home = activity.findViewById(R.id.scene_home_list);
        RecyclerView other = activity.findViewById(R.id.scene_all_list);
        mode(activity, 2);
        // The focus sits in the other list, so the Right below moves no home scene and the
        // single-entry home list is unchanged.
        other.findViewHolderForAdapterPosition(2).itemView.requestFocus();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, home.getAdapter().getItemCount());
        assertEquals("Scene 5", name(home, 0));
    }

    @Test
    public void recommendedScenesOpenAtTheChosenOneAndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommandSceneActivity.class)
                .putExtra(RecommandSceneActivity.PARAM_ID, "1323546968919769088").putExtra(RecommandSceneActivity.PARAM_ROOM_ID, "r1");
        RecommandSceneActivity activity = Robolectric.buildActivity(RecommandSceneActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.title);
        // Expects a title other than the reply's name "Go home" for this template, and no right
        // arrow.
        assertEquals("Welcome home", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.icon_right).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_qr)).getDrawable());

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Lets delayed main-looper work of up to one second run before the title is read again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Good night", title.getText().toString());
        // At Good night the left arrow is gone too. So the entry with template 7, listed first in
        // the reply, is not offered as a page before it.
        assertEquals(View.GONE, activity.findViewById(R.id.icon_left).getVisibility());
    }

    @Test
    public void aHomeRowSceneRunsInTheCloudAndItsErrorsAreToasts() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The header is inflated into a plain Activity and given room r1, so the home row is
        // tested without the rest of the home screen.
        HomeHeaderView header = (HomeHeaderView) activity.getLayoutInflater().inflate(R.layout.tab_item_header, null);
        activity.setContentView(header);
        header.setRoomInfo("r1", "Living room", activity);
        header.refreshView(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView row = header.findViewById(R.id.scene_list);
        assertEquals(5, row.getAdapter().getItemCount());

        cloud.ok(SERVICE + "RunScene", "{}");
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits on the toast count because the run request finishes off the main thread.
        LoopbackCloud.await(() -> ShadowToast.shownToastCount() == 1);
        // The request body carries the clicked scene's id: position 0 is scene 101.
        assertEquals(101, new JSONObject(cloud.sent(SERVICE + "RunScene")).optLong("scene_id"));
        assertEquals("正在为你执行「Scene 1」", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Each entry is "code,message". String.split drops trailing empty strings, so "-1," yields
        // only ["-1"] and an empty message is sent, while "-6,userScene not exists" yields both
        // parts. The toasts array pairs with these by index: -1 gives scene_expired, -6 and
        // -4003404 give scene_expired_not_exists, and -3 gives smarthome_scene_start_error.
        String[] errors = {"-1,", "-6,userScene not exists", "-4003404,", "-3,"};
        int[] toasts = {R.string.scene_expired, R.string.scene_expired_not_exists, R.string.scene_expired_not_exists,
                R.string.smarthome_scene_start_error};
        for (int i = 0; i < errors.length; i++) {
            String[] error = errors[i].split(",");
            // replies.put replaces the reply for the same path, overriding the success reply set
            // above.
            cloud.replies.put(SERVICE + "RunScene", "{\"code\":" + error[0] + ",\"message\":\"" + (error.length > 1 ? error[1] : "") + "\"}");
            // Reset before each click so shownToastCount counts only this click's toast.
            ShadowToast.reset();
            row.findViewHolderForAdapterPosition(1).itemView.performClick();
            LoopbackCloud.await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }

        row.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The item at position 4 of the five-item row starts SceneActivity, read back as the next
        // intent started from the host activity.
        assertEquals(SceneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

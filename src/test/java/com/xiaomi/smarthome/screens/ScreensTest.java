/*
 * Covers the privacy document screens, the menu that opens them, withdrawing consent, the one-time
 * upload of consent to the loopback cloud, the web screen and the developer screen. Each test
 * builds its activity with Robolectric and checks the views, the stored settings or the intent
 * started next. In the upload test, LoopbackCloud.await and settle drive the main looper while the
 * request runs off it.
 */
package com.xiaomi.smarthome.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.core.utils.SystemApi;
import com.xiaomi.smarthome.framework.push.PushManager;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.CommonWebActivity;
import com.xiaomi.smarthome.tv.ui.DeveloperActivity;
import com.xiaomi.smarthome.tv.ui.PrivacyActivity;
import com.xiaomi.smarthome.tv.ui.PrivacyDownLoadActivity;
import com.xiaomi.smarthome.tv.ui.PrivacyPreActivity;
import com.xiaomi.smarthome.tv.ui.TVBaseActivityTest;
import com.xiaomi.smarthome.tv.ui.view.dialog.CommonDialog;
import com.xiaomi.smarthome.tv.utils.PrivacyUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Privacy documents, consent withdrawal and its upload, and the developer screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The cloud is set up and signed in before each test, although only the upload test talks to
     * it.
     */
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void privacyPolicyIsShown() {
        // Type 2 opens the Privacy Policy. On the download screen, type 1 shows the User Agreement
        // text with a QR code drawn as a bitmap.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(app, PrivacyActivity.class).putExtra("type", 2)).setup().get();
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.content)).getText().toString().contains("Privacy Policy of Smart Home"));

        PrivacyDownLoadActivity download = Robolectric.buildActivity(PrivacyDownLoadActivity.class,
                new Intent(app, PrivacyDownLoadActivity.class).putExtra("type", 1)).setup().get();
        assertTrue(((ImageView) download.findViewById(R.id.iv_qr)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((TextView) download.findViewById(R.id.tv_content1)).getText().toString().contains("User Agreement"));
    }

    @Test
    public void theMenuOpensTheChosenDocument() throws Exception {
        PrivacyPreActivity menu = Robolectric.buildActivity(PrivacyPreActivity.class).setup().get();
        // Each key is sent as a down event followed by an up event. Down then Center opens the
        // menu's second entry, which starts PrivacyActivity with type 2.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void withdrawnConsentIsAskedForAgain() {
        // The consent is first stored as given (2) so that the test can see the dialog withdraw
        // it.
        SharePrefsManager.setSettingInt(app, "key_common_info", "privacy_login3", 2);
        PrivacyActivity host = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        CommonDialog.newInstance(2).show(host.getSupportFragmentManager(), null);
        // Idling the looper lets show() commit the fragment, so that getFragments() can find the
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CommonDialog dialog = (CommonDialog) host.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // OK on a type 2 dialog resets privacy_login3 to 0 and finishes the host. The default of 2
        // in the read ensures that a missing key would fail the check.
        assertEquals(0, SharePrefsManager.getSettingInt(app, "key_common_info", "privacy_login3", 2));
        assertTrue(host.isFinishing());
        // Any later checked activity now starts PrivacyEnterActivity to ask for consent again.
        TVBaseActivityTest.Checked next = Robolectric.buildActivity(TVBaseActivityTest.Checked.class).setup().get();
        assertEquals("com.xiaomi.smarthome.tv.ui.PrivacyEnterActivity",
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentIsUploadedOnce() throws Exception {
        cloud.ok(PrivacyUtil.PATH_AGREE_PRIVACY, "{}");
        // The stored agree time of 1234 is what is sent. After a successful upload,
        // privacy_upload_101 is set to the same value, and that is the condition await waits for.
        SharePrefsManager.setSettingLong(app, "key_common_info", "privacy_agree_time", 1234L);
        PrivacyUtil.uploadAgreePrivacy(app, 101);
        LoopbackCloud.await(() -> SharePrefsManager.getSettingLong(app, "key_common_info", "privacy_upload_101", 0) == 1234L);
        // The second upload for the same type and time must make no call. settle runs the looper
        // 15 × 20 ms for any call that does go out, and then the test checks that there was only
        // one.
        PrivacyUtil.uploadAgreePrivacy(app, 101);
        LoopbackCloud.settle();
        assertEquals(1, cloud.paths.size());
        // The test reads the decrypted data of the single call.
        JSONObject sent = new JSONObject(cloud.data.get(0));
        assertEquals(101, sent.getInt("privacy_type"));
        assertEquals(1234L, sent.getLong("agree_time"));
    }

    @Test
    public void theWebScreenLoadsTheUrlItIsGiven() {
        String url = "http://localhost/device/page.html";
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent(app, CommonWebActivity.class).putExtra("DEVICE_WEB_URL", url)).setup().get();
        // The web screen's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void developerScreenShowsTheIds() throws Exception {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals(SystemApi.getInstance().getDeviceId(app, false),
                ((TextView) activity.findViewById(R.id.device_id)).getText().toString());
        String pushId = PushManager.getInstance().getPushId();
        // If there is no push id, the developer screen shows an empty string.
        assertEquals(pushId == null ? "" : pushId, ((TextView) activity.findViewById(R.id.push_reg_id)).getText().toString());
    }
}

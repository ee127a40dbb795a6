/*
 * Exercises two services the app offers other apps. The first test starts the IDM server and
 * builds a client stub for the notification service's UUID. It checks that a doorbell notification
 * becomes an application broadcast carrying the did and timestamp from its JSON payload, and that
 * an unknown action id is answered with ERR_ACTION_NOT_FOUND. The second test seeds the advertise
 * content provider with a PNG blob and an intent URI, and routes the bind of the advertise sync
 * service to a real instance. It then checks that the shop helper delivers a default advert built
 * from that row.
 */
package com.xiaomi.smarthome.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.IDMClient;
import com.xiaomi.idm.api.ResponseCode;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.service.iot.proto.NotificationLocalServiceProto;
import com.xiaomi.mitv.advertise.common.MIUIADSyncService;
import com.xiaomi.mitv.advertise.common.provider.MIUIADProvider;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.shop.AdvMgr;
import com.xiaomi.smarthome.tv.core.func.Callback1;
import com.xiaomi.smarthome.tv.core.shop.MiShopHelper;
import com.xiaomi.smarthome.tv.utils.IdmManager;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services other TV apps and the TV system reach: IDM notifications and the advertise client. */
@RunWith(RobolectricTestRunner.class)
public class TvServicesTest {
    /**
     * Robolectric's application for the current test; both tests pass it to the code under test
     * and read its shadow for broadcasts and service bindings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idmNotificationBecomesTheDoorbellBroadcastAndUnknownActionsAreRefused() throws Exception {
        // The server is started before the stub is built, because the stub's calls go through the
        // IDMClient to the service registered under the same UUID.
        IdmManager.getInstance().initIDMServer(app);
        IDMServiceProto.IDMService announced = new IDMServiceProto.IDMService(
                NotificationLocalServiceImpl.UUID, NotificationLocalService.SERVICE_TYPE);
        NotificationLocalService.Stub client = new NotificationLocalService.Stub(new IDMClient(), announced);

        NotificationLocalServiceProto.NotificationLocalResponse resp =
                client.sendNotificationMessage(1, "doorbell", "{\"did\":\"cam1\",\"timestamp\":\"1700000000\"}");
        // Code 0 is success. get(0) assumes the notification produced the first broadcast of this
        // test.
        assertEquals(0, resp.getCode());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.xiaomi.smarthome.ACTION_DOORBELL_DID", sent.getAction());
        assertEquals("cam1", sent.getStringExtra("doorbell_did"));
        assertEquals("1700000000", sent.getStringExtra("doorbell_timestamp"));

        // Action id 7 with an arbitrary payload is not handled by the notification service, so the
        // request comes back with the not-found code rather than throwing.
        IDMServiceProto.IDMResponse refused = client.request(new IDMServiceProto.IDMRequest(
                NotificationLocalServiceImpl.UUID, 7, ByteString.copyFromUtf8("x")));
        assertEquals(ResponseCode.RequestCode.ERR_ACTION_NOT_FOUND.getCode(), refused.getCode());
    }

    @Test
    public void defaultShopAdvertIsReadFromTheAdvertiseService() throws Exception {
        // CoreApi is initialised first so MiShopHelper has the application when it preloads.
        CoreApi.init(app);
        MIUIADProvider provider = Robolectric.setupContentProvider(MIUIADProvider.class, MIUIADProvider.AUTHORITY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put("recommended_blob", png.toByteArray());
        row.put("recommended_intent", "intent:#Intent;action=mitv.shop;end");
        // Row id 11 under the recommended path. The blob is a 4x4 PNG, so one drawable is
        // expected, and the intent URI parses to an Intent whose action is mitv.shop.
        provider.insert(ContentUris.withAppendedId(Uri.parse("content://" + MIUIADProvider.AUTHORITY + "/recommended"), 11), row);
        Intent bind = new Intent(MIUIADSyncService.ACTION).setPackage(MIUIADSyncService.PACKAGE);
        // Without this mapping, bindService finds no service for the advertise intent. The binder
        // given is the real service's onBind result, so reads pass through it to the provider set
        // up above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(MIUIADSyncService.PACKAGE, MIUIADSyncService.class.getName()),
                Robolectric.buildService(MIUIADSyncService.class).create().get().onBind(bind));

        // One-element array so the anonymous callback can hand back the advert it receives.
        AdvMgr.Adv[] shown = new AdvMgr.Adv[1];
        MiShopHelper.preloadAdv();
        MiShopHelper.listenDefaultAdv(new Callback1<AdvMgr.Adv>() {
            @Override
            public void onSuccess(AdvMgr.Adv adv) {
                shown[0] = adv;
            }
        });
        // Callbacks posted to the main looper run only when it is idled; without this, shown[0]
        // would still be null at the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shown[0]);
        assertEquals("mitv.shop", shown[0].getIntent().getAction());
        assertEquals(1, shown[0].getDrawables().size());
    }
}

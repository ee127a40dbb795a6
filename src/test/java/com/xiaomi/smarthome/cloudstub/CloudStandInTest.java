/*
 * Signs in through XMPassport against CloudStandIn, then uses the app's own HomeClientManager and
 * SceneListApi to load the home and run scenes. Last, it posts a request by hand whose body is
 * encrypted correctly but whose signature is wrong. LoopbackCloud.answer turns each callback into
 * a returned value: the result on success or the Error on failure. In finally the cloud is stopped
 * and the cloud.url property saved at the start is restored.
 */
package com.xiaomi.smarthome.cloudstub;

import static org.junit.Assert.assertEquals;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.core.scene.SceneListApi;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The home and a scene run through the app's own cloud client against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudStandInTest {

    private static Object runScene(long sceneId) throws Exception {
        // Returns Boolean.TRUE when the scene runs, or the Error the callback received, which is
        // why the return type is Object.
        return LoopbackCloud.<Boolean>answer(cb -> new SceneListApi().runNewScene(null, sceneId, 1, cb));
    }

    @Test
    public void homeLoadsAndSceneRunIsRecordedButBadSignatureIsRefused() throws Exception {
        String cloudUrl = System.getProperty("cloud.url");
        CloudStandIn cloud = CloudStandIn.start(0);
        try {
            AccountInfo info = XMPassport.loginByPassword("10001", "tvpass123", null, null, "xiaomiio");
            LoopbackCloud.signIn("10001", info.security, info.serviceToken);

            LoopbackCloud.<Void>answer(cb -> HomeClientManager.getInstance().getDataManager().startSyncFromServer(cb));
            Home home = HomeClientManager.getInstance().getDataManager().getHomeList().get(0);
            assertEquals("My Home", home.getRawName());
            assertEquals(3, home.getRoomList().size());

            assertEquals(Boolean.TRUE, runScene(300001));
            // An unknown scene id gives error -6, and sceneRuns records only the successful run.
            assertEquals(-6, ((Error) runScene(399999)).getCode());
            assertEquals("[300001]", cloud.sceneRuns.toString());

            String nonce = "bm9uY2Utbm9uY2U=";
            // The same key the cloud derives from the security token and this nonce, so the forged
            // body decrypts on the server and only the signature is wrong.
            RC4DropCoder coder = new RC4DropCoder(CloudStandIn.key(info.security, nonce));
            Request forged = new Request.Builder().url(System.getProperty("cloud.url") + "/app" + "/appgateway/miot/appsceneservice/AppSceneService/RunScene")
                    .header("Cookie", "userId=10001; serviceToken=" + info.serviceToken)
                    .post(new FormBody.Builder().add("data", coder.encrypt("{\"scene_id\":300002}"))
                            .add("_nonce", nonce).add("signature", "forged").build()).build();
            try (Response response = new OkHttpClient().newCall(forged).execute()) {
                // The reply is encrypted with the same key and carries code -3. sceneRuns stays
                // unchanged, so scene 300002 never ran.
                assertEquals(-3, new JSONObject(coder.decrypt(response.body().string())).getInt("code"));
            }
            assertEquals("[300001]", cloud.sceneRuns.toString());
        } finally {
            cloud.stop();
            System.setProperty("cloud.url", cloudUrl);
        }
    }
}

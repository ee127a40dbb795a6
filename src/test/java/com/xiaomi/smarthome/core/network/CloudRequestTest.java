/*
 * Sends one NetRequest with RC4 crypto through SmartHomeClient's network client to a LoopbackCloud
 * rule, whose replies map holds a canned answer for each path. send wraps the callback with
 * LoopbackCloud.answer, so each test gets back either the parser's string or the caller's Error.
 */
package com.xiaomi.smarthome.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.Error;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The signed RC4 transport: what the cloud receives and how its replies reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();

    private Object send(String data) throws Exception {
        NetRequest request = new NetRequest.Builder().method("POST").path("/echo")
                .addQueries(Collections.singletonList(new KeyValuePair("data", data))).build();
        return LoopbackCloud.<String>answer(cb -> SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request,
                json -> json.getString("echo"), Crypto.RC4, cb));
    }

    @Test
    public void aSignedRequestIsDecryptedByTheCloudAndItsReplyReachesTheParser() throws Exception {
        // The test relies on DATA in the reply being replaced by what the cloud decrypted from the
        // data query. Getting the same JSON back shows it survived encryption and decryption
        // intact.
        cloud.replies.put("/echo", "{\"code\":0,\"message\":\"ok\",\"result\":{\"echo\":DATA}}");
        assertEquals("{\"home_id\":7}", send("{\"home_id\":7}"));
    }

    @Test
    public void aCloudErrorCodeArrivesAsTheCallersError() throws Exception {
        // A nonzero code reaches the caller as an Error with that code and the message as its
        // detail.
        cloud.replies.put("/echo", "{\"code\":-6,\"message\":\"userScene not exists\"}");
        Object outcome = send("{}");
        assertTrue(outcome instanceof Error);
        assertEquals(-6, ((Error) outcome).getCode());
        assertEquals("userScene not exists", ((Error) outcome).getDetail());
    }
}

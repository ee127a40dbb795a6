package com.xiaomi.smarthome.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The signed RC4 transport: what the cloud receives and how its replies reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {
    private LoopbackCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = new LoopbackCloud();
        LoopbackCloud.signIn("1001");
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    private Object send(String data) throws Exception {
        final Object[] outcome = new Object[1];
        NetRequest request = new NetRequest.Builder().method("POST").path("/echo")
                .addQueries(Collections.singletonList(new KeyValuePair("data", data))).build();
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, json -> json.getString("echo"), Crypto.RC4,
                new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String result) {
                        outcome[0] = result;
                    }

                    @Override
                    public void onFailure(Error error) {
                        outcome[0] = error;
                    }
                });
        LoopbackCloud.await(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void aSignedRequestIsDecryptedByTheCloudAndItsReplyReachesTheParser() throws Exception {
        mCloud.replies.put("/echo", "{\"code\":0,\"message\":\"ok\",\"result\":{\"echo\":DATA}}");
        assertEquals("{\"home_id\":7}", send("{\"home_id\":7}"));
    }

    @Test
    public void aCloudErrorCodeArrivesAsTheCallersError() throws Exception {
        mCloud.replies.put("/echo", "{\"code\":-6,\"message\":\"userScene not exists\"}");
        Object outcome = send("{}");
        assertTrue(outcome instanceof Error);
        assertEquals(-6, ((Error) outcome).getCode());
        assertEquals("userScene not exists", ((Error) outcome).getDetail());
    }
}

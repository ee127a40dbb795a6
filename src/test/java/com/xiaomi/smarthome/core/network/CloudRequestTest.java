package com.xiaomi.smarthome.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.smarthome.core.HostApi;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** The signed RC4 transport: what the cloud receives and how its replies reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {
    private static final String SSECURITY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.NO_WRAP);
    private HttpServer mServer;
    private String mReply;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/app/echo", exchange -> {
            Map<String, String> form = new TreeMap<>();
            for (String kv : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] p = kv.split("=", 2);
                form.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
            }
            String nonce = form.remove("_nonce");
            String signature = form.remove("signature");
            byte[] sec = Coder.decode(SSECURITY);
            byte[] n = Coder.decode(nonce);
            byte[] both = new byte[sec.length + n.length];
            System.arraycopy(sec, 0, both, 0, sec.length);
            System.arraycopy(n, 0, both, sec.length, n.length);
            String key;
            try {
                key = Coder.encode(MessageDigest.getInstance("SHA-256").digest(both));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            RC4DropCoder coder = new RC4DropCoder(key);
            String body = signature.equals(CloudCoder.generateSignature("POST", "/echo", form, key))
                    ? mReply.replace("DATA", JSONObject.quote(coder.decrypt(form.get("data"))))
                    : "{\"code\":-3,\"message\":\"bad signature\"}";
            byte[] out = coder.encrypt(body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        System.setProperty("cloud.url", "http://127.0.0.1:" + mServer.getAddress().getPort());
        SmartHomeClient.initialize(RuntimeEnvironment.getApplication(), new SmartHomeClient.ClientConfig(), new HostApi() {
            @Override
            public void onUnAuthorized() {
            }

            @Override
            public void refreshServiceToken(String sid, String userId, boolean force, String passToken, AsyncCallback<RefreshServiceTokenResult, Error> cb) {
            }
        });
        LoginMiAccount account = new LoginMiAccount();
        account.setUserId("1001");
        MiServiceTokenInfo token = new MiServiceTokenInfo();
        token.sid = "xiaomiio";
        token.serviceToken = "st";
        token.ssecurity = SSECURITY;
        account.setServiceToken(token);
        SmartHomeClient.getAccountClient().setMiAccount(account);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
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
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void aSignedRequestIsDecryptedByTheCloudAndItsReplyReachesTheParser() throws Exception {
        mReply = "{\"code\":0,\"message\":\"ok\",\"result\":{\"echo\":DATA}}";
        assertEquals("{\"home_id\":7}", send("{\"home_id\":7}"));
    }

    @Test
    public void aCloudErrorCodeArrivesAsTheCallersError() throws Exception {
        mReply = "{\"code\":-6,\"message\":\"userScene not exists\"}";
        Object outcome = send("{}");
        assertTrue(outcome instanceof Error);
        assertEquals(-6, ((Error) outcome).getCode());
        assertEquals("userScene not exists", ((Error) outcome).getDetail());
    }
}

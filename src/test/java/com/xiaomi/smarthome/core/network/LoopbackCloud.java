package com.xiaomi.smarthome.core.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Test helper: a cloud on loopback that the app's own client reaches through the setting cloud.url. It checks the
 * RC4 signature, records each call and answers each path's JSON encrypted (an unknown path gets error -2).
 */
public class LoopbackCloud {
    public static final String SSECURITY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.NO_WRAP);
    /** Whole replies by path; "DATA" in one stands for the data received. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /** Each call's path and decrypted data, in the order they came. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    public final List<String> data = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer mServer;
    private final String mCloudUrl = System.getProperty("cloud.url", "");

    public LoopbackCloud() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out = new byte[0];
            if (path.startsWith("/app/")) {
                Map<String, String> form = new TreeMap<>();
                for (String kv : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] p = kv.split("=", 2);
                    form.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
                }
                String nonce = form.remove("_nonce");
                String signature = form.remove("signature");
                String key = CloudStandIn.key(SSECURITY, nonce);
                String api = path.substring("/app".length());
                RC4DropCoder coder = new RC4DropCoder(key);
                String body;
                if (!signature.equals(CloudCoder.generateSignature("POST", api, form, key))) {
                    body = "{\"code\":-3,\"message\":\"bad signature\"}";
                } else {
                    String sent = coder.decrypt(form.get("data"));
                    data.add(sent);
                    paths.add(api);
                    body = replies.getOrDefault(api, "{\"code\":-2,\"message\":\"unknown path\"}")
                            .replace("DATA", org.json.JSONObject.quote(sent));
                }
                out = coder.encrypt(body).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        System.setProperty("cloud.url", "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    /** Answers path with code 0 and this result. */
    public void ok(String path, String result) {
        replies.put(path, "{\"code\":0,\"message\":\"ok\",\"result\":" + result + "}");
    }

    /** The data of the last call to path, or null. */
    public String sent(String path) {
        int i = paths.lastIndexOf(path);
        return i < 0 ? null : data.get(i);
    }

    /** The core client's account becomes userId, with a service token this cloud accepts. */
    public static void signIn(String userId) {
        LoginMiAccount account = new LoginMiAccount();
        account.setUserId(userId);
        MiServiceTokenInfo token = new MiServiceTokenInfo();
        token.sid = "xiaomiio";
        token.serviceToken = "st";
        token.ssecurity = SSECURITY;
        account.setServiceToken(token);
        SmartHomeClient.getAccountClient().setMiAccount(account);
    }

    public void stop() {
        mServer.stop(0);
        System.setProperty("cloud.url", mCloudUrl);
    }

    /** Runs the main looper a while, for calls that should not come. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until done gives true (at most 5 s). */
    public static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

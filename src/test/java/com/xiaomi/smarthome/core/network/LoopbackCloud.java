package com.xiaomi.smarthome.core.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import org.junit.rules.ExternalResource;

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
 * Test helper (a JUnit rule): a cloud on loopback that the app's own client reaches through the setting cloud.url,
 * with user 1001 signed in. It checks the RC4 signature, records each call and answers each path's JSON encrypted
 * (an unknown path gets error -2).
 */
public class LoopbackCloud extends ExternalResource {
    public static final String SSECURITY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.NO_WRAP);
    /** Whole replies by path; "DATA" in one stands for the data received. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /** Each call's path and decrypted data, in the order they came. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    public final List<String> data = Collections.synchronizedList(new ArrayList<>());
    private HttpServer mServer;
    private final String mCloudUrl = System.getProperty("cloud.url", "");

    @Override
    protected void before() throws Exception {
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
        signIn("1001", SSECURITY, "st");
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

    /** The core client's account becomes userId, with this service token. */
    public static void signIn(String userId, String ssecurity, String serviceToken) {
        LoginMiAccount account = new LoginMiAccount();
        account.setUserId(userId);
        MiServiceTokenInfo token = new MiServiceTokenInfo();
        token.sid = "xiaomiio";
        token.serviceToken = serviceToken;
        token.ssecurity = ssecurity;
        account.setServiceToken(token);
        SmartHomeClient.getAccountClient().setMiAccount(account);
    }

    @Override
    protected void after() {
        mServer.stop(0);
        System.setProperty("cloud.url", mCloudUrl);
    }

    public interface Call<T> {
        void accept(AsyncCallback<T, Error> callback) throws Exception;
    }

    /** Calls call with a callback and waits for what it gets: the result, or the Error. */
    public static <T> Object answer(Call<T> call) throws Exception {
        Object[] outcome = new Object[2];
        call.accept(new AsyncCallback<T, Error>() {
            @Override
            public void onSuccess(T result) {
                outcome[0] = result;
                outcome[1] = true;
            }

            @Override
            public void onFailure(Error error) {
                outcome[0] = error;
                outcome[1] = true;
            }
        });
        await(() -> outcome[1] != null);
        return outcome[0];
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

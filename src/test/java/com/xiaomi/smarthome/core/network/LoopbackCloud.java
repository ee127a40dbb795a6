package com.xiaomi.smarthome.core.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Test helper: a cloud on loopback that checks the RC4 signature and answers each path's JSON encrypted. */
public class LoopbackCloud {
    public final Map<String, String> replies = new HashMap<>();
    public final Map<String, String> received = new HashMap<>();
    private final HttpServer mServer;

    public LoopbackCloud(String ssecurity) throws Exception {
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
                String key = key(ssecurity, nonce);
                String api = path.substring("/app".length());
                RC4DropCoder coder = new RC4DropCoder(key);
                String body;
                if (!signature.equals(CloudCoder.generateSignature("POST", api, form, key))) {
                    body = "{\"code\":-3,\"message\":\"bad signature\"}";
                } else {
                    received.put(api, coder.decrypt(form.get("data")));
                    body = replies.getOrDefault(api, "{\"code\":-2,\"message\":\"unknown path\"}")
                            .replace("DATA", org.json.JSONObject.quote(received.get(api)));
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

    private static String key(String ssecurity, String nonce) {
        byte[] sec = Coder.decode(ssecurity);
        byte[] n = Coder.decode(nonce);
        byte[] both = new byte[sec.length + n.length];
        System.arraycopy(sec, 0, both, 0, sec.length);
        System.arraycopy(n, 0, both, sec.length, n.length);
        try {
            return Coder.encode(MessageDigest.getInstance("SHA-256").digest(both));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts the core client's own network client back, in case a test before this one replaced it. */
    public static void useRealNetworkClient() throws Exception {
        java.lang.reflect.Field f = com.xiaomi.smarthome.core.SmartHomeClient.class.getDeclaredField("sNetworkClient");
        f.setAccessible(true);
        f.set(null, new NetworkClient());
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Runs the main looper until done gives true (at most 5 s). */
    public static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

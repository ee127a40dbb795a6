/*
 * Starts a local host on two free loopback ports and talks to it as a LAN client would: plain HTTP
 * for files, a socket.io connection for stanzas. The first connect in the JVM starts the device
 * manager and the host. Each test then opens a fresh socket.io client, retrying until it connects,
 * and every message event is queued in inbox. send builds a get IQ with an increasing id, emits it
 * and takes the next queued message as its reply. Replies and pushed notifications share one
 * queue, so tests drain notifications with next before sending again. One test starts a second
 * host in websocket mode and stops it itself.
 */
package com.xiaomi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvirel.api.MiotManager;
import com.xiaomi.server.miot.loader.FileLoader;
import com.xiaomi.server.xmpp.core.XmppError;
import com.xiaomi.server.xmpp.core.stanza.IQ;

import com.xiaomi.server.host.netty.websocket.MiotWsServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local host as a LAN client sees it: HTTP on the file port, socket.io "message" stanzas on the message port,
 * answered from the device stand-in's devices (stubs/cloud_data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class MiotLocalHostTest {

    /**
     * Device ids and service types of devices the host answers for; the expected replies below
     * depend on them.
     */
    private static final String PLUG = "plug.2001";
    private static final String PLUG_SERVICE = "urn:schemas-mi-com:service:Plug:Service:1";
    private static final String PAD = "wp.1001";
    private static final String PAD_SERVICE = "urn:schemas-mi-com:service:Walkingpad:Service:1";

    // Free ports, not the app's 38098/38099 (ServletHelper), so runs on one machine don't collide.
    private static int filePort;
    /**
     * Static so the host started in the first test is reused by later tests; a filePort of zero
     * means nothing has started yet.
     */
    private static int messagePort;
    /**
     * Holds every message event, replies and pushed notifications alike, in arrival order.
     */
    private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
    private Socket socket;
    /**
     * Incremented before each send, and each test runs on a new instance, so a test's first stanza
     * has id 1.
     */
    private int nextId;

    @Before
    public void connect() throws Exception {
        if (filePort == 0) {
            MiotManager.getInstance().open();
            Config config = new Config();
            // The assignment inside the call stores the port both in the config and in the static
            // field.
            config.setFilePort(filePort = freePort());
            config.setServerPort(messagePort = freePort());
            new MiotLocalHost(RuntimeEnvironment.getApplication(), config).start();
        }
        IO.Options options = new IO.Options();
        // forceNew gives each attempt its own connection rather than a shared one for the same
        // URL. The websocket-only transport skips polling.
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        CountDownLatch connected = new CountDownLatch(1);
        // The host may still be starting, so up to 50 attempts of 200 ms are made. A socket that
        // did not connect is closed before the next try, and the loop stops once the latch reaches
        // zero.
        for (int i = 0; i < 50 && connected.getCount() > 0; i++) {
            socket = IO.socket("http://127.0.0.1:" + messagePort, options);
            socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
            // Casts the first argument to String, so message payloads must arrive as text.
            socket.on("message", args -> inbox.add((String) args[0]));
            socket.connect();
            if (!connected.await(200, TimeUnit.MILLISECONDS)) {
                socket.close();
            }
        }
        // Fails the setup when none of the attempts connected.
        assertEquals(0, connected.getCount());
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again and only the
        // number is kept.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @After
    public void disconnect() {
        socket.close();
    }

    private JSONObject send(String name, String ns, String body) throws Exception {
        // Every stanza is a get IQ. name and ns select the handler, and the JSON body carries its
        // arguments.
        IQ iq = new IQ(String.valueOf(++nextId), IQ.Type.get, name, ns);
        iq.setBody(new JSONObject(body));
        socket.emit("message", iq.toString());
        // Treats the next queued message as the reply, which is right only when no notification is
        // waiting ahead of it.
        return next();
    }

    private JSONObject next() throws Exception {
        // poll returns null after five seconds without a message, and building a JSONObject from
        // null throws, so a missing reply fails the test.
        return new JSONObject(inbox.poll(5, TimeUnit.SECONDS));
    }

    private static int code(JSONObject reply) throws Exception {
        // Throws JSONException when the reply has no error object, so a successful reply fails a
        // code check.
        return reply.getJSONObject("error").getInt("code");
    }

    private static JSONObject body(JSONObject reply) throws Exception {
        return reply.getJSONObject("query").getJSONObject("body");
    }

    private JSONObject setPower(boolean on) throws Exception {
        // The power argument is sent as the string true or false. A value that is neither gets
        // code 1005 in errorCodes.
        return send("invoke", "urn:bxmp:action", "{deviceId:'" + PLUG + "',serviceType:'" + PLUG_SERVICE
                + "',action:'SetPower',argumentList:{power:'" + on + "'}}");
    }

    private static int status(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + filePort + path).openConnection();
        c.setRequestMethod(method);
        // getResponseCode returns 4xx statuses without throwing, so error statuses can be compared
        // directly.
        return c.getResponseCode();
    }

    @Test
    public void fileIsServedFromTheMiotFolder() throws Exception {
        // Writes the file into the folder the host serves from before fetching it. The query
        // string must be ignored when the path is resolved.
        File file = new File(FileLoader.ROOT, "web/hello.html");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + filePort + "/web/hello.html?v=0").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("text/html; charset=\"UTF-8\"", c.getContentType());
        assertEquals("<p>hi</p>", new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void fileErrors() throws Exception {
        // A leading-dot name gets 403, a missing file 404, and a POST on a file 405.
        assertEquals(403, status("GET", "/.hidden"));
        assertEquals(404, status("GET", "/web/missing.html"));
        assertEquals(405, status("POST", "/web/hello.html"));
    }

    @Test
    public void getInfoAnswersTheDevice() throws Exception {
        JSONObject reply = send("getInfo", "urn:bxmp:device", "{deviceId:'" + PLUG + "',infoList:['deviceName','address']}");
        assertEquals("result", reply.getString("type"));
        // The reply echoes the stanza id, which is 1 because this is the test's first send.
        assertEquals("1", reply.getString("id"));
        JSONObject info = body(reply).getJSONObject("infoList");
        assertEquals("Desk Plug", info.getString("deviceName"));
        assertEquals("127.0.0.1", info.getString("address"));
    }

    @Test
    public void invokeRunsTheActionOnTheDevice() throws Exception {
        JSONObject reply = send("invoke", "urn:bxmp:action", "{deviceId:'" + PAD + "',serviceType:'" + PAD_SERVICE
                + "',action:'SetMod',argumentList:{mod:'auto'}}");
        assertEquals("result", reply.getString("type"));
        assertEquals("auto", body(reply).getJSONObject("resultList").getString("mod"));
        // Reads the property back from the device manager, so the action is shown to have changed
        // the device and not just the reply.
        assertEquals("auto", MiotManager.getDeviceManager().getDevice(PAD).getDevice()
                .getService(PAD_SERVICE).getProperty("mod").getValue());
    }

    @Test
    public void subscribeThenChangePushesNotify() throws Exception {
        JSONObject reply = send("subscribe", "urn:bxmp:event", "{deviceId:'" + PLUG + "',serviceType:'" + PLUG_SERVICE + "'}");
        assertEquals("result", reply.getString("type"));
        String subscriptionId = body(reply).getString("subscriptionId");
        // Right after the result, subscribing pushes a first Notify with the current property set.
        // Its PowerStatus is the starting value the test then inverts.
        JSONObject first = next().getJSONObject("body");
        assertEquals(subscriptionId, first.getString("subscriptionId"));
        boolean power = first.getJSONObject("event").getJSONObject("propertySet").getBoolean("PowerStatus");

        // Setting the opposite value guarantees a real change, so a Notify must follow.
        assertEquals("result", setPower(!power).getString("type"));
        JSONObject notify = next().getJSONObject("body");
        assertEquals("urn:bxmp:event", notify.getString("ns"));
        assertEquals(subscriptionId, notify.getString("subscriptionId"));
        // the same key as the first Notify: the friendly name
        assertEquals(!power, notify.getJSONObject("event").getJSONObject("propertySet").getBoolean("PowerStatus"));
        // Unsubscribes so the subscription does not outlive this test on the shared host.
        send("unsubscribe", "urn:bxmp:event", "{deviceId:'" + PLUG + "',serviceType:'" + PLUG_SERVICE
                + "',subscriptionId:'" + subscriptionId + "'}");
    }

    @Test
    public void unsubscribeNeedsTheSubscriptionIdAndStopsNotify() throws Exception {
        String target = "{deviceId:'" + PLUG + "',serviceType:'" + PLUG_SERVICE + "'";
        String subscriptionId = body(send("subscribe", "urn:bxmp:event", target + "}")).getString("subscriptionId");
        // Drains the first Notify so the unsubscribe replies below are read in order.
        next();
        JSONObject wrong = send("unsubscribe", "urn:bxmp:event", target + ",subscriptionId:'other'}");
        assertEquals(1003, code(wrong));
        JSONObject reply = send("unsubscribe", "urn:bxmp:event", target + ",subscriptionId:'" + subscriptionId + "'}");
        assertEquals("result", reply.getString("type"));
        assertEquals("result", setPower(true).getString("type"));
        assertEquals("result", setPower(false).getString("type"));
        // After unsubscribing, two power changes must push nothing within 300 ms.
        assertNull(inbox.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void websocketHostAnswersStanzasToo() throws Exception {
        Config config = new Config();
        // A second host of the websocket server type on its own ports, apart from the shared
        // socket.io host.
        config.setServerType(Config.ServerType.websocket);
        config.setFilePort(freePort());
        config.setServerPort(freePort());
        MiotLocalHost host = new MiotLocalHost(RuntimeEnvironment.getApplication(), config);
        host.start();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                ws.send("{element:'iq',id:'w',type:'get',query:{name:'getInfo',ns:'urn:bxmp:device',body:{deviceId:'"
                        + PAD + "',infoList:['deviceName']}}}");
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                replies.add(text);
            }
        };
        OkHttpClient client = new OkHttpClient();
        WebSocket ws = null;
        // The new host may not be listening yet, so this retries every 100 ms, up to 50 times,
        // until a reply arrives. onOpen sends the getInfo stanza on each connection that opens.
        for (int i = 0; i < 50 && replies.isEmpty(); i++) {
            ws = client.newWebSocket(new Request.Builder()
                    .url("ws://127.0.0.1:" + config.getServerPort() + MiotWsServer.WEBSOCKET_PATH).build(), listener);
            Thread.sleep(100);
        }
        JSONObject reply = new JSONObject(replies.poll(5, TimeUnit.SECONDS));
        assertEquals("Walking Pad", body(reply).getJSONObject("infoList").getString("deviceName"));
        // ws holds the last attempt. Closing it with code 1000 and stopping this host leaves the
        // shared host running.
        ws.close(1000, null);
        host.stop();
    }

    @Test
    public void errorCodes() throws Exception {
        // Each failing case is checked against its code. An unknown query name gets 1000 and an
        // unknown device 1001. An unknown subscription gets 1003 and a bad argument value 1005. An
        // unknown action or a missing infoList gets 4000.
        assertEquals(1000, code(send("reboot", "urn:bxmp:device", "{}")));
        assertEquals(1001, code(send("getInfo", "urn:bxmp:device", "{deviceId:'none',infoList:[]}")));
        assertEquals(1003, code(send("unsubscribe", "urn:bxmp:event", "{deviceId:'" + PAD + "',serviceType:'"
                + PAD_SERVICE + "',subscriptionId:'x'}")));
        assertEquals(1005, code(send("invoke", "urn:bxmp:action", "{deviceId:'" + PLUG + "',serviceType:'"
                + PLUG_SERVICE + "',action:'SetPower',argumentList:{power:'maybe'}}")));
        assertEquals(4000, code(send("invoke", "urn:bxmp:action", "{deviceId:'" + PLUG + "',serviceType:'"
                + PLUG_SERVICE + "',action:'Explode',argumentList:{}}")));
        assertEquals(4000, code(send("getInfo", "urn:bxmp:device", "{deviceId:'" + PLUG + "'}")));

        // Closing the device manager makes the next query fail with 1002. finally reopens it
        // because every later test shares the manager.
        MiotManager.getInstance().close();
        try {
            JSONObject internal = send("getInfo", "urn:bxmp:device", "{deviceId:'" + PLUG + "',infoList:[]}");
            assertEquals(1002, code(internal));
            assertEquals("miot service is not open", internal.getJSONObject("error").getString("message"));
            // the shared constant keeps its own message
            assertEquals("internal error", XmppError.INTERNAL_ERROR.getMessage());
        } finally {
            MiotManager.getInstance().open();
        }
    }
}

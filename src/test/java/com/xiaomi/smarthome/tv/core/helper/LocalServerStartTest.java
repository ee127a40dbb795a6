/*
 * Checks that starting the application brings up its LAN servers: an HTTP file server on 38098
 * serving the app's assets, and a socket.io server on 38099. The HTTP check polls until the server
 * answers, then compares stat_config.json with the bundled asset; the socket check connects over
 * websocket only.
 */
package com.xiaomi.smarthome.tv.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smarthome.tv.App;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app, once started, serves LAN clients on its own ports (ServletHelper: files 38098, socket.io 38099). */
@RunWith(RobolectricTestRunner.class)
public class LocalServerStartTest {

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void startedAppServesItsAssetsAndSocketIo() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication(); // App.onCreate opened the device SDK
        HttpURLConnection c = null;
        // Up to 50 tries 100 ms apart, about 5 s, since the server may not be listening yet; a
        // refused connection sets c back to null so the loop retries.
        for (int i = 0; i < 50 && (c == null || c.getResponseCode() != 200); i++, Thread.sleep(100)) {
            try {
                c = (HttpURLConnection) new URL("http://127.0.0.1:38098/stat_config.json").openConnection();
                c.getResponseCode();
            } catch (java.io.IOException notYet) {
                c = null;
            }
        }
        assertEquals(200, c.getResponseCode());
        assertEquals(read(app.getAssets().open("stat_config.json")), read(c.getInputStream()));

        IO.Options options = new IO.Options();
        // Websocket only, so the connect does not go through socket.io's polling transport.
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket("http://127.0.0.1:38099", options);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.connect();
        // The five-second limit keeps a server that never accepts from hanging the test.
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        socket.close();
    }
}

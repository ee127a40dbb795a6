/*
 * Runs each of two camera clients through one whole session and checks the first video frame it
 * delivers. The shared handler puts video and audio frames on two blocking queues from the
 * client's callbacks. run sets that handler as the listener and calls connect and start, then
 * waits on the queues. It then calls stop and disconnect in that order and hands the video frame
 * back for the test to check.
 */
package com.xiaomi.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.AVFrame;
import com.xiaomi.camera.tutk.CameraClient;
import com.xiaomi.camera.tutk.CameraClientTutk;
import com.xiaomi.camera.xiaofang.CameraClientXiaofang;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldCameraTransportTest {
    private final LinkedBlockingQueue<AVFrame> video = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<AVFrame> audio = new LinkedBlockingQueue<>();
    private final CameraClient.CameraClientHandler handler = new CameraClient.CameraClientHandler() {
        public void onVideoFrame(CameraClient c, AVFrame f) { video.offer(f); }
        public void onAudioFrame(CameraClient c, AVFrame f) { audio.offer(f); }
        public void onError(CameraClient c, int code, String s) { }
        public void onProgress(CameraClient c, int p) { }
    };

    private AVFrame run(CameraClient client) throws InterruptedException {
        client.setListener(handler);
        client.connect();
        client.start();
        // Waits up to ten seconds for video. A null frame is returned rather than failing here, so
        // each test's assertNotNull reports it. Audio must also arrive within five seconds, before
        // stop and disconnect run.
        AVFrame frame = video.poll(10, TimeUnit.SECONDS);
        assertNotNull(audio.poll(5, TimeUnit.SECONDS));
        client.stop();
        client.disconnect();
        return frame;
    }

    @Test
    public void tutkClientReceivesTheCamerasH264Frames() throws Exception {
        AVFrame frame = run(new CameraClientTutk("UID1", "admin", "pw", "1.0"));
        assertNotNull(frame);
        assertTrue(frame.isIFrame());
        assertEquals(64, frame.getVideoWidth());
        assertEquals(48, frame.getVideoHeight());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, java.util.Arrays.copyOf(frame.frmData, 5));
    }

    @Test
    public void xiaofangClientAuthorisesOverIcamThenReceivesVideo() throws Exception {
        AVFrame frame = run(new CameraClientXiaofang("UID2", "user", "secret", ""));
        assertNotNull(frame);
        assertEquals(0, frame.getVideoWidth()); // XFAVFrame reports no size
        assertTrue(frame.isIFrame());
    }
}

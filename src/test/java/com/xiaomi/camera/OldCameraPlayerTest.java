/*
 * Plays one camera of each model family through CameraPlayer with audio on, answering the cloud's
 * lookups with a fixed p2p id and password. Each test checks that the video overlay clears, that
 * frames arrive, and that the decoded audio peaks near the camera's tone. Both tests share play
 * and differ only in did and model.
 */
package com.xiaomi.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Device;
import com.xiaomi.camera.player.CameraPlayer;
import com.xiaomi.camera.player.CameraUtils;
import com.xiaomi.camera.player.CameraViewImpl;
import com.yicamera.camera.R;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class OldCameraPlayerTest {
    /** Plays one camera with audio; returns the loudest sample the AudioTrack got. */
    private int play(String did, String model) throws Exception {
        AtomicInteger loudest = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                // Rebuilds each little-endian 16-bit sample from two bytes. The low byte is masked
                // to 0..255, and the short cast keeps the sign of the shifted high byte. For
                // example, bytes 0x40 and 0x1F give 0x1F40, which is 8000.
                loudest.accumulateAndGet(Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)), Math::max);
            }
        });
        // the cloud's /device/devicepass and /home/yunyi answers
        CameraUtils.setSmartHomeApi((m, path, params, cb) -> {
            try {
                // Every request gets the same answer: a p2p_id of "UID" followed by the did, plus
                // a password. For did 1001 the id is UID1001.
                cb.onSuccess(new JSONObject().put("p2p_id", "UID" + params.getString("did")).put("password", "pw"));
            } catch (Exception e) {
                cb.onFailure(-1, e.toString());
            }
        });
        CameraPlayer player = new CameraPlayer(new AbstractDevice(new Device(did, "Door", model, "", true, null)));
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.camera_play_fragment, null);
        CameraViewImpl view = new CameraViewImpl(layout);
        view.setViewVisible(true);
        player.attachView(view);
        player.play();
        player.startAudio();
        View overlay = layout.findViewById(R.id.monitorLayout);
        // Loops up to 200 times, about 10 s, until the overlay is gone and a sample louder than
        // 7000 has been heard.
        for (int i = 0; i < 200 && (overlay.getVisibility() == View.VISIBLE || loudest.get() < 7000); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(player.getDevice().isReceivingFrames());
        player.stopAudio();
        player.getDevice().connect();
        assertEquals(View.GONE, overlay.getVisibility());
        return loudest.get();
    }

    @Test
    public void playerShowsTheTutkCamerasVideoAndPlaysItsDecodedAudio() throws Exception {
        int peak = play("1001", "chuangmi.camera.v2");
        // the camera's 440 Hz tone at amplitude 8000, through G.711
        assertTrue("peak " + peak, peak > 7000 && peak < 8200);
    }

    @Test
    public void playerShowsTheSyvolinCamerasVideoAndPlaysItsAudio() throws Exception {
        int peak = play("yunyi.CAM1", "yunyi.camera.v1");
        assertTrue("peak " + peak, peak > 7000 && peak < 8200);
    }
}

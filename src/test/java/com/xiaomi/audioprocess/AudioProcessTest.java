/*
 * Checks that AudioProcess writes queued PCM to its AudioTrack only in whole blocks. Enqueuing 250
 * bytes and then 150 bytes gives exactly two 160-byte blocks, which are the first 320 bytes in
 * order; the last 80 bytes stay unplayed.
 */
package com.xiaomi.audioprocess;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessTest {
    @Test
    public void decodedFramesArePlayedInTenMillisecondBlocks() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        AudioProcess audio = new AudioProcess(RuntimeEnvironment.getApplication());
        ShadowAudioTrack.addAudioDataListener((track, buffer, format) -> {
            // The listener is registered through a static shadow method and hears every track in
            // the process, so only this play thread's track is counted.
            if (track != audio.playThread.audioTrack) return; // other players' threads
            synchronized (played) { played.write(buffer, 0, buffer.length); }
        });
        // At 8000 Hz, ten milliseconds is 80 samples, or 160 bytes of 16-bit mono PCM.
        audio.configure(8000, 8000); // 160-byte blocks
        audio.startPlay();
        // frames queued before the play thread has its AudioTrack are dropped
        for (int i = 0; i < 100 && (audio.playThread.dataBuffer == null); i++) Thread.sleep(20);
        Thread.sleep(50);
        byte[] pcm = new byte[400];
        // The i * 7 pattern changes from byte to byte, so a skipped, repeated or reordered byte
        // fails the comparison.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
        audio.enqueueFrame(java.util.Arrays.copyOfRange(pcm, 0, 250), 0);
        audio.enqueueFrame(java.util.Arrays.copyOfRange(pcm, 250, 400), 1);
        // Waits up to about 2 s for 320 bytes; any third block played would show up as extra bytes
        // and fail the array check.
        for (int i = 0; i < 100 && played.size() < 320; i++) Thread.sleep(20);
        byte[] out;
        synchronized (played) { out = played.toByteArray(); }
        // two whole blocks played, the 80 leftover bytes wait for more data
        assertArrayEquals(java.util.Arrays.copyOf(pcm, 320), out);
    }
}

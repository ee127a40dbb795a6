/*
 * Plays a camera's live stream through an ijkplayer instance fed by MjBuffer. start builds an rtmj
 * URI from the device's codec, audio and frame-rate settings, creates a player through
 * IjkPlayerFactory, prepares it asynchronously and starts it once prepared. release stops the
 * player and clears the device's buffer. The player field is the only live state, and the stored
 * size listener is applied on each start.
 */
package app.player;

import android.net.Uri;
import android.view.Surface;

import app.sylanor.AVConfig;
import app.sylanor.AVLog;
import app.sylanor.EventOnce;

import com.xiaomi.CameraDevice;
import com.xiaomi.smarthome.mjbuffer.MjBuffer;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CameraPlayer {


    private IjkMediaPlayer player;

    private final String tag;

    private final CameraDevice device;

    private IMediaPlayer.OnVideoSizeChangedListener sizeListener;

    public CameraPlayer(CameraDevice device) {
        tag = "RCP_" + device.getDid();
        this.device = device;
    }

    public void start(Surface surface, boolean muted) {
        try {
            AVLog.debugFormat(tag, "start isSurface valid %b", surface.isValid());
            // With soft decoding a live player is reused: only the surface and size listener are
            // rebound and audio is muted, and the stream is not rebuilt.
            if (player != null && AVConfig.softDecode) {
                player.setSurface(surface);
                player.setOnVideoSizeChangedListener(sizeListener);
                setMuted(true);
                AVLog.debugFormat(tag, "ijkMediaPlayer already start %b", surface.isValid());
                return;
            }
            release();
            MjBuffer.init(AVConfig.mjBufferPath, device.getFullDid());
            MjBuffer.enableGet(device.getFullDid(), 20, 10);
            int audioTypeIndex = device.getAudioType() == 1032 ? 2 : 1;
            int videoTypeIndex = device.isH264Model() ? 1 : 2;
            // Example: an H264 device with sample rate 16000, audio type other than 1032, fps 15
            // and muted false gives videoType=1, sampleRate=16000, audioType=1, channel=0, fps=15.
            String uri = String.format(Locale.US, "rtmj:did=%1$s&videoType=%2$d&sampleRate=%3$d&audioType=%4$d&channel=%5$d&dataBits=2&fps=%6$d",
                    device.getFullDid(), videoTypeIndex, device.getAudioSampleRate(), audioTypeIndex, muted ? 1 : 0, device.getFps());
            player = IjkPlayerFactory.create(uri, AVConfig.softDecode);
            setMuted(true);
            EventOnce.getInstance().trackByObject(this, "FIRST_RENDER:setVideoUri");
            player.setSurface(surface);
            player.setDataSource(AVConfig.getContext(), Uri.parse(uri));
            player.setOnVideoSizeChangedListener(sizeListener);
            player.prepareAsync();
            // The factory sets start-on-prepared to 0, so playback begins only when this listener
            // calls start.
            player.setOnPreparedListener(iMediaPlayer -> player.start());
        } catch (Exception e) {
            AVLog.errorFormat(tag, "ijk exception isSurface valid %b %s", surface.isValid(), e.toString());
            // The field is cleared first so the player is null after a failure, and the buffer is
            // cleared only if a player had been created.
            IjkMediaPlayer failed = player;
            player = null;
            if (failed != null) {
                MjBuffer.clear(device.getFullDid());
                failed.release();
            }
        }
    }

    public void setMuted(boolean muted) {
        if (player != null) {
            if (muted) {
                player.setVolume(0, 0);
            } else {
                player.setVolume(100, 100);
            }
        }
    }

    public void release() {
        AVLog.debugFormat(tag, "release player is null %b", player == null);
        if (player != null) {
            MjBuffer.clear(device.getFullDid());
            player.stop();
            player.release();
            player = null;
        }
    }

    public void setVideoSizeListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        // Read only by start, so a new listener reaches an existing player at its next start call.
        this.sizeListener = listener;
    }
}

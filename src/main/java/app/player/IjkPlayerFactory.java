/*
 * Builds an IjkMediaPlayer whose options depend on the stream in the URI. rtmj streams get minimal
 * probing and no packet buffering. rtsp streams get TCP transport, reconnects and small caches.
 * Every player gets the same decoder, audio, rendering and network options. Only options are set
 * here; the data source, surface and preparation are left to the caller.
 */
package app.player;

import com.xiaomi.smarthome.fastvideo.AndroidH26xDecoderUtil;

import app.sylanor.AVConfig;
import app.sylanor.AVLog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerFactory {

    public static IjkMediaPlayer create(String videoUri, boolean isSoftStreamDecode) {
        IjkMediaPlayer ijkMediaPlayer = null;
        // A null URI yields null with no options set; CameraPlayer always passes a non-null URI.
        if (videoUri != null) {
            ijkMediaPlayer = new IjkMediaPlayer();
            // The log level is a static native setting, so it applies to every player in the
            // process: verbose in debug mode, warnings otherwise.
            IjkMediaPlayer.native_setLogLevel(AVConfig.debug ? IjkMediaPlayer.IJK_LOG_VERBOSE : IjkMediaPlayer.IJK_LOG_WARN);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "pipe,ijkio,ijkmediadatasource,rtsp,concat,http,tcp,https,tls,file");
            // A URI starting with neither prefix gets only the shared options below.
            if (videoUri.startsWith("rtmj")) {
                // 加快查找视频流的速度
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                // In low-latency mode cached media is capped at 300; otherwise the option is 0.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", AVConfig.lowLatency ? 300 : 0);
            } else if (videoUri.startsWith("rtsp")) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 300L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 30L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 1000L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
                // 最大缓存大小
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 1024L);
            }
            // Keeps the player from starting by itself after preparing; CameraPlayer starts it
            // from its OnPreparedListener.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            // enable-accurate-seek 这个属性，是否精准seek
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 0);

            // Sets the mediacodec and mediacodec-hevc options to 1 only when the caller did not
            // ask for soft decoding and AndroidH26xDecoderUtil.needSoftDecode() returns false. For
            // example, isSoftStreamDecode true gives 0 whatever the device.
            int mediaCacheCh1 = (!isSoftStreamDecode && !AndroidH26xDecoderUtil.needSoftDecode()) ? 1 : 0;
            AVLog.logAll("IjkUtils", "mediacodec:" + mediaCacheCh1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", mediaCacheCh1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCacheCh1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
            // Lets the hardware decoder follow resolution changes mid-stream, while auto-rotation
            // stays off.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        }
        return ijkMediaPlayer;
    }
}

// Stand-in for IjkPlayer's player interface (the library is not served by a registry).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}

/*
 * Hosts a GL video surface view that fills this layout, with a gesture helper for touch and zoom
 * on it. Constructors create both; then one call to attachVideo or attachVideoRemote picks how
 * video arrives. In remote mode an empty decoder replaces the normal one: it exposes a Surface,
 * takes the video size and a surface-available listener, and drawVideoFrame ignores incoming
 * frames. Otherwise frames pass straight to the surface view. Most other methods forward settings
 * to the surface view or the gesture helper.
 */
package com.xiaomi.smarthome.fastvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.widget.FrameLayout;

import app.av.core.view.GestureHelper;
import app.sylanor.AVHostHolder;
import app.sylanor.AVLog;

import com.xiaomi.smarthome.camera.VideoFrame;
import com.xiaomi.smarthome.camera.XmVideoViewGl;
import com.xiaomi.smarthome.device.api.DeviceStat;

public class VideoView extends FrameLayout {
    /**
     * The hash code makes each instance's tag different, so log lines from several views can be
     * told apart.
     */
    final String TAG = "VideoView" + hashCode();
    private GestureHelper mGestureHelper;
    private VideoGlSurfaceView mSurfaceView;
    private VideoFrameDecoderEmpty mVideoFrameDecoderEmpty;
    /**
     * Set by the first attach call. Later attach calls return early, so the decoder chosen first
     * is kept.
     */
    private boolean mAttached;
    /**
     * When true, drawVideoFrame drops frames and setVideoSize goes to the empty decoder.
     */
    private boolean mRemotePlay;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, Bitmap bitmap) {
        super(context);
        init(bitmap);
    }

    private void init() {
        init(null);
    }

    public void attachVideo(String did) {
        if (mSurfaceView == null || mAttached) {
            return;
        }
        mAttached = true;
        mSurfaceView.setDid(did);
        DeviceStat device = AVHostHolder.getHost().getDeviceByDid(did);
        // Remote mode needs a known device whose model the host reports as a remote player. An
        // unknown did gives a null device and falls back to the local decoder.
        if (device != null && AVHostHolder.getHost().isRemotePlayer(device.model)) {
            mRemotePlay = true;
            mVideoFrameDecoderEmpty = new VideoFrameDecoderEmpty(mSurfaceView);
            mSurfaceView.changeVideoFrameDecoder(mVideoFrameDecoderEmpty);
        } else {
            mSurfaceView.initVideoFrameDecoder();
        }
    }

    public void attachVideoRemote(String did) {
        if (mSurfaceView == null || mAttached) {
            return;
        }
        mAttached = true;
        mRemotePlay = true;
        mSurfaceView.setDid(did);
        mVideoFrameDecoderEmpty = new VideoFrameDecoderEmpty(mSurfaceView);
        mSurfaceView.changeVideoFrameDecoder(mVideoFrameDecoderEmpty);
    }

    public void disableTouch() {
        mGestureHelper.setTouchEnabled(false);
    }

    public void drawVideoFrame(VideoFrame frame) {
        // Remote video reaches the screen through the empty decoder's Surface, not through these
        // frames.
        if (mRemotePlay) {
            return;
        }
        mSurfaceView.drawVideoFrame(frame);
    }

    public Surface getSurface() {
        // Null before attaching and after a local attach, because only remote mode creates the
        // empty decoder.
        if (mVideoFrameDecoderEmpty == null) {
            return null;
        }
        return mVideoFrameDecoderEmpty.getSurface();
    }

    private void init(Bitmap defaultBitmap) {
        mSurfaceView = new VideoGlSurfaceView(getContext(), defaultBitmap);
        mSurfaceView.setAutoRelease(true);
        mSurfaceView.setKeepScreenOn(true);
        // -1 is MATCH_PARENT for width and height, so the surface covers the whole layout.
        addView(mSurfaceView, -1, -1);
        mGestureHelper = new GestureHelper(mSurfaceView);
    }

    public boolean isInitialized() {
        return mSurfaceView != null && mSurfaceView.isInitial();
    }

    public boolean isRemotePlay() {
        return mRemotePlay;
    }

    public void release() {
        mSurfaceView.onPause();
    }

    @Override
    public void setAlpha(float alpha) {
        mSurfaceView.setAlpha(alpha);
    }

    public void resetScale() {
        mSurfaceView.setScale(1.f, false);
    }

    /**
     * One flag drives both settings. For example, passing false turns off both auto-release and
     * auto-detach.
     */
    public void setAutoDetach(boolean autoDetach) {
        if (mSurfaceView != null) {
            mSurfaceView.setAutoRelease(autoDetach);
            mSurfaceView.setAutoDetach(autoDetach);
        }
    }

    public void setAutoRelease(boolean autoRelease) {
        mSurfaceView.setAutoRelease(autoRelease);
    }

    public void setIsFull(boolean isFull) {
        mSurfaceView.setIsFull(isFull);
        mGestureHelper.setIsFull(isFull);
    }

    public void setMask(Bitmap bitmap) {
        mSurfaceView.setMask(bitmap);
    }

    public void setMinScale(boolean isMin) {
        mSurfaceView.setMinScale(isMin);
    }

    public void setOnScaleListener(XmVideoViewGl.OnScaleListener listener) {
        mSurfaceView.setOnScaleListener(listener);
    }

    public void setOnSurfaceAvailableListener(VideoFrameDecoderEmpty.OnSurfaceAvailableListener listener) {
        // The listener is dropped when no empty decoder exists yet, so register it after a remote
        // attach.
        if (mVideoFrameDecoderEmpty != null) {
            mVideoFrameDecoderEmpty.setOnSurfaceAvailableListener(listener);
        }
    }

    public void setTouchable(boolean touchable) {
        mGestureHelper.setTouchEnabled(touchable);
    }

    public void setVideoSize(int width, int height) {
        // Without this check a local attach would reach a null decoder here, so the size is
        // ignored outside remote mode.
        if (mRemotePlay) {
            mVideoFrameDecoderEmpty.setVideoSize(width, height);
            AVLog.debugFormat(TAG, "setVideoSize %d:%d", Integer.valueOf(width), Integer.valueOf(height));
        }
    }

    public void setVideoViewListener(XmVideoViewGl.IVideoViewListener listener) {
        mGestureHelper.setVideoViewListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The child surface gets the same visibility as this layout.
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(visibility);
        }
    }

    public void snapshot(XmVideoViewGl.PhotoSnapCallback callback) {
        if (mSurfaceView != null) {
            mSurfaceView.snap(callback);
        }
    }
}

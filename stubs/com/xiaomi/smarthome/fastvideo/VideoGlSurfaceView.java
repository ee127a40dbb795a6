// Stand-in for the GL video view's native renderer: draws the player's pictures for its did with a Canvas on the UI thread.
package com.xiaomi.smarthome.fastvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.xiaomi.smarthome.camera.VideoFrame;
import com.xiaomi.smarthome.camera.XmVideoViewGl;

import media.video.engine.gl.TexturePhoto;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Pictures arrive through the player's listener registered in setDid and are stored on the UI
 * thread; each render request draws through an initialised decoder, repaints, and fires
 * onFirstVideoShow once, on the first render after a picture exists. onPause unregisters the
 * listener and releases the decoder, snap hands back the latest picture, and several setters do
 * nothing.
 */
public class VideoGlSurfaceView extends View {
    private final Bitmap mDefaultBitmap;
    private VideoFrameDecoder mDecoder;
    private String mDid;
    private volatile Bitmap mPicture;
    private TexturePhoto mPhoto;
    private Bitmap mMask;
    private XmVideoViewGl.OnScaleListener mScaleListener;
    private boolean mFirstShown;
    private float mScale = 1f;

    public VideoGlSurfaceView(Context context, Bitmap defaultBitmap) {
        super(context);
        mDefaultBitmap = defaultBitmap;
    }

    public void setAutoRelease(boolean autoRelease) {
    }

    public void setAutoDetach(boolean autoDetach) {
    }

    public void setDid(String did) {
        mDid = did;
        IjkMediaPlayer.setPictureListener(did, bitmap -> post(() -> {
            mPicture = bitmap;
            requestRender();
        }));
    }

    public void changeVideoFrameDecoder(VideoFrameDecoder decoder) {
        if (mDecoder != null) mDecoder.release();
        mDecoder = decoder;
        post(() -> {
            if (mDecoder == decoder) decoder.initial();
        });
    }

    /** Local decoding: the plain decoder takes encoded frames; this renderer has none, so it keeps the default picture. */
    public void initVideoFrameDecoder() {
        changeVideoFrameDecoder(new VideoFrameDecoder(this));
    }

    public void drawVideoFrame(VideoFrame frame) {
    }

    public boolean isInitial() {
        return mDecoder != null && mDecoder.isInitialed();
    }

    public void requestRender() {
        post(() -> {
            if (mDecoder != null && mDecoder.isInitialed()) mDecoder.drawFrame();
            invalidate();
            if (mPicture != null && !mFirstShown) {
                mFirstShown = true;
                if (mScaleListener != null) mScaleListener.onFirstVideoShow();
            }
        });
    }

    public void setPhoto(TexturePhoto photo) {
        mPhoto = photo;
    }

    public void onPause() {
        if (mDid != null) IjkMediaPlayer.setPictureListener(mDid, null);
        if (mDecoder != null) mDecoder.release();
    }

    public void setScale(float scale, boolean anim) {
        mScale = scale;
        invalidate();
    }

    public void setIsFull(boolean isFull) {
    }

    public void setMask(Bitmap mask) {
        mMask = mask;
    }

    public void setMinScale(boolean isMin) {
    }

    public void setOnScaleListener(XmVideoViewGl.OnScaleListener listener) {
        mScaleListener = listener;
    }

    public void snap(XmVideoViewGl.PhotoSnapCallback callback) {
        callback.onSnap(mPicture);
    }

    public void initWater(int type, int width, int height) {
    }

    public void updateTextureMatrix(float[] matrix) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap picture = mPicture != null ? mPicture : mDefaultBitmap;
        if (picture == null) return;
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(picture, null, dst, null);
        if (mMask != null) canvas.drawBitmap(mMask, null, dst, null);
    }
}

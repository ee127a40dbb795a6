/*
 * Shows frames from a producer in the GL view through a Surface backed by a SurfaceTexture.
 * initial() runs on the GL thread and creates the texture, SurfaceTexture and Surface, then
 * notifies the listener so a producer can fetch getSurface(). Each frame-available callback sets
 * updateSurface and requests a render. drawFrame() then latches the newest image, wraps the
 * texture in a TexturePhoto sized by setVideoSize and hands it to the view. mSurfaceLock guards
 * the flag shared by the callback and the draw, and release() tears down the texture,
 * SurfaceTexture and Surface.
 */
package com.xiaomi.smarthome.fastvideo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import media.video.engine.gl.GlUtil;
import media.video.engine.gl.TexturePhoto;
import app.sylanor.AVLog;

public class VideoFrameDecoderEmpty extends VideoFrameDecoder {

    public interface OnSurfaceAvailableListener {
        void onAvailable();
    }

    private final String TAG = "VideoDecoderEmpty" + hashCode();
    private volatile int mVideoWidth;
    private volatile int mVideoHeight;
    private OnSurfaceAvailableListener mOnSurfaceAvailableListener;
    private Surface mSurface;
    private int mSurfaceTextureId;
    private volatile SurfaceTexture mSurfaceTexture;
    private TexturePhoto mTexturePhoto;
    private volatile Object mSurfaceLock = new Object();
    private volatile boolean updateSurface = false;
    private float[] mTextureMatrix = new float[16];

    public VideoFrameDecoderEmpty(VideoGlSurfaceView videoGlSurfaceView) {
        super(videoGlSurfaceView);
        AVLog.debug(TAG, "create");
    }

    //该次函数必须在openglEs线程中运行
    private void updateSurfaceTexture(float[] surfaceTextureMatrix) {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(surfaceTextureMatrix);
        }
    }

    @Override
    public void drawFrame() {
        synchronized (mSurfaceLock) {
            super.drawFrame();
            try {
                // Without a new frame since the last draw this returns here, after
                // super.drawFrame() has already run.
                if (!updateSurface) {
                    return;
                }
                updateSurface = false;
                int videoWidth = mVideoWidth;
                int videoHeight = VideoSizeUtils.fixVideoHeight(videoWidth, mVideoHeight);
                updateSurfaceTexture(mTextureMatrix);
                // When setVideoSize has not been called yet, the image is still latched above, but
                // no photo is set for this frame.
                if (videoWidth != 0 && videoHeight != 0) {
                    mVideoGlSurfaceView.initWater(-2, videoWidth, videoHeight);
                    // The first sized frame creates and binds the TexturePhoto over the same
                    // texture id, and later frames only resize it.
                    if (mTexturePhoto == null) {
                        mTexturePhoto = new TexturePhoto(mSurfaceTextureId, videoWidth, videoHeight);
                        mTexturePhoto.bind(0x8D65);
                    } else {
                        mTexturePhoto.setSize(videoWidth, videoHeight);
                    }
                    mVideoGlSurfaceView.updateTextureMatrix(mTextureMatrix);
                    setPhoto(mTexturePhoto);
                } else {
                    AVLog.debug(TAG, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight);
                }
            } catch (Exception e) {
                AVLog.debug(TAG, "drawFrame e:" + e.getLocalizedMessage());
            }
        }
    }

    public Surface getSurface() {
        // Returns null before initial() has run, and after release(), because a released Surface
        // is no longer valid.
        if (mSurface != null && mSurface.isValid()) {
            return mSurface;
        }
        return null;
    }

    @Override
    public void initial() {
        // Returns early once mInitialed is set, so a repeated call does not create a second
        // texture and SurfaceTexture.
        if (mInitialed) {
            return;
        }
        AVLog.debug(TAG, "initial");
        super.initial();
        mSurfaceTextureId = GlUtil.generateTexture();
        GLES20.glBindTexture(0x8D65, mSurfaceTextureId);
        GlUtil.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(0x8D65, 10241, 9728.0f);
        GLES20.glTexParameterf(0x8D65, 10240, 9729.0f);
        GLES20.glTexParameteri(0x8D65, 10242, 33071);
        GLES20.glTexParameteri(0x8D65, 10243, 33071);
        // Clears any stale frame flag before the new SurfaceTexture can report frames.
        synchronized (mSurfaceLock) {
            updateSurface = false;
        }
        GlUtil.checkGlError("surfaceCreated");

        //所有首先在opengl线程初始化
        mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
        // The callback can arrive off the GL thread, so it only flags the frame and requests a
        // render; updateTexImage then runs inside drawFrame on the GL thread.
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
            synchronized (mSurfaceLock) {
                updateSurface = true;
                requestRender();
            }
        });
        mSurface = new Surface(mSurfaceTexture);
        // A listener set after initial() is never notified, and its caller has to query
        // getSurface() itself.
        if (mOnSurfaceAvailableListener != null) {
            mOnSurfaceAvailableListener.onAvailable();
            AVLog.debug(TAG, "onAvailable");
        }
    }

    @Override
    public void release() {
        super.release();
        AVLog.debug(TAG, "VideoDecodeThread stop");
        GlUtil.deleteTexture(mSurfaceTextureId);
        // The listener is detached first so that late frames request no renders against the
        // released texture.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurface.release();
            mSurfaceTexture = null;
        }
        mTexturePhoto = null;
    }

    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener onSurfaceAvailableListener) {
        mOnSurfaceAvailableListener = onSurfaceAvailableListener;
    }

    /**
     * No render is requested here, so the new size takes effect when the next frame arrives.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        AVLog.debugFormat(TAG, "setVideoSize %d:%d", videoWidth, videoHeight);
    }
}

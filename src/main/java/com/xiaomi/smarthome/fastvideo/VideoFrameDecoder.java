package com.xiaomi.smarthome.fastvideo;

import media.video.engine.gl.TexturePhoto;

/**
 * Base of the decoders a VideoGlSurfaceView draws from: initial() on the view's render thread once its
 * surface exists, drawFrame() for each render, and the picture to show handed on through setPhoto.
 */
public class VideoFrameDecoder {
    protected final VideoGlSurfaceView mVideoGlSurfaceView;
    protected volatile boolean mInitialed;

    public VideoFrameDecoder(VideoGlSurfaceView videoGlSurfaceView) {
        mVideoGlSurfaceView = videoGlSurfaceView;
    }

    public void initial() {
        mInitialed = true;
    }

    public void drawFrame() {
    }

    public void release() {
        mInitialed = false;
    }

    public boolean isInitialed() {
        return mInitialed;
    }

    public void requestRender() {
        mVideoGlSurfaceView.requestRender();
    }

    public void setPhoto(TexturePhoto photo) {
        mVideoGlSurfaceView.setPhoto(photo);
    }
}

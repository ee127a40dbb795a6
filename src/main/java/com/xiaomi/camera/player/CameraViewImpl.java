/*
 * Binds the overlays and title of the camera play layout, and adds a SurfaceView to the video
 * frame for decoded output. The show methods switch between the loading/connecting overlay, the
 * error-with-retry overlay and the bare video. A player set by bindPlayer is restarted by the
 * retry button. renderFrame creates an H.264 MediaCodec lazily at the first I-frame, sized from
 * that frame, and feeds each frame to it. Hiding the view with setViewVisible(false) releases the
 * decoder, so the next visible I-frame starts a new one.
 */
package com.xiaomi.camera.player;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import com.tutk.IOTC.AVFrame;
import com.yicamera.camera.R;

/**
 * The views of camera_play_fragment for one CameraPlayer: loading/connecting overlay, error with
 * retry, and the video, which H.264 frames reach through a MediaCodec decoder onto a SurfaceView.
 */
public class CameraViewImpl implements CameraView {
    private static final String TAG = "CameraViewImpl";
    private final View root;
    private final View monitorLayout;
    private final View retryLayout;
    private final ViewGroup videoFrame;
    private final ImageView loadingIcon;
    private final TextView statusText;
    private final TextView errorText;
    private final TextView titleText;
    private final SurfaceView surfaceView;
    /**
     * Volatile because renderFrame reads it on the receive thread while setViewVisible writes it
     * from elsewhere.
     */
    private volatile boolean visible = false;
    private CameraPlayer player;
    private MediaCodec decoder;
    /**
     * Set only when no H.264 decoder can be created; nothing in this class clears it, so frames
     * are dropped from then on.
     */
    private boolean decoderFailed;

    public CameraViewImpl(View view) {
        root = view;
        monitorLayout = view.findViewById(R.id.monitorLayout);
        retryLayout = view.findViewById(R.id.rlRetry);
        videoFrame = view.findViewById(R.id.videoPlayerFrame);
        loadingIcon = view.findViewById(R.id.loading_anim);
        statusText = view.findViewById(R.id.loading_progress);
        errorText = view.findViewById(R.id.tvConnectError);
        titleText = view.findViewById(R.id.deviceTitle);
        surfaceView = new SurfaceView(view.getContext());
        videoFrame.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Does nothing until bindPlayer has been called.
        view.findViewById(R.id.ivConnectRetry).setOnClickListener(v -> {
            if (player != null) {
                player.play();
            }
        });
    }

    public void setViewVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            // With the decoder gone, frames are dropped until the view is visible again and an
            // I-frame arrives.
            releaseDecoder();
        }
    }

    @Override
    public boolean isViewVisible() {
        return visible;
    }

    @Override
    public Context getContext() {
        return root.getContext();
    }

    /** Called on the receive thread: frames go to the decoder, which starts at an I-frame. */
    @Override
    public synchronized void renderFrame(AVFrame frame) {
        // Frames are dropped while hidden, after a permanent decoder failure, or when no decoder
        // exists yet and the frame is not an I-frame.
        if (!visible || decoderFailed || (decoder == null && !frame.isIFrame())) {
            return;
        }
        try {
            if (decoder == null) {
                // Missing sizes fall back to 1280x720: a frame reporting width 0 and height 0
                // configures a 1280x720 decoder.
                int w = frame.getVideoWidth() > 0 ? frame.getVideoWidth() : 1280;
                int h = frame.getVideoHeight() > 0 ? frame.getVideoHeight() : 720;
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                decoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h),
                        surfaceView.getHolder().getSurface(), null, 0);
                decoder.start();
            }
            // Waits at most 10000 µs (10 ms) for an input buffer; if none frees up, this frame is
            // skipped.
            int in = decoder.dequeueInputBuffer(10000);
            if (in >= 0) {
                decoder.getInputBuffer(in).put(frame.frmData, 0, frame.getFrmSize());
                // The timestamp goes from milliseconds to microseconds: 1500 ms becomes 1,500,000
                // µs.
                decoder.queueInputBuffer(in, 0, frame.getFrmSize(), frame.getTimestamp_ms() * 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out;
            // A timeout of 0 drains every frame already decoded without blocking. Passing true
            // renders each one to the surface.
            while ((out = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
                decoder.releaseOutputBuffer(out, true);
            }
        } catch (IOException e) {
            Log.e(TAG, "renderFrame: no H.264 decoder", e);
            decoderFailed = true;
            releaseDecoder();
        } catch (Exception e) {
            Log.e(TAG, "renderFrame: decoder error", e);
            releaseDecoder();
        }
    }

    /**
     * Shares the object's lock with renderFrame, so a release never cuts into a frame being fed.
     * stop errors are ignored so release still runs.
     */
    private synchronized void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception ignored) {
            }
            decoder.release();
            decoder = null;
        }
    }

    private void showOverlay(boolean monitor, boolean retry) {
        monitorLayout.setVisibility(monitor ? View.VISIBLE : View.GONE);
        retryLayout.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        statusText.setText(null);
        showOverlay(true, false);
    }

    @Override
    public void showConnecting() {
        statusText.setText(R.string.connecting);
        showOverlay(true, false);
    }

    @Override
    public void showError(int messageCode, String message) {
        // A null or empty message falls back to a string formatted with the numeric code.
        errorText.setText(message != null && !message.isEmpty() ? message
                : getContext().getString(R.string.old_camera_error, messageCode));
        showOverlay(false, true);
    }

    @Override
    public void showVideo() {
        // The video frame is made visible after both overlays are hidden.
        showOverlay(false, false);
        videoFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeviceInfo(Drawable deviceIcon, String deviceName) {
        titleText.setText(deviceName);
        loadingIcon.setImageDrawable(deviceIcon);
        // Animated icons are started so the loading icon moves.
        if (deviceIcon instanceof Animatable) {
            ((Animatable) deviceIcon).start();
        }
    }

    @Override
    public void bindPlayer(CameraPlayer player) {
        this.player = player;
    }
}

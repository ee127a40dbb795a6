/*
 * Connects a CameraDevice to whichever CameraView is attached, and tracks connection state as an
 * int. Device callbacks and user calls change state through setState, which posts a refresh to a
 * Handler, so view updates run on the thread that built the player. An error state stops the
 * stream, shows the error and schedules a reconnect with growing delays. Audio data goes into an
 * AudioProcess that is created the first time startAudio runs.
 */
package com.xiaomi.camera.player;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.audioprocess.AudioProcess;
import com.xiaomi.camera.CameraDevice;

public class CameraPlayer implements CameraDevice.FrameHandler, CameraDevice.PrepareListener {

    private CameraView cameraView;
    private CameraDevice device;
    private AudioProcess audioProcess;

    /**
     * 0 not started, 1 preparing or starting, 2 prepared, 3 pin code error, 4 stopped, 5
     * streaming, -1 failed. refreshView shows a loading screen for 0, 1, 2 and 4.
     */
    private volatile int state = 0;
    private int errorCode;
    private String errorMessage;
    private String sourceUrl = null;
    /**
     * Counts reconnect attempts. It is reset only when the stream actually starts.
     */
    private volatile int retryCount = 0;

    public CameraPlayer(AbstractDevice device) {
        this(CameraDevice.createCameraDevice(device));
    }

    public CameraPlayer(CameraDevice device) {
        this.device = device;
        this.device.setPrepareListener(this);
        this.device.setFrameHandler(this);
    }

    public CameraDevice getDevice() {
        return device;
    }

    public void attachView(CameraView cameraView) {
        this.cameraView = cameraView;
        if (this.cameraView != null) {
            this.cameraView.showDeviceInfo(device.getDeviceIcon(cameraView.getContext()), device.getDevice().getName());
            this.cameraView.bindPlayer(this);
        }
        // Posts a refresh for the current state, so a newly attached view shows the right screen
        // at once.
        setState(state);
    }

    public void play() {
        // Only acts from not started, stopped or failed, so repeated calls while connecting or
        // streaming do nothing. A prepared device only needs its stream restarted.
        if (state == 0 || state == 4 || state == -1) {
            if (device.isPrepared()) {
                device.startStream();
            } else {
                device.prepareDevice2(sourceUrl);
            }
            setState(1);
        }
    }

    public void stop() {
        // Cancels any scheduled reconnect first, so a stopped player does not restart itself.
        handler.removeMessages(2);
        device.disconnect();
        setState(4);
    }

    public void setSource(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        // Always prepares again with the new source, even if the device was already prepared.
        device.prepareDevice2(sourceUrl);
        setState(1);
    }

    public void setVideoQuality(final CameraDevice.VideoQuality quality) {
        // The quality change runs on a background thread, and its result is discarded.
        new AsyncTask<CameraDevice.VideoQuality, Void, Void>() {

            @Override
            protected Void doInBackground(CameraDevice.VideoQuality[] params) {
                return applyQuality(params);
            }

            protected Void applyQuality(CameraDevice.VideoQuality... params) {
                device.setVideoQuality(params[0]);
                return null;
            }

        }.execute(quality);
    }

    @Override
    public void onStarted() {
        retryCount = 0;
        setState(5);
    }

    public void startAudio() {
        initAudio();
        device.startAudioDecoding();
        audioProcess.requestAudioFocus();
        audioProcess.startPlay();
    }

    public void stopAudio() {
        device.stopAudioDecoding();
        audioProcess.abandonAudioFocus();
    }

    @Override
    public void onVideoFrame(AVFrame frame) {
        if (cameraView != null) {
            cameraView.renderFrame(frame);
        }
    }

    @Override
    public void onAudioData(byte[] data, long timestamp) {
        if (audioProcess != null) {
            audioProcess.enqueueFrame(data, timestamp);
        }
    }

    @Override
    public void onFrameError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        setState(-1);
    }

    @Override
    public void onPinCodeError(CameraDevice device) {
        setState(3);
    }

    @Override
    public void onPrepareFailed(CameraDevice device, int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        setState(-1);
    }

    @Override
    public void onPrepared(CameraDevice device) {
        // Set directly, without posting a refresh, because startStream is expected to lead to
        // onStarted, which moves to 5.
        state = 2;
        this.device.startStream();
    }

    /**
     * Built with no Looper argument, so the Handler uses the Looper of the thread that constructs
     * the player. Message 1 refreshes the view and message 2 retries.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean handled = true;
            switch (message.what) {
                case 1:
                    refreshView();
                    break;
                case 2:
                    retryCount++;
                    handler.removeMessages(2);
                    // Only retries when state is not 0.
                    if (state != 0) {
                        play();
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    });

    private void setState(int state) {
        Log.d("CameraPlayer", "notifyChangeState() called with: state = [" + state + "]");
        this.state = state;
        handler.sendEmptyMessage(1);
    }

    public void refreshView() {
        // Reads the volatile state once, so every branch below sees the same value.
        int state = this.state;
        if (cameraView != null && cameraView.isViewVisible()) {
            if (state == 3) {
                cameraView.showConnecting();
            } else if (state == 5) {
                cameraView.showVideo();
            } else if (state == -1) {
                device.stopStream();
                cameraView.showError(errorCode, errorMessage);
                // retry with exponential back-off
                if (errorCode != -90 && retryCount < 10) {
                    handler.removeMessages(2);
                    long delayedTime = (1 << retryCount) * 1000;
                    handler.sendEmptyMessageDelayed(2, delayedTime);
                    Log.d("CameraPlayer", "Retry connect: times = " + retryCount + " delayed = " + delayedTime);
                }
            } else {
                cameraView.showLoading();
            }
        }
    }

    private void initAudio() {
        if (audioProcess == null) {
            // The first call needs an attached view, because its context supplies the application
            // context.
            audioProcess = new AudioProcess(cameraView.getContext().getApplicationContext());
        }
        device.setSpeakerphone(true);
        audioProcess.setVolume(30);
        audioProcess.configure(device.getAudioSampleRate(), device.getAudioSampleRate());
    }
}

/*
 * Shows one camera's live video and walks it through connect, pincode, stream and error states.
 * onCreate reads the device from the arguments, gets its CameraDevice from the host activity and
 * registers as its prepare listener. onResume adds itself as frame handler and either resumes
 * streaming or starts a prepare; onPrepared then starts streaming, and frames are drawn on a GL
 * surface. Stream start and stream errors are posted to the handler, which drives the progress bar
 * and the retry layout. Subclasses react through the onRetry, onConnectError and onPincodeShown
 * hooks.
 */
package com.xiaomi.camera.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.syvolin.SyvoLinCameraDevice;
import com.xiaomi.fastvideo.VideoFrame;
import com.xiaomi.fastvideo.VideoGlSurfaceView;
import com.xiaomi.fastvideo.VideoGlSurfaceViewFactory;
import com.syvolin.camera.widget.CameraMyProgressBar;
import com.yicamera.camera.R;

import java.util.Random;

public abstract class BasicCameraFragment extends Fragment implements View.OnClickListener, CameraDevice.FrameHandler,
                                                                      CameraDevice.PrepareListener {
    /**
     * Returns SmallCameraFragment when isSmallMode is true, otherwise FullScreenCameraFragment.
     * The device goes into the arguments under "device", the key onCreate reads back.
     */
    public static BasicCameraFragment newInstance(AbstractDevice device, boolean isSmallMode) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        BasicCameraFragment cameraFragment;
        if (isSmallMode) {
            cameraFragment = new SmallCameraFragment();
        } else {
            cameraFragment = new FullScreenCameraFragment();
        }
        cameraFragment.setArguments(args);
        return cameraFragment;
    }

    /**
     * Set to null in onDestroyView, which is why the handler and showError check it before use.
     */
    CameraMyProgressBar progressBar;


    protected FrameLayout monitorLayout;
    private VideoGlSurfaceView glSurfaceView;
    private TextView connectErrorText;
    private View retryLayout;
    protected AbstractDevice device;

    /**
     * Taken from the host activity in bindDevice and used directly by the subclasses.
     */
    protected CameraDevice cameraDevice;
    /**
     * Inflated from its stub on the first pincode request and reused on later ones.
     */
    View pincodeView = null;
    private static Random random = new Random(System.currentTimeMillis());
    EditText pincodeText = null;
    private TextView deviceTitleText = null;


    /**
     * Handler message carrying the error code in arg1 and the message text in obj.
     */
    private static final int MESSAGE_CONNECT_ERROR = 4;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "device"; a fragment created without newInstance has no
        // arguments, and this line then throws.
        Bundle b = getArguments();
        device = b.getParcelable("device");
        bindDevice(device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.camera_play_fragment, container, false);
        monitorLayout = (FrameLayout) root.findViewById(R.id.monitorLayout);

        // Both -1 values are MATCH_PARENT, so the video fills videoPlayerFrame.
        glSurfaceView = VideoGlSurfaceViewFactory.create(context, null, false);
        FrameLayout videoFrame = (FrameLayout) root.findViewById(R.id.videoPlayerFrame);
        videoFrame.addView(glSurfaceView, -1, -1);

        int anim = R.drawable.camera_loading_anim;
        // SyvoLin devices keep the default loading animation; every other device type gets the _xb
        // variant.
        if (!(cameraDevice instanceof SyvoLinCameraDevice)) {
            anim = R.drawable.camera_loading_anim_xb;
        }
        progressBar = new CameraMyProgressBar(context, monitorLayout, anim);
        progressBar.setText(getString(R.string.connecting));
        retryLayout = root.findViewById(R.id.rlRetry);
        connectErrorText = (TextView) root.findViewById(R.id.tvConnectError);
        deviceTitleText = (TextView) root.findViewById(R.id.deviceTitle);
        // cameraDevice is already set by onCreate, which runs before this method.
        deviceTitleText.setText(cameraDevice.getDevice().getName());

        View retryButton = root.findViewById(R.id.ivConnectRetry);
        retryButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("BasicCameraFragment", "onDestroyView() called");
        // Drops pending progress and error messages so none of them acts on the views released
        // below.
        handler.removeCallbacksAndMessages(null);
        glSurfaceView.onPause();
        monitorLayout.removeAllViews();
        retryLayout = null;
        deviceTitleText = null;
        connectErrorText = null;
        glSurfaceView = null;

        progressBar = null;
        monitorLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BasicCameraFragment", "onDestroy() called");
    }

    /**
     * The host must be a YiCamerasPlayerActivity; with any other activity the cast throws a
     * ClassCastException.
     */
    private void bindDevice(AbstractDevice device) {
        YiCamerasPlayerActivity host = (YiCamerasPlayerActivity) getActivity();
        cameraDevice = host.getCameraDevice(device);
        cameraDevice.setPrepareListener(this);
    }

    /**
     * Does nothing while the retry layout is visible, so an error stays on screen until the user
     * retries. A prepared device only resumes; otherwise doPrepare(null) starts a prepare with no
     * pincode, which ends in onPrepared, onPincodeRequired or onError.
     */
    private void connect() {
        if (retryLayout.getVisibility() != View.VISIBLE) {
            progressBar.show();
            if (cameraDevice.isPrepared()) {
                cameraDevice.resumeStreaming();
            } else {
                cameraDevice.doPrepare(null);
            }
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        if (retryLayout.getVisibility() != View.VISIBLE) {
            progressBar.show();
        }

        // The frame handler is set on every resume and cleared in onPause, so frames reach the
        // surface only while the fragment is resumed.
        cameraDevice.setFrameHandler(this);
        cameraDevice.setPrepareListener(this);
        glSurfaceView.onResume();
        connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Streaming is paused before the frame handler is cleared.
        cameraDevice.pauseStreaming();
        glSurfaceView.onPause();


        cameraDevice.setFrameHandler(null);
    }

    @Override
    public void onClick(View v) {
        retryConnect();
    }

    /**
     * Hiding the retry layout lets later connect calls pass their visibility check. Streaming is
     * fully stopped and started again, not just resumed.
     */
    private void retryConnect() {
        progressBar.show();
        retryLayout.setVisibility(View.GONE);

        cameraDevice.stopStreaming();
        cameraDevice.startStreaming();
        onRetry();
    }

    @Override
    public void onPincodeRequired(CameraDevice device) {
        if (isAdded()) {
            pincodeView = monitorLayout.findViewById(R.id.pincodeView);
            if (pincodeView == null) {
                ViewStub stub = (ViewStub) monitorLayout.findViewById(R.id.pincodeStub);
                pincodeView = stub.inflate();
                pincodeText = (EditText) pincodeView.findViewById(R.id.pincodeText);
                pincodeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action submits. Any other action returns false and keeps
                        // the default editor handling.
                        if (pincodeText != null && actionId == EditorInfo.IME_ACTION_DONE ) {
                            String pincode = pincodeText.getText().toString();
                            pincodeView.setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                                                                                                                 .INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(pincodeText.getWindowToken(), 0);
                            // Message 1 shows the progress bar while the device prepares again
                            // with the entered pincode.
                            handler.sendEmptyMessage(1);
                            cameraDevice.doPrepare(pincode);
                            pincodeText.setText(null);
                            return true;
                        }
                        return false;
                    }
                });
            }
            pincodeView.setVisibility(View.VISIBLE);
            progressBar.dismiss();
            onPincodeShown();
        }

    }

    @Override
    public void onError(CameraDevice device, int status, String message) {
        showError(status, message);
    }

    @Override
    public void onPrepared(CameraDevice device) {
        // If the fragment is not resumed, nothing starts here; the next onResume finds the device
        // prepared and resumes streaming.
        if (isResumed()) {
            cameraDevice.startStreaming();
        }
    }

    @Override
    public void onStreamStarted() {
        // Message 2 hides the progress bar once video is flowing.
        handler.sendEmptyMessage(2);
    }


    @Override
    public void onVideoFrame(AVFrame frame) {
        // Each AVFrame is copied into a VideoFrame with its number, size, dimensions, timestamp
        // and key-frame flag. onPause clears the frame handler before onDestroyView sets the
        // surface to null.
        glSurfaceView.drawVideoFrame(new VideoFrame(frame.frmData, frame.getFrmNo(), frame.getFrmSize(), frame.getVideoWidth(), frame
                .getVideoHeight(), frame.getTimestamp_ms(), frame.isIFrame()));
    }

    @Override
    public void onAudioFrame(AVFrame frame) {

    }

    @Override
    public void onStreamError(int errorCode, String errorMessage) {
        // The error is sent through the handler as MESSAGE_CONNECT_ERROR instead of calling
        // showError directly.
        Message msg = handler.obtainMessage(MESSAGE_CONNECT_ERROR);
        msg.arg1 = errorCode;
        msg.obj = errorMessage;
        handler.sendMessage(msg);
    }

    /**
     * Errors that arrive after the view is destroyed are dropped by the guard. A visible retry
     * layout then blocks connect until retryConnect hides it.
     */
    private void showError(int errorCode, String errorMessage) {
        if (isAdded() && progressBar != null) {
            progressBar.dismiss();
            connectErrorText.setText(errorMessage);
            connectErrorText.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            onConnectError(errorCode, errorMessage);
        }
    }

    /**
     * Hook called after a retry restarts streaming; empty by default.
     */
    protected void onRetry() {

    }

    /**
     * Hook called after the error view is shown; empty by default.
     */
    protected void onConnectError(int errorCode, String errorMessage) {

    }
    // 1: show progress, 2: hide progress, MESSAGE_CONNECT_ERROR: show the error view
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressBar != null) {
                        progressBar.show();
                    }
                    break;
                case 2:
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    break;
                case MESSAGE_CONNECT_ERROR:
                    // A null message object is shown as an empty string.
                    showError(msg.arg1, msg.obj == null?"":msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Hook called after the pincode view is shown; empty by default.
     */
    protected void onPincodeShown() {

    }

}

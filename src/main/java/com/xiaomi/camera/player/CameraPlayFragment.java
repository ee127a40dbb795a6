/*
 * Shows one camera full screen using the CameraPlayer that YiCamerasPlayerActivity already holds
 * for the device passed in the arguments. On resume it reattaches the player's view, starts
 * playback at AUTO quality, starts audio and registers for the activity's proxied key events.
 * D-pad keys pan the camera, the menu key toggles a side menu of quality choices, and each quality
 * change runs on a background thread and reports the result in a toast. If the activity has no
 * player for the device, the fragment backs out and leaves its view and callbacks inert.
 */
package com.xiaomi.camera.player;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.tutk.TutkCameraDevice;
import com.xiaomi.camera.xiaobai.XiaobaiCameraDevice;
import com.syvolin.camera.widget.SideMenu;
import com.yicamera.camera.R;

public class CameraPlayFragment extends Fragment implements YiCamerasPlayerActivity.ProxyKeyEventListener, SideMenu.OnMenuItemClickListener {

    private ImageView logoView = null;

    private CameraPlayer player;
    private CameraViewImpl cameraView;
    private CameraDevice cameraDevice;
    private AbstractDevice device;
    private SideMenu sideMenu;

    /**
     * The device travels as a Parcelable argument, so a recreated fragment can look up the same
     * player again in onCreate.
     */
    public static CameraPlayFragment newInstance(AbstractDevice device) {
        CameraPlayFragment fragment = new CameraPlayFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getArguments().getParcelable("device");
        player = ((YiCamerasPlayerActivity) getActivity()).getPlayer(device);
        // With no player, the fragment asks the activity to go back. onCreateView then returns
        // null and onResume returns early, so nothing below touches the null player.
        if (player == null) {
            getActivity().onBackPressed();
        } else {
            cameraDevice = player.getDevice();
            sideMenu = new SideMenu(getActivity(), device.getDeviceId());
            sideMenu.setMenuRes(R.menu.fullscreen_camera);
            sideMenu.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = player == null ? null : inflater.inflate(R.layout.camera_play_fragment, container, false);
        if (view != null) {
            cameraView = new CameraViewImpl(view);
            player.attachView(cameraView);

            logoView = (ImageView) view.findViewById(R.id.camera_logo);
            // A resource id of 0 or less means no watermark, and the logo keeps its layout
            // visibility.
            if (cameraDevice != null && cameraDevice.getWatermarkResId() > 0) {
                logoView.setImageResource(cameraDevice.getWatermarkResId());
                logoView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player == null || cameraView == null) {
            return;
        }
        cameraView.setViewVisible(true);
        // The grid's onDestroyView detaches every player, and it runs after this view was made.
        player.attachView(cameraView);
        player.refreshView();
        player.play();
        // AUTO with message 0 changes quality silently; showResult only toasts for a positive
        // message id.
        setVideoQuality(CameraDevice.VideoQuality.AUTO, 0);
        ((YiCamerasPlayerActivity) getActivity()).setProxyKeyEventListener((YiCamerasPlayerActivity.ProxyKeyEventListener) this);
        // Audio starts on every resume but is only stopped in onDestroy.
        player.startAudio();
    }

    @Override
    public void onPause() {
        // Hides the view so the player stops refreshing it while the fragment is not in front.
        if (cameraView != null) {
            cameraView.setViewVisible(false);
        }
        super.onPause();
        ((YiCamerasPlayerActivity) getActivity()).setProxyKeyEventListener((YiCamerasPlayerActivity.ProxyKeyEventListener) null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopAudio();
        }
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        // Each quality item applies its level and toasts its own label. Unknown items return false
        // so other handlers can take them.
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_quality_auto) {
            setVideoQuality(CameraDevice.VideoQuality.AUTO, R.string.video_quality_auto);
        } else if (itemId == R.id.menu_quality_super_high) {
            setVideoQuality(CameraDevice.VideoQuality.MAX, R.string.video_quality_max);
        } else if (itemId == R.id.menu_quality_high) {
            setVideoQuality(CameraDevice.VideoQuality.HIGH, R.string.video_quality_high);
        } else if (itemId == R.id.menu_quality_normal) {
            setVideoQuality(CameraDevice.VideoQuality.NORMAL, R.string.video_quality_normal);
        } else if (itemId == R.id.menu_quality_low) {
            setVideoQuality(CameraDevice.VideoQuality.LOW, R.string.video_quality_low);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The device call runs off the UI thread and returns a code, which is checked back on the UI
     * thread. A code of 0 or more shows messageRes, a negative code shows the failure text, and
     * nothing shows if messageRes is 0 or the fragment has been detached.
     */
    private void setVideoQuality(CameraDevice.VideoQuality quality, final int messageRes) {
        new AsyncTask<CameraDevice.VideoQuality, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(CameraDevice.VideoQuality... params) {
                return applyQuality(params);
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                super.onPostExecute(resultCode);
                showResult(resultCode);
            }

            protected Integer applyQuality(CameraDevice.VideoQuality... params) {
                return cameraDevice.setVideoQuality(params[0]);
            }

            protected void showResult(Integer resultCode) {
                if (messageRes > 0 && isAdded()) {
                    if (resultCode >= 0) {
                        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.set_video_quality_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(quality);
    }

    @Override
    public boolean onDirectionKeyDown(int keyCode, KeyEvent event) {
        // Pans without stopping at the edge. Keys other than the four directions are not consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return moveCamera(TutkCameraDevice.Direction.Left, false);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveCamera(TutkCameraDevice.Direction.Right, false);
            case KeyEvent.KEYCODE_DPAD_UP:
                return moveCamera(TutkCameraDevice.Direction.Top, false);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return moveCamera(TutkCameraDevice.Direction.Down, false);
        }
        return false;
    }

    private boolean moveCamera(TutkCameraDevice.Direction direction, boolean stopAtEdge) {
        // Movement is refused, and the key left unconsumed, unless the device is a TUTK camera
        // that is receiving frames.
        if (cameraDevice instanceof TutkCameraDevice) {
            TutkCameraDevice camera = (TutkCameraDevice) cameraDevice;
            if (!camera.isReceivingFrames()) {
                return false;
            }
            camera.moveDirection(direction, stopAtEdge);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Toggles the side menu, so one key both opens and closes it.
            if (sideMenu.isShowing()) {
                sideMenu.dismiss();
            } else {
                sideMenu.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onXiaobaiKeyDown(int keyCode, KeyEvent event) {
        // Xiaobai cameras pan with stop-at-edge set, and the four directions are consumed without
        // checking whether frames are arriving.
        if (cameraDevice instanceof XiaobaiCameraDevice) {
            XiaobaiCameraDevice camera = (XiaobaiCameraDevice) cameraDevice;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    camera.moveDirection(TutkCameraDevice.Direction.Left, true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    camera.moveDirection(TutkCameraDevice.Direction.Right, true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    camera.moveDirection(TutkCameraDevice.Direction.Top, true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    camera.moveDirection(TutkCameraDevice.Direction.Down, true);
                    return true;
            }
        }
        return false;
    }
}

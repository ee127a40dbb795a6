/*
 * Full-screen player that adds sound, D-pad camera movement and a menu-key side menu for video
 * quality to the base fragment. Audio frames from the device go to an AntsAudioPlayer, which is
 * created in onCreate and released in onDestroy. While resumed, the fragment takes key events from
 * the host activity: the D-pad moves a controllable ChuangmiCameraDevice, and Menu toggles the
 * side menu. Quality changes run on a background task and end in a toast.
 */
package com.xiaomi.camera.player;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.xiaomi.camera.CameraDevice;
import com.xiaomi.camera.chuangmi.ChuangmiCameraDevice;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.widget.SideMenu;
import com.yicamera.camera.R;

public class FullScreenCameraFragment extends BasicCameraFragment implements YiCamerasPlayerActivity
        .ProxyKeyEventListener, SideMenu.OnMenuItemClickListener {
    /**
     * Stays null if the player constructor throws; every later use checks for that.
     */
    private AntsAudioPlayer audioPlayer;
    private ImageView logoView = null;
    private SideMenu sideMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(true);
        // Player failures are logged and not rethrown, so video keeps working without sound.
        try {
            audioPlayer = new AntsAudioPlayer();
            audioPlayer.startPlay();
        } catch (Throwable e) {
            Log.e("FullScreenCameraFragmen", "onCreate: ", e);
        }
        // Asks the device to deliver audio frames, which arrive in onAudioFrame.
        cameraDevice.setAudioEnabled(true);
        // The menu comes from the fullscreen_camera resource, and its clicks go to
        // onMenuItemClicked.
        sideMenu = new SideMenu(getActivity());
        sideMenu.setMenuRes(R.menu.fullscreen_camera);
        sideMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // This listener only logs and returns false. Key handling comes through the proxy
            // listener registered in onResume.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    Log.d("FullScreenCameraFragmen", "onKey() called with: " + "view = [" + v + "], i = [" + i + "], " +
                            "keyEvent = [" + keyEvent + "]");
                    return false;
                }
            });
            logoView = (ImageView) view.findViewById(R.id.camera_logo);
            if (logoView != null) {
                // The watermark is shown only for ChuangmiCameraDevice; other devices keep the
                // layout's default.
                if (cameraDevice instanceof ChuangmiCameraDevice) {
                    logoView.setImageResource(R.drawable.xiaobai_watermark);
                    logoView.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    @Override
    public void onAudioFrame(AVFrame frame) {
        // The base method does nothing; the frame is handed to the player.
        super.onAudioFrame(frame);
        try {
            if (audioPlayer != null) {
                audioPlayer.addAvFrame(frame);
            }
        } catch (Throwable e) {
            Log.e("FullScreenCameraFragmen", "onAudioFrame: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        } catch (Throwable e) {
            Log.e("FullScreenCameraFragmen", "onDestroy: ", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets quality to AUTO on every resume. A messageResId of 0 means no toast is shown.
        setVideoQuality(CameraDevice.VideoQuality.AUTO, 0);
        ((YiCamerasPlayerActivity) getActivity()).setProxyKeyEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((YiCamerasPlayerActivity) getActivity()).setProxyKeyEventListener(null);
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        CameraDevice.VideoQuality videoQuality;
        int resId;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_quality_auto) {
            videoQuality = CameraDevice.VideoQuality.AUTO;
            resId = R.string.video_quality_auto;
        } else if (itemId == R.id.menu_quality_super_high) {
            videoQuality = CameraDevice.VideoQuality.MAX;
            resId = R.string.video_quality_max;
        } else if (itemId == R.id.menu_quality_high) {
            videoQuality = CameraDevice.VideoQuality.HIGH;
            resId = R.string.video_quality_high;
        } else if (itemId == R.id.menu_quality_normal) {
            videoQuality = CameraDevice.VideoQuality.NORMAL;
            resId = R.string.video_quality_normal;
        } else if (itemId == R.id.menu_quality_low) {
            videoQuality = CameraDevice.VideoQuality.LOW;
            resId = R.string.video_quality_low;
        } else {
            resId = 0;
            videoQuality = null;
        }
        if (videoQuality != null) {
            setVideoQuality(videoQuality, resId);
            return true;
        }
        return false;
    }

    /**
     * The device call runs off the main thread. A result of 0 or more counts as success. A toast
     * appears only for a positive resId while the fragment is still added, so getActivity() is not
     * null.
     */
    private void setVideoQuality(CameraDevice.VideoQuality quality, final int messageResId) {
        new AsyncTask<CameraDevice.VideoQuality, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(CameraDevice.VideoQuality... videoQualities) {
                // execute passes exactly one quality, so only the first element is read.
                return cameraDevice.setVideoQuality(videoQualities[0]);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (messageResId > 0 && isAdded()) {
                    if (integer >= 0) {
                        Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.set_video_quality_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(quality);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ChuangmiCameraDevice.Direction direction;
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = ChuangmiCameraDevice.Direction.Left;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = ChuangmiCameraDevice.Direction.Right;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = ChuangmiCameraDevice.Direction.Top;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = ChuangmiCameraDevice.Direction.Down;
                break;
            default:
                return false;
        }

        if (direction != null) {
            consumed =moveCamera(direction, false);
        }

        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (sideMenu.isShowing()) {
                sideMenu.dismiss();
            } else {
                sideMenu.show();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        ChuangmiCameraDevice.Direction direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = ChuangmiCameraDevice.Direction.Left;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = ChuangmiCameraDevice.Direction.Right;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = ChuangmiCameraDevice.Direction.Top;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = ChuangmiCameraDevice.Direction.Down;
                break;
            default:
                return false;
        }
        // a long press moves the camera only when it is controllable
        if (direction != null && cameraDevice instanceof ChuangmiCameraDevice
                && ((ChuangmiCameraDevice) cameraDevice).isControllable()) {
            ((ChuangmiCameraDevice) cameraDevice).sendDirection(direction, true);
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a ChuangmiCameraDevice that reports itself controllable. Otherwise it
     * sends nothing and returns false, so the key falls through.
     */
    private boolean moveCamera(ChuangmiCameraDevice.Direction direction, boolean octPress) {
        if (cameraDevice instanceof ChuangmiCameraDevice) {
            ChuangmiCameraDevice device = (ChuangmiCameraDevice) cameraDevice;
            if (device.isControllable()) {
                device.sendDirection(direction, octPress);
                return true;
            }
        }
        return false;
    }
}

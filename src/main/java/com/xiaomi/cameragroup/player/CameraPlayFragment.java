/*
 * Plays one camera full screen on a TV, driven by remote-control keys that YiCamerasPlayerActivity
 * forwards through ProxyKeyEventListener while the fragment is resumed. Only the device id travels
 * in the arguments. onCreate resolves the device through the activity and finishes the activity
 * when it cannot be found. onCreateView builds a CameraViewImpl, starts playback at the stored
 * quality and wires focusable buttons for direction control, the picture-in-picture window and the
 * all-camera list, while doorbell devices get only a close button and a timed exit. Quality is
 * chosen from a SideMenu toggled on key-up, and pausing mutes the player and switches it to a
 * fixed quality.
 */
package com.xiaomi.cameragroup.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sylanor.AVLog;
import app.res.FullscreenResIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.xiaomi.smarthome.camera.CameraPipWindowManager;
import com.xiaomi.smarthome.camera.XmActionCallback;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.camera.panel.core.ICameraViewController;
import com.xiaomi.smarthome.camera.service.CameraPipOpenResultReceiver;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.utils.SPUtil;
import com.syvolin.camera.widget.SideMenu;

public class CameraPlayFragment extends Fragment implements YiCamerasPlayerActivity.ProxyKeyEventListener, SideMenu.OnMenuItemClickListener {
    private static final String TAG = "CameraPlayFragment";
    private static final String KEY_DEVICE = "device";
    /**
     * Milliseconds a doorbell session stays open before the activity finishes itself: 45000 ms is
     * 45 seconds.
     */
    private static final long DOORBELL_EVENT_RANGE_TIME = 45000L;
    private TVCameraDevice mCameraDevice;
    private ICameraViewController mCameraPlayer;
    /**
     * Cleared in onStop and onDestroy; it is volatile, so other threads see the cleared value.
     */
    public volatile static String sCurrentPlayDid;
    private View mViewController;
    private View mViewDirection;
    private View mViewAllCamera;
    private View mViewFloatWindow;
    private View mViewFloatWindowClose;
    private CameraView mCameraView;
    /**
     * True while d-pad keys steer the camera instead of moving focus; it is entered from the
     * direction button and left with Back.
     */
    private boolean mIsInDirectionState;
    /**
     * Built in onCreate only after the device is found, so it stays null when onCreate returns
     * early; onStop checks for that.
     */
    private SideMenu mSideMenu;
    private String mDid;
    private View mControlCradleHeadTips;

    /**
     * Reports whether the picture-in-picture window opened. A missing "result" extra counts as
     * failure, and the toast is posted through mViewController so it runs on that view's UI
     * thread.
     */
    private CameraPipOpenResultReceiver mCameraPipOpenResultReceiver = new CameraPipOpenResultReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent != null) {
                final boolean result = intent.getBooleanExtra("result", false);
                mViewController.post(() -> {
                    if (!result) {
                        Toast.makeText(getContext(),
                                StringIds.camera_pip_no_popup_permission,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Maps the stored quality index to an enum: 1 gives MAX, 2 HIGH, 3 NORMAL and 4 LOW, while 0
     * and any other value, such as 7 or -1, fall into the default case and give AUTO.
     */
    private TVCameraDevice.VideoQuality getCameraQuality(int qu) {
        switch (qu) {
            default:
            case 0:
                return TVCameraDevice.VideoQuality.AUTO;
            case 1:
                return TVCameraDevice.VideoQuality.MAX;
            case 2:
                return TVCameraDevice.VideoQuality.HIGH;
            case 3:
                return TVCameraDevice.VideoQuality.NORMAL;
            case 4:
                return TVCameraDevice.VideoQuality.LOW;
        }
    }

    /**
     * Only the device id is stored, so onCreate must be able to look the device up again through
     * the activity, including when the fragment is recreated from its arguments.
     */
    public static CameraPlayFragment newInstance(TVCameraDevice tvCameraDevice) {
        CameraPlayFragment cameraPlayFragment = new CameraPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DEVICE, tvCameraDevice.getDid());
        cameraPlayFragment.setArguments(bundle);
        return cameraPlayFragment;
    }

    /**
     * Sends the byte form of the quality to the player. A null name passes no callback, so no
     * toast appears, which onPause relies on. Otherwise a success toasts the quality name and a
     * failure toasts a generic message.
     */
    private void setVideoQuality(final TVCameraDevice.VideoQuality videoQuality, final String nameResId) {
        mCameraPlayer.setQuality(mCameraDevice.qualityToByte(videoQuality), nameResId == null ?
                null : new XmActionCallback() {
            @Override
            public void onFailed(int code, String message) {
                Toast.makeText(getActivity(), StringIds.set_video_quality_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message, Object o) {
                Toast.makeText(getActivity(), nameResId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the quality saved under "device_quliaty_key" plus the device id, using 0 (AUTO) when
     * nothing is saved. It then starts playback with "detail", unmutes the player and records this
     * id as the one playing.
     */
    private void startPlay() {
        if (mCameraView != null && mCameraDevice != null) {
            int qu = SPUtil.get().getInt("device_quliaty_key" + mCameraDevice.getDid(), 0);
            mCameraView.setQuality(getCameraQuality(qu));
            mCameraView.startPlay("detail");
        }
        if (mCameraPlayer != null) {
            mCameraPlayer.setMute(false);
        }
        YiCamerasPlayerActivity.sCurrentPlayDid = mDid;
    }

    /**
     * In direction mode the tips show and the controller becomes INVISIBLE, keeping its layout
     * space. Leaving the mode puts focus back on the direction button, so the next Enter can start
     * the mode again.
     */
    private void updateDirectionState(boolean isDirectionState) {
        mIsInDirectionState = isDirectionState;
        mControlCradleHeadTips.setVisibility(isDirectionState ? View.VISIBLE : View.GONE);
        mViewController.setVisibility(isDirectionState ? View.INVISIBLE : View.VISIBLE);
        if (!isDirectionState) {
            mViewDirection.requestFocus();
        }
    }

    /**
     * Shows exactly one of the open and close float-window buttons, matching openFloatWindow.
     * associate decides whether focus follows to the shown button: the initial layout passes
     * false, and key handling and the first-frame listener pass true.
     */
    private void updateFloatWindow(boolean openFloatWindow, boolean associate) {
        if (openFloatWindow) {
            mViewFloatWindow.setVisibility(View.GONE);
            mViewFloatWindowClose.setVisibility(View.VISIBLE);
            if (associate) {
                mViewFloatWindowClose.requestFocus();
            }
        } else {
            mViewFloatWindowClose.setVisibility(View.GONE);
            mViewFloatWindow.setVisibility(View.VISIBLE);
            if (associate) {
                mViewFloatWindow.requestFocus();
            }
        }
    }

    /**
     * Returns true only when overlays are allowed or the platform is below Android M. Otherwise it
     * opens the overlay-permission settings with request code 100 and returns false, even if
     * starting that screen throws, so the caller does not open the window this time.
     */
    public boolean checkPipPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                getActivity().startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null id finishes the activity and returns only when the activity is not already
        // finishing.
        mDid = getArguments().getString(KEY_DEVICE);
        if (mDid == null && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        mCameraDevice = ((YiCamerasPlayerActivity) getActivity()).getCameraDevices(mDid);

        // Without a device, the side menu and the broadcast receiver are never set up.
        // onCreateView then returns no view, and onResume skips key registration.
        if (mCameraDevice == null) {
            AVLog.error(TAG, "can not find camera device in current home");
            getActivity().finish();
            return;
        }

        mSideMenu = new SideMenu(getActivity(), mDid);
        mSideMenu.setMenuRes(FullscreenResIds.fullscreen_camera);
        mSideMenu.setOnMenuItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.smarthome.camera.pip");
        // Registered with LocalBroadcastManager, so only in-process broadcasts sent through it
        // arrive here; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCameraPipOpenResultReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mCameraDevice == null) {
            return null;
        }
        View view = inflater.inflate(LayoutIds.camera_play_fragment, container, false);
        mCameraView = new CameraViewImpl(view, 1);
        mCameraView.setCameraDevice(mCameraDevice);
        mCameraView.setActive(true);
        mCameraPlayer = mCameraView.getPlayer();
        // Playback starts before the controller views are looked up. This order works because
        // startPlay touches only the camera view and the player.
        startPlay();
        mViewDirection = view.findViewById(ViewIds.layout_direction);
        mViewFloatWindow = view.findViewById(ViewIds.layout_float_window);
        mViewFloatWindowClose = view.findViewById(ViewIds.layout_float_window_close);
        mViewAllCamera = view.findViewById(ViewIds.layout_all_camera);

        // The all-camera button is visible only when the activity's showAllCamera() returns true.
        mViewAllCamera.setVisibility(((YiCamerasPlayerActivity) getActivity()).showAllCamera() ? View.VISIBLE : View.GONE);
        mViewFloatWindowClose.setVisibility(View.GONE);
        mControlCradleHeadTips = view.findViewById(ViewIds.camera_control_direction_tips_view);
        mViewController = view.findViewById(ViewIds.layout_controller);
        // Doorbell devices skip the control bar: only the close button is shown and focused, and
        // onKeyDown ignores every key for them.
        if (mCameraDevice.isDoorRing()) {
            View close = view.findViewById(ViewIds.close_content);
            close.setVisibility(View.VISIBLE);
            close.setClickable(true);
            close.setFocusable(true);
            close.requestFocus();
            close.setOnClickListener(v -> {
                Log.d(TAG, "close button click");
                getActivity().finish();
            });

            // Doorbell playback closes itself after the event window
            close.postDelayed(() -> {
                Log.d(TAG, "finishWithToast");
                // The fragment may be detached by the time 45 seconds pass, so a null activity is
                // skipped.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }, DOORBELL_EVENT_RANGE_TIME);
        } else {
            mViewController.setVisibility(View.VISIBLE);
            // Matches the buttons to the current picture-in-picture switch without moving focus.
            updateFloatWindow(CameraPipWindowManager.getInstance().isCameraPipSwitchOpen(), false);
            // Models without cradle-head control lose the direction button, so Enter can never
            // start direction mode for them.
            if (!PanelDeviceModelManager.getInstance().isSupportControlCradleHead(mCameraDevice.getModel())) {
                mViewDirection.setVisibility(View.GONE);
            }
            // Runs on the first decoded frame. It re-syncs the float-window buttons and gives them
            // focus; when no picture-in-picture is open, it then moves focus on to the direction
            // button, overriding the focus just given to the open button.
            mCameraView.setViewListener(() -> {
                updateFloatWindow(CameraPipWindowManager.getInstance().isCameraPipSwitchOpen(), true);
                if (!CameraPipWindowManager.getInstance().isCameraPipSwitchOpen()) {
                    mViewDirection.requestFocus();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deactivation waits 2000 ms on the activity's decor view, so it runs after this fragment
        // is destroyed; the null check covers a view that was never created.
        getActivity().getWindow().getDecorView().postDelayed(() -> {
            if (mCameraView != null) {
                mCameraView.setActive(false);
            }
        }, 2000);

        sCurrentPlayDid = null;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCameraPipOpenResultReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Doorbell sessions return false for every key, so none is consumed here.
        if (mCameraDevice.isDoorRing()) {
            return false;
        }
        // Enter and D-pad center act on whichever control has focus and are always consumed, even
        // when none of the listed controls is focused.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mViewDirection.isFocused()) {
                // Direction mode needs a decoded first frame; before that, the
                // camera_devices_not_connect toast is shown instead.
                if (mCameraPlayer.isFirstFrame()) {
                    updateDirectionState(true);
                } else {
                    Toast.makeText(getContext(), StringIds.camera_devices_not_connect, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else if (mViewFloatWindowClose.isFocused()) {
                // Closes the window opened under the "camera_yi" tag and moves focus back to the
                // open button.
                CameraPipWindowManager.getInstance().closeCameraPip("camera_yi");
                updateFloatWindow(false, true);
                return true;
            } else if (mViewFloatWindow.isFocused()) {
                // Without overlay permission the settings screen opens instead, and the buttons
                // stay as they were.
                if (checkPipPermission()) {
                    YiCameraAppUtil.getInstance().startPipWindow(mCameraDevice.deviceStat(), "", 1,
                            "camera_yi");
                    updateFloatWindow(true, true);
                }
            } else if (mViewAllCamera.isFocused()) {
                ((YiCamerasPlayerActivity) getActivity()).showAllCameras();
            }
            return true;
        }

        // Back only leaves direction mode here; outside that mode, Back falls through and returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsInDirectionState) {
            updateDirectionState(false);
            return true;
        }
        Log.e(TAG, "controlCradleHead: = " + mCameraDevice + " model= " + mCameraDevice.getModel() + "mIsInDirectionState: " + mIsInDirectionState);
        // In direction mode, keys are not consumed until the first frame arrives. After that, up,
        // down, left and right send 3, 4, 1 and 2, and every key reaching the switch, d-pad or
        // not, is recorded as a direction action and consumed.
        if (mIsInDirectionState) {
            if (!mCameraPlayer.isFirstFrame()) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    mCameraPlayer.setDirection(3, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mCameraPlayer.setDirection(4, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mCameraPlayer.setDirection(1, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mCameraPlayer.setDirection(2, null);
                    break;
                default:
                    break;
            }
            StatHelper.recordCameraDirectionControl(mCameraDevice.getDid(), mCameraDevice.getModel());
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The quality menu applies only to devices that can set quality; for others, no key-up is
        // consumed.
        if (!mCameraDevice.canSetQuality()) return false;
        // Menu always toggles the side menu; the red program key does too, but only when the
        // current server is not mainland China.
        if (keyCode == KeyEvent.KEYCODE_MENU ||
                (!ServerBeanUtil.isChinaMainLand(SmartHomeClient.getCurrentServer()) && keyCode == KeyEvent.KEYCODE_PROG_RED)) {
            if (mSideMenu.isShowing()) {
                mSideMenu.dismiss();
            } else {
                mSideMenu.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        // The stat is recorded before the id is checked, so clicks on unlisted items are counted
        // as well and then return false.
        StatHelper.recordCameraActionEvent("camera_quality");
        int id = item.getItemId();
        if (id == ViewIds.menu_quality_auto) {
            setVideoQuality(TVCameraDevice.VideoQuality.AUTO, getResources().getString(StringIds.video_quality_auto));
            return true;
        } else if (id == ViewIds.menu_quality_super_high) {
            setVideoQuality(TVCameraDevice.VideoQuality.MAX, getResources().getString(StringIds.video_quality_max));
            return true;
        } else if (id == ViewIds.menu_quality_high) {
            setVideoQuality(TVCameraDevice.VideoQuality.HIGH, getResources().getString(StringIds.video_quality_high));
            return true;
        } else if (id == ViewIds.menu_quality_normal) {
            setVideoQuality(TVCameraDevice.VideoQuality.NORMAL, getResources().getString(StringIds.video_quality_normal));
            return true;
        } else if (id == ViewIds.menu_quality_low) {
            setVideoQuality(TVCameraDevice.VideoQuality.LOW, getResources().getString(StringIds.video_quality_low));
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing mutes the player and switches quality with no callback, so no toast appears:
        // HIGH when isChuangmiV2 matches the model, LOW otherwise. The key listener is then
        // cleared, so keys stop reaching this fragment until onResume.
        if (mCameraPlayer != null) {
            mCameraPlayer.setMute(true);
        }
        if (mCameraDevice != null && mCameraPlayer != null) {
            if (PanelDeviceModelManager.getInstance().isChuangmiV2(mCameraDevice.getModel())) {
                setVideoQuality(TVCameraDevice.VideoQuality.HIGH, null);
            } else {
                setVideoQuality(TVCameraDevice.VideoQuality.LOW, null);
            }
        }
        ((YiCamerasPlayerActivity) getActivity()).setKeyEventListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keys are routed here only when onCreate found a device.
        if (mCameraDevice != null) {
            ((YiCamerasPlayerActivity) getActivity()).setKeyEventListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The menu is null when onCreate returned early.
        if (mSideMenu != null) {
            mSideMenu.dismiss();
        }
        sCurrentPlayDid = null;
    }

}

/*
 * Shows one live camera feed in a movable picture-in-picture window drawn over the screen, and
 * handles its opening, pausing, moving and closing. startPlayCamera creates or reuses the float
 * window, inflates a new content view, restores the saved offsets, binds the views in initView and
 * then starts playback or a stub through setShowStub. setPlaying attaches the video to a camera
 * controller and releases it again, and the controller callback reports frames, progress, power
 * and errors back onto the main-looper handler. D-pad keys reach moveFloatWindow through the
 * window callback, and confirmMove either saves the offsets to shared preferences or restores
 * them. destroy tears everything down, while closeCameraPip and the device-update receiver also
 * clear the open flag that gates resume, visibility changes and the reported did.
 */
package com.xiaomi.smarthome.camera;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sylanor.AVLog;
import app.sylanor.PlaybackStats;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.cameragroup.player.TVDeviceFactory;
import com.xiaomi.cameragroup.player.YiCamerasPlayerActivity;
import com.xiaomi.smarthome.camera.doorbell.DoorbellFloatWindowManager;
import com.xiaomi.smarthome.camera.panel.core.CameraControllerManager;
import com.xiaomi.smarthome.camera.panel.core.CameraErrorCode;
import com.xiaomi.smarthome.camera.panel.core.ICameraControllerCallback;
import com.xiaomi.smarthome.camera.panel.core.ICameraViewController;
import com.xiaomi.smarthome.camera.panel.core.ViewCameraControllerCallback;
import com.xiaomi.smarthome.camera.remote.ControlCenterUtils;
import com.xiaomi.smarthome.camera.utils.ToastUtil;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.stat.report.StatLogSender;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.core.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that holds at most one camera window; a new startPlayCamera destroys
 * the previous window before building the next.
 */
public class CameraPipWindowManager implements ICameraPipWindowManagerController {
    private static final String TAG = "CameraPipWindowManager";
    /**
     * Preference keys for the saved window offsets, stored under the "key_common_info" group by
     * the accessor methods below.
     */
    private static final String ID_WINDOW_X_OFFSET = "id_window_x_offset";
    private static final String ID_WINDOW_Y_OFFSET = "id_window_y_offset";
    /**
     * Message code that is re-queued with a 60-second delay each time an error or power-off text
     * is shown, and dropped by destroy.
     */
    private static final int MSG_CHECK_NETWORK_STATUS = 4;
    protected TextView mPowerText;
    protected FrameLayout mVideoViewFrame;
    protected TextView mUpdateText;
    protected View mUpdatingView;
    /**
     * Set in startPlayCamera; setPlaying and the controller callbacks read it, so they must only
     * run after a start.
     */
    TVCameraDevice mCameraDevice;
    private ICameraViewController mCameraPlayWrapper;
    private CameraFloatWindow mFloatWindow;

    /**
     * Window geometry in pixels: mOffsetX is the distance from the right edge (a right margin) and
     * mOffsetY the distance from the top, each clamped to 0..mMaxX or 0..mMaxY.
     */
    private int mMinMargin;
    private int mMaxX;
    private int mMaxY;
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Current playback state; setPlaying compares against it so starting and releasing the stream
     * happen once per real transition.
     */
    private boolean mPlaying;
    private DeviceStat mDeviceStat;
    private boolean mDeviceIsVerified = true;
    private boolean mIsDevicePowerOn = true;
    /**
     * True while mPowerText shows an error or power-off tip rather than progress.
     */
    private boolean mIsShowErrorInfo = false;
    private boolean mIsMoveState;
    /**
     * True only after a window has been shown successfully; cleared by closeCameraPip or a failed
     * show, but not by destroy alone.
     */
    private boolean mIsPipSwitchOpen = false;
    /**
     * Requested stub state, kept even while the window is closed so the next start applies it;
     * mIsShowStub is the state actually applied to the views.
     */
    private boolean mIsStub;
    private boolean mIsShowStub;
    /**
     * Reset on each successful start so PlaybackStats gets at most one onPlayFailed per session.
     */
    private boolean mHasStatPlayFailed = false;
    private BroadcastReceiver mDeviceUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts to internal device updates by closing the window when the playing device is
            // no longer known to the device manager, for example after it is removed.
            if (TextUtils.equals(intent.getAction(), "com.xiaomi.smarthome.ACTION_INTERNAL_DEVICE_UPDATE")) {
                Log.e("CameraPipWindowManager", "onReceive: ");
                if (mIsPipSwitchOpen && mDeviceStat != null
                        && SmartHomeClient.getDeviceManager().getDeviceByDid(mDeviceStat.did) == null) {
                    closeCameraPip("camera_delete_device");
                }
            }
        }
    };
    private String mDid;
    private String mCameraName;

    /**
     * volatile so the double-checked locking in getInstance never returns a partly constructed
     * instance.
     */
    private static volatile ICameraPipWindowManagerController sInstance;

    public static ICameraPipWindowManagerController getInstance() {
        if (sInstance == null) {
            synchronized (CameraPipWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new CameraPipWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Bound to the main looper, so every runnable posted here touches the views on the UI thread;
     * destroy clears all its callbacks and messages.
     */
    private static Handler mHandler;
    private View mPlayingView;
    private View mMoveLayout;
    private View mVideoMoveCover;
    private View mVideoFirstCover;
    private View mMoveUpView;
    private View mMoveDownView;
    private View mMoveLeftView;
    private View mMoveRightView;
    private View mCoverView;
    private View mContentView;
    private TextView mFloatTextConfirm;
    private View mFloatEditView;
    private Context mContext;
    private boolean mShowEditView;
    private View mStubView;

    /**
     * Private constructor runs only once through getInstance, so the device-update receiver is
     * registered once for the singleton.
     */
    private CameraPipWindowManager() {
        mContext = YiCameraAppUtil.getInstance().getAppContext();
        initHandler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.smarthome.ACTION_INTERNAL_DEVICE_UPDATE");
        LocalBroadcastManager.getInstance(SmartHomeClient.getAppContext()).registerReceiver(mDeviceUpdateReceiver, intentFilter);
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void updateFloatEditView(boolean isShow) {
        mFloatEditView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Binds the views of the freshly inflated mContentView; it needs mContentView and mDeviceStat
     * set first, as startPlayCamera does.
     */
    private void initView() {
        mVideoViewFrame = (FrameLayout) mContentView.findViewById(ViewIds.video_frame);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // When CommonUtils.isOledTv is true, the background starts at the 30 drawable and after
        // 600000 ms (10 minutes) switches to the 50 drawable with a toast; destroy cancels this
        // timer.
        if (CommonUtils.isOledTv(mContext)) {
            View bgView = mContentView.findViewById(ViewIds.bg_view);
            bgView.setBackgroundResource(DrawableIds.camera_float_30_transparent);
            Log.d(TAG, "bgView alpha: " + bgView.getAlpha());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgView.setBackgroundResource(DrawableIds.camera_float_50_transparent);
                    ToastUtil.showMessage(mContext, StringIds.lower_the_brightness_for_protect_led);
                    Log.d(TAG, "bgView alpha: " + bgView.getAlpha());
                }
            }, 600000);
        }

        FrameLayout errorInfoLayout = (FrameLayout) mContentView.findViewById(ViewIds.error_info_layout);
        // The power-off layout supplies mPowerText, which serves as the one status line for
        // progress, errors and offline text.
        View powerOffView = LayoutInflater.from(mContext).inflate(LayoutIds.camera_closed, null);
        mPowerText = (TextView) powerOffView.findViewById(ViewIds.device_status_info);
        mPowerText.setTextSize(14.f);
        mPowerText.setVisibility(View.VISIBLE);
        errorInfoLayout.addView(powerOffView, params);

        // The updating view is added to the same error container but starts hidden.
        mUpdatingView = LayoutInflater.from(mContext).inflate(LayoutIds.camera_updating, null);
        mUpdateText = (TextView) mUpdatingView.findViewById(ViewIds.device_update_info);
        mUpdateText.setTextSize(14.f);
        errorInfoLayout.addView(mUpdatingView, params);
        mUpdatingView.setVisibility(View.GONE);

        mMoveLayout = mContentView.findViewById(ViewIds.layout_move);
        mMoveLeftView = mContentView.findViewById(ViewIds.v_move_left);
        mMoveRightView = mContentView.findViewById(ViewIds.v_move_right);
        mMoveUpView = mContentView.findViewById(ViewIds.v_move_up);
        mMoveDownView = mContentView.findViewById(ViewIds.v_move_down);
        mCoverView = mContentView.findViewById(ViewIds.cover);
        mPlayingView = mContentView.findViewById(ViewIds.play_view);
        mStubView = mContentView.findViewById(ViewIds.stub_view);

        mFloatTextConfirm = (TextView) mContentView.findViewById(ViewIds.camera_float_confirm);
        mFloatEditView = mContentView.findViewById(ViewIds.float_edit_view);
        mVideoMoveCover = mContentView.findViewById(ViewIds.video_frame_move_cover);
        mVideoFirstCover = mContentView.findViewById(ViewIds.video_frame_first_cover);
        TextView cameraName = (TextView) mContentView.findViewById(ViewIds.camera_name);
        mCameraName = mDeviceStat.name;
        cameraName.setText(mCameraName);

        // The edit hint is shown only when a control center exists, and hides itself after 120 *
        // 1000 ms (2 minutes).
        mShowEditView = ControlCenterUtils.isControlCenterExist(mContext);
        updateFloatEditView(mShowEditView);
        if (mShowEditView) {
            mFloatEditView.postDelayed(() -> updateFloatEditView(false), 120 * 1000);
        }
    }

    /**
     * 更新pip开关的显隐状态
     */
    private void notifyMenuCameraPipStatus(boolean showMenu) {
        // Sent as a normal system broadcast, not through LocalBroadcastManager, so other apps can
        // update their menu; from_tag marks the sender.
        Log.d(TAG, "notifyMenuCameraPipStatus, isShowMenu = " + showMenu);
        Intent intent = new Intent("com.mitv.tvhome.ACTION_UPDATE_CAMERA_PIP_MENU_STATE");
        intent.putExtra("showMenu", showMenu);
        intent.putExtra("from_tag", "tvservice");
        mContext.sendBroadcast(intent);
    }

    /**
     * Applies the offsets as margins; with mMinMargin at 0 and mOffsetX 40, the view sits 40 px
     * from the right edge.
     */
    private void updatePlayingViewPos() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayingView.getLayoutParams();
        lp.rightMargin = mOffsetX + mMinMargin;
        lp.topMargin = mOffsetY + mMinMargin;
        mPlayingView.setLayoutParams(lp);
        if (mIsMoveState) {
            updateMoveLayout();
        }
    }

    /**
     * Hides an arrow once that edge is reached: at x == 0 the window is already flush right, so
     * the right arrow is hidden, and at x == mMaxX the left arrow is hidden.
     */
    private void updateMoveLayout() {
        int x = mOffsetX;
        int y = mOffsetY;
        mMoveRightView.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
        mMoveLeftView.setVisibility(x < mMaxX ? View.VISIBLE : View.INVISIBLE);
        mMoveUpView.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
        mMoveDownView.setVisibility(y < mMaxY ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stops playback first, then cancels every pending handler task (the timers and the status
     * message) and dismisses the window; callers that close the pip also reset mIsPipSwitchOpen
     * themselves.
     */
    private void destroy() {
        Log.i(TAG, "onDestroy");
        setPlaying(false);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
            mFloatWindow = null;
        }
    }

    /**
     * Toggles the move overlay and its covers; the edit hint stays hidden during a move, and
     * setFocusState lets the window take key events only while moving.
     */
    private void setMoveState(boolean isMove) {
        mIsMoveState = isMove;
        mMoveLayout.setVisibility(isMove ? View.VISIBLE : View.GONE);
        mCoverView.setVisibility(isMove ? View.VISIBLE : View.GONE);
        mVideoMoveCover.setVisibility(isMove ? View.VISIBLE : View.GONE);
        updateFloatEditView(mShowEditView && !isMove);

        mFloatTextConfirm.setVisibility(isMove ? View.VISIBLE : View.GONE);
        if (isMove) {
            updateMoveLayout();
        }
        // Requires mFloatWindow to be non-null, so only call this while a window exists.
        mFloatWindow.setFocusState(isMove);
    }

    /**
     * Leaves move mode; confirming saves the current offsets, cancelling reloads the saved ones
     * and puts the window back where it was.
     */
    private void confirmMove(boolean isConfirm) {
        setMoveState(false);
        if (isConfirm) {
            setXOffset(mOffsetX);
            setYOffset(mOffsetY);
        } else {
            mOffsetX = getXOffset();
            mOffsetY = getYOffset();
            updatePlayingViewPos();
        }
    }

    private void setXOffset(int value) {
        SharePrefsManager.setSettingInt(mContext, "key_common_info", ID_WINDOW_X_OFFSET, value);
    }

    /**
     * A default of 0 for both offsets places the window in the top-right corner.
     */
    private int getXOffset() {
        return SharePrefsManager.getSettingInt(mContext, "key_common_info", ID_WINDOW_X_OFFSET, 0);
    }

    private void setYOffset(int value) {
        SharePrefsManager.setSettingInt(mContext, "key_common_info", ID_WINDOW_Y_OFFSET, value);
    }

    private int getYOffset() {
        return SharePrefsManager.getSettingInt(mContext, "key_common_info", ID_WINDOW_Y_OFFSET, 0);
    }

    /**
     * Runs on the content view's thread, and only when a window and content view exist; direction
     * is a KeyEvent D-pad code and gap is in pixels.
     */
    public void moveFloatWindow(final int direction, final int gap) {
        if (mFloatWindow != null && mContentView != null) {
            mContentView.post(() -> {
                // the offset is a right margin, so moving left grows it
                if (direction == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mOffsetY += gap;
                } else if (direction == KeyEvent.KEYCODE_DPAD_UP) {
                    mOffsetY -= gap;
                } else if (direction == KeyEvent.KEYCODE_DPAD_LEFT) {
                    mOffsetX += gap;
                } else if (direction == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    mOffsetX -= gap;
                }

                // Clamps after the step: with mOffsetX 10 and RIGHT by 20 the value becomes -10,
                // then 0; with mMaxX 1454 and a value of 1460 it becomes 1454.
                mOffsetX = Math.max(0, mOffsetX);
                mOffsetY = Math.max(0, mOffsetY);

                mOffsetX = Math.min(mMaxX, mOffsetX);
                mOffsetY = Math.min(mMaxY, mOffsetY);
                updatePlayingViewPos();
            });
        }
    }

    /**
     * Controller callbacks move view work onto mHandler, since they do not touch views directly.
     */
    private ICameraControllerCallback mControllerCallback = new ViewCameraControllerCallback() {

        @Override
        public void onErrorInfo(int code, String errorInfo) {
            showError(errorInfo);
            // Only the first error per session is reported as a failed play; later errors only
            // update the text.
            if (!mHasStatPlayFailed) {
                mHasStatPlayFailed = true;
                PlaybackStats.getInstance().onPlayFailed(mCameraDevice.getDid(), code);
            }
        }

        @Override
        public void onCtrlData(String event, int code, byte[] data) {
        }

        @Override
        public void onPowerChange(boolean powerOn) {
            // The power state and the text are applied together on the main looper; on power-off
            // the delayed status message is re-armed.
            mHandler.post(() -> {
                mIsDevicePowerOn = powerOn;
                if (powerOn) {
                    mPowerText.setVisibility(View.GONE);
                    mIsShowErrorInfo = false;
                } else {
                    mPowerText.setText(CameraErrorCode.getCameraPowerOffTips(mDeviceStat.model));
                    mPowerText.setVisibility(View.VISIBLE);
                    mIsShowErrorInfo = true;
                    mHandler.removeMessages(MSG_CHECK_NETWORK_STATUS);
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK_STATUS, 60000);
                }
            });
        }

        @Override
        public void onProgress(int progress) {
            AVLog.debugFormat(TAG, "on progress %d", progress);
            // Shows the refreshing label followed by the percentage, for example progress 45
            // appends "45%".
            mHandler.post(() -> mPowerText.setText(mContext.getText(StringIds.refreshing) + String.valueOf(progress) + "%"));
        }

        @Override
        public void onFirstVideoShow() {
            // The first frame hides the status text and the first-frame cover, then counts the
            // play as successful.
            onVideoRender();
            PlaybackStats.getInstance().onPlaySuccess(mCameraDevice.getDid());
        }
    };

    private void onVideoRender() {
        // Clears the error flag along with the text, so a recovered stream no longer counts as
        // showing an error.
        mHandler.post(() -> {
            Log.d(TAG, "onVideoRender: mPowerOffView.getVisibility() = " + mPowerText.getVisibility()
                    + "    mIsDevicePowerOn =  " + mIsDevicePowerOn );
            mIsShowErrorInfo = false;
            mPowerText.setVisibility(View.GONE);
            mVideoFirstCover.setVisibility(View.GONE);
        });
    }

    private void showError(String tips) {
        // Replaces any pending status message with a fresh 60-second one before showing the tip.
        mHandler.post(() -> {
            mIsShowErrorInfo = true;
            mHandler.removeMessages(MSG_CHECK_NETWORK_STATUS);
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK_STATUS, 60000);
            mPowerText.setVisibility(View.VISIBLE);
            mPowerText.setText(tips);
        });
    }

    @Override
    public boolean isCameraPipSwitchOpen() {
        return mIsPipSwitchOpen;
    }

    @Override
    public String getCurrentCameraDid() {
        // Returns an empty string, not null, while the pip is closed.
        if (mIsPipSwitchOpen) {
            return mDid;
        }
        return "";
    }

    @Override
    public void pauseCameraWindow() {
        Log.d(TAG, "pauseCameraWindow");
        // Destroys the window but keeps mIsPipSwitchOpen and mDeviceStat, so resumeCameraWindow
        // can restart the same device.
        YiCameraAppUtil.getInstance().getGlobalHandler().post(() -> destroy());
    }

    @Override
    public void resumeCameraWindow() {
        if (mIsPipSwitchOpen && mDeviceStat != null) {
            // Restarts with an empty source, so no open statistic is recorded for a resume.
            startPlayCamera(mDeviceStat, "");
        }
    }

    @Override
    public void showClosedPicInPicGuide() {
        PipGuideWindowManager.getInstance().showClosedPicInPicGuide(mContext.getApplicationContext());
    }

    @Override
    public void setFloatWindowState(boolean visible, boolean move) {
        if (!mIsPipSwitchOpen) {
            return;
        }
        // Does nothing while the stub is shown; the null check inside the post covers a window
        // destroyed between posting and running.
        if (mContentView != null && !mIsShowStub) {
            mContentView.post(() -> {
                if (mFloatWindow == null) {
                    return;
                }
                AVLog.debugFormat(TAG, "setFloatWindowState visible %b isMove %b", visible, move);
                mContentView.setVisibility(visible ? View.VISIBLE : View.GONE);
                mPlayingView.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Starts or stops the stream together with the visibility, so a hidden window does
                // not keep playing.
                setPlaying(visible);
                setMoveState(move);
            });
        }
    }

    @Override
    public boolean closeCameraPip(Context context, boolean isSystemLogin, boolean isMiTVCloudStatusOpen, String source) {
        Log.d(TAG, "SMH, closeCameraPip, context = " + context + ", isSystemLogin/isMiTVCloudStatusOpen = " + isSystemLogin + "/" + isMiTVCloudStatusOpen + ", source = " + source);

        // Statistics are recorded only when a source is given, and the device event only if a
        // device was ever started.
        if (!TextUtils.isEmpty(source)) {
            StatHelper.recordCameraPip(source, "close");
            if (mDeviceStat != null) {
                StatHelper.recordCameraPipEvent(mDeviceStat.did, mDeviceStat.model, false, source);
            }
        }

        // Teardown is posted to the global handler, so it runs after this method returns; the
        // method always returns true.
        YiCameraAppUtil.getInstance().getGlobalHandler().post(() -> {
            destroy();
            mIsPipSwitchOpen = false;
            notifyMenuCameraPipStatus(false);
        });

        // The cloud-service prompt opens only for a "camera_logout" close with a context, a system
        // login and the cloud status off; FLAG_ACTIVITY_NEW_TASK allows starting it from a
        // non-activity context.
        if (!TextUtils.isEmpty(source) && source.equals("camera_logout") && context != null && isSystemLogin) {
            if (!AccountHelper.checkMiTVCloudStatus()) {
                LogUtil.i(TAG, "askCloudService");
                // 没有打开“云服务”开关时，拉起电视“云服务”弹窗
                Intent openCloudIntent = new Intent("com.xiaomi.account.action.CLOUD_OPEN");
                openCloudIntent.putExtra("extra_account_login_desc", context.getResources().getString(StringIds.cloud_auth_dlg_desc_txt));
                openCloudIntent.putExtra("package_name", "com.xiaomi.smarthome.tv");
                openCloudIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openCloudIntent);
            }
        }
        return true;
    }

    @Override
    public boolean closeCameraPip(String source) {
        // The null context and false flags mean this overload never opens the cloud prompt.
        return closeCameraPip(null, false, false, source);
    }

    /**
     * A repeated call with the same value is a no-op: calling setPlaying(true) twice starts the
     * stream once.
     */
    private void setPlaying(boolean playing) {
        if (mPlaying != playing) {
            mPlaying = playing;
            if (mPlaying) {
                // Playback begins with "refreshing 0%" and the first-frame cover until
                // onFirstVideoShow hides both.
                mPowerText.setVisibility(View.VISIBLE);
                mPowerText.setText(mContext.getText(StringIds.refreshing) + "0%");
                mVideoFirstCover.setVisibility(View.VISIBLE);

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), DrawableIds.camera_float_window_mask);
                // The controller is looked up for the current device, given the video frame with a
                // mask bitmap, set to low quality and then started.
                mCameraPlayWrapper = CameraControllerManager.INSTANCE.getCameraPlayerController(mCameraDevice);
                mCameraPlayWrapper.addVideoView(mControllerCallback, mVideoViewFrame, false, bitmap);
                mCameraPlayWrapper.setQuality(mCameraDevice.qualityToByte(TVCameraDevice.VideoQuality.LOW), null);
                mCameraPlayWrapper.startPlay(mControllerCallback);
                // For the isOledTv case, playback is torn down after 30 * 60 * 1000 ms (30
                // minutes) with a warning message; this does not clear mIsPipSwitchOpen.
                if (CommonUtils.isOledTv(mContext)) {
                    mHandler.postDelayed(() -> {
                        Log.d(TAG, "destory: ");
                        PipGuideWindowManager.getInstance().showLedProtectWarningMsg(mContext);
                        destroy();
                    }, 30 * 60 * 1000);
                }
                PlaybackStats.getInstance().onStartPlay(mCameraDevice.getDid(), mCameraDevice.getModel(), "window", false);
            } else {
                // Releases the controller by did and clears the frame, so the next start adds a
                // fresh video view.
                CameraControllerManager.INSTANCE.release(mCameraDevice.getDid(), mControllerCallback);
                mVideoViewFrame.removeAllViews();
                PlaybackStats.getInstance().onPlayStop(mCameraDevice.getDid());
            }
        }
    }

    @Override
    public boolean startPlayCamera(DeviceStat deviceStat, String source) {
        if (deviceStat == null) {
            Log.d(TAG, "startPlayCamera deviceStat is null");
            return false;
        }
        Log.d(TAG, "startPlayCamera did = " + deviceStat.did);
        StatLogSender.startSendStatLogs();
        // Any previous window is torn down before mDeviceStat is replaced, so the old device's
        // playback is released first.
        if (mFloatWindow != null) {
            Log.d(TAG, "stop last camera");
            destroy();
        }

        mDeviceStat = deviceStat;
        // A voice request with the cloud status off or a PIN set opens the full-screen player
        // activity instead of the pip and returns false.
        if (TextUtils.equals("camera_voice", source) && (!AccountHelper.checkMiTVCloudStatus() || mDeviceStat.isSetPinCode != 0)) {
            List<Device> deviceStatList = new ArrayList<>();
            Device device = new Device();
            device.did = mDeviceStat.did;
            device.model = mDeviceStat.model;
            deviceStatList.add(device);
            YiCamerasPlayerActivity.startPlay(mContext, deviceStatList, true, null, "voice");
            return false;
        }

        // Closes the doorbell window so the two float windows are not shown at once.
        if (DoorbellFloatWindowManager.getInstance().isWindowShowing()) {
            DoorbellFloatWindowManager.getInstance().closeWindow();
        }
        mDid = mDeviceStat.did;
        mCameraDevice = TVDeviceFactory.getDevice(mDeviceStat);

        // The pip size in pixels, used only to compute the movement bounds below.
        final int width = DisplayUtils.dip2px(mContext, 311);
        final int height = DisplayUtils.dip2px(mContext, 192);

        // The window is created once and reused; BACK cancels a move, arrows move it 20 px, and
        // ENTER or DPAD_CENTER confirms it.
        if (mFloatWindow == null) {
            mFloatWindow = new CameraFloatWindow(mContext,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false, new CameraFloatWindow.FloatWindowCallback() {
                @Override
                public void onEvent(int event) {
                    if (event == KeyEvent.KEYCODE_BACK) {
                        confirmMove(false);
                    } else if (event == KeyEvent.KEYCODE_DPAD_UP || event == KeyEvent.KEYCODE_DPAD_DOWN
                            || event == KeyEvent.KEYCODE_DPAD_LEFT || event == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        moveFloatWindow(event, 20);
                    } else if (event == KeyEvent.KEYCODE_ENTER || event == KeyEvent.KEYCODE_DPAD_CENTER) {
                        confirmMove(true);
                    }
                }
            });
        }

        // A new content view is inflated on every start, so initView rebinds every view field.
        mContentView = LayoutInflater.from(mContext).inflate(LayoutIds.mitv_camera_float_view, null);
        if (mFloatWindow.show(mContentView, false)) {
            mOffsetX = getXOffset();
            mOffsetY = getYOffset();
            mMinMargin = 0;
            // Bounds example: screen width 1920 and width 466 px give mMaxX 1454, so the offset
            // can reach the left edge without leaving the screen.
            mMaxX = com.xiaomi.smarthome.camera.utils.DisplayUtils.getScreenWidth(mContext) - width - mMinMargin * 2;
            mMaxY = com.xiaomi.smarthome.camera.utils.DisplayUtils.getScreenHeight() - height - mMinMargin * 2;
            // initView must run before updatePlayingViewPos and setShowStub, because both use the
            // views it binds.
            initView();
            updatePlayingViewPos();
            mIsPipSwitchOpen = true;
            // Applies the remembered stub state, which also starts playback when no stub is
            // wanted.
            setShowStub(mIsStub);
            mHasStatPlayFailed = false;
            mIsShowErrorInfo = false;
            notifyMenuCameraPipStatus(true);
            // The offline text is set after setShowStub so that the refreshing text from
            // setPlaying does not replace it.
            if (!mDeviceStat.isOnline) {
                Log.e(TAG, "not online");
                mPowerText.setText(StringIds.not_onLine);
            }
            if (!TextUtils.isEmpty(source)) {
                StatHelper.recordCameraPip(source, "open");
            }
            return true;
        } else {
            Log.e(TAG, "show window failed");
            // A failed show leaves the switch closed and destroys any partial state.
            mIsPipSwitchOpen = false;
            destroy();
        }

        return false;
    }

    @Override
    public void updatePlayStubState(boolean isStub) {
        mIsStub = isStub;
        if (mIsPipSwitchOpen) {
            setShowStub(isStub);
        }
    }

    /**
     * Touches views bound in initView, so it must only run after a successful start; showing the
     * stub stops playback and hiding it restarts it.
     */
    public void setShowStub(boolean isStubShow) {
        mIsShowStub = isStubShow;
        mPlayingView.setVisibility(mIsShowStub ? View.GONE : View.VISIBLE);
        mStubView.setVisibility(mIsShowStub ? View.VISIBLE : View.GONE);
        setPlaying(!mIsShowStub);
    }
}

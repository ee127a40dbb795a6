/*
 * Shows a small floating window on the TV when a doorbell camera event arrives, plays a chime and
 * streams the camera's live video into it through a shared camera controller.
 * startPlayDoorbellVideo is the entry point: it drops screen-off, already-fullscreen, same-device
 * and unsupported-device cases, then builds the window, fills its views and starts playback. The
 * controller callback feeds progress, errors, power state and first-frame events back into the
 * window's status overlay, posting view changes to a main-looper handler. A delayed handler
 * message closes the window after 45 seconds, and destroy releases the controller, dismisses the
 * window and may resume the picture-in-picture camera window.
 */
package com.xiaomi.smarthome.camera.doorbell;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.DoorbellResIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.sylanor.PlaybackStats;

import com.xiaomi.cameragroup.player.TVDeviceFactory;
import com.xiaomi.cameragroup.player.YiCamerasPlayerActivity;
import com.xiaomi.smarthome.camera.CameraFloatWindow;
import com.xiaomi.smarthome.camera.CameraPipWindowManager;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.camera.panel.core.CameraControllerManager;
import com.xiaomi.smarthome.camera.panel.core.ICameraViewController;
import com.xiaomi.smarthome.camera.panel.core.ViewCameraControllerCallback;
import com.xiaomi.smarthome.camera.utils.DisplayUtils;
import com.xiaomi.smarthome.camera.utils.MySystemProperties;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.stat.report.StatLogSender;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.core.utils.CommonWindowManager;

import java.util.ArrayList;
import java.util.List;

public class DoorbellFloatWindowManager implements IDoorbellFloatWindowManagerController {
    public static final int P2P_CLIENT_CONNECT_FAILED = -9999;
    private static final String TAG = "CameraFloatWindow";
    /**
     * Main-looper handler created in the constructor; it carries both the UI updates posted from
     * controller callbacks and the 45-second close message, and destroy clears all of its pending
     * work.
     */
    private static Handler mHandler;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DoorbellFloatWindowManager sInstance;
    public static final String CAMERA_TYPE = "camera";
    /**
     * 45 seconds in milliseconds, used both as the window's lifetime before it closes itself and
     * as the upper bound for latency figures accepted in onVideoRender.
     */
    private static final long DOORBELL_EVENT_RANGE_TIME = 45 * 1000;
    protected TextView mPowerText;
    protected View mPowerOffView;
    protected TextView mUpdateText;
    protected View mUpdatingView;
    protected FrameLayout mVideoViewFrame;
    private CameraFloatWindow mFloatWindow;
    /**
     * Highest progress shown so far, so the displayed percentage never goes backwards; reset to 0
     * on the "video started" value 101 and in destroy.
     */
    private int mLastProgress = 0;
    private View mContentView;
    private DeviceStat mDeviceStat;
    private ICameraViewController mCameraPlayWrapper;
    /**
     * Copied from the caller's timestamp; onVideoRender replaces a value of 0 with mReceiverTime.
     */
    private long mEventTime;// 门铃事件发生时间
    private long mReceiverTime;// 收到服务器的消息
    private long mConnectBeginTime;// 开始连接
    private String mTraceId;
    /**
     * Device id of the current window, compared with each new event so the same camera is not
     * reopened.
     */
    private String mDid;
    /**
     * Both message codes are handled the same way: they record a timeout failure if needed and
     * close the window.
     */
    private final int MSG_FINISH_DOOR_PLAY_TIME = 9;
    private final int MSG_FINISH_DOOR_CALL_TIME = 10;
    /**
     * Stays -1 until a window is first shown or the fullscreen player is opened instead, then
     * holds that moment in milliseconds.
     */
    private long lastShowTime = -1;
    /**
     * Together with mHasStatPlayFailed, this tells the timeout handler whether the current session
     * already has an outcome recorded.
     */
    private boolean mHasStatPlaySuccess = false;
    private boolean mHasStatPlayFailed = false;
    private Context mContext;
    private SoundPool mSoundPool;
    private int mDoorbellMusic;

    /**
     * Loads the chime into a SoundPool that plays one stream at a time. If an exception is thrown
     * it is only printed, and playDoorbellMusic checks for a null pool before playing.
     */
    private DoorbellFloatWindowManager() {
        mContext = YiCameraAppUtil.getInstance().getAppContext();
        initHandler();
        try {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            mDoorbellMusic = mSoundPool.load(YiCameraAppUtil.getInstance().getAppContext(), DoorbellResIds.doorbell_music, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the single instance, taking the class lock only while the field is still null.
     */
    public static IDoorbellFloatWindowManagerController getInstance() {
        if (sInstance == null) {
            synchronized (DoorbellFloatWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new DoorbellFloatWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Cancels pending handler work first, so a queued timeout cannot call destroy again after
     * teardown. Then it releases the controller and records playback stop, and then dismisses the
     * window. backToMitv false is used when one doorbell window replaces another, so the
     * picture-in-picture window stays paused for the new one.
     */
    private void destroy(boolean backToMitv) {
        Log.i(TAG, "onDestroy");
        if (mHandler != null) {
            // A null token removes every pending callback and message, including the 45-second
            // close message and queued view updates.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCameraPlayWrapper != null) {
            CameraControllerManager.INSTANCE.release(mDid, mControllerCallback);
            PlaybackStats.getInstance().onPlayStop(mDid);
            mCameraPlayWrapper = null;
        }
        if (null != mFloatWindow) {
            mFloatWindow.dismiss();
            mFloatWindow = null;
        }
        mLastProgress = 0;
        if (backToMitv && CameraPipWindowManager.getInstance().isCameraPipSwitchOpen()) {
            CameraPipWindowManager.getInstance().resumeCameraWindow();
        }
    }

    /**
     * Reached from the timeout message. It tears down the window and resumes the
     * picture-in-picture window.
     */
    private void finishWithToast(int msgId) {
        Log.d(TAG, "finishWithToast");
        destroy(true);
    }

    @Override
    public boolean isWindowShowing() {
        // Non-null from window creation in startPlayDoorbellVideo until destroy clears it.
        return mFloatWindow != null;
    }

    /**
     * Opens the fullscreen player for this one device, using only the did and model from
     * mDeviceStat. It then closes the float window, and closeWindow queues that teardown on the
     * global handler.
     */
    private void gotoDetail() {
        List<Device> deviceList = new ArrayList<Device>();
        Device device = new Device();
        device.did = mDeviceStat.did;
        device.model = mDeviceStat.model;
        deviceList.add(device);
        YiCamerasPlayerActivity.startPlay(mContext, deviceList, true, null, "idm");
        if (isWindowShowing()) {
            closeWindow();
        }
    }

    private void initHandler() {
        // Bound to the main looper, so view changes posted from controller callbacks run on the UI
        // thread whatever thread reports them.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_FINISH_DOOR_CALL_TIME:
                    case MSG_FINISH_DOOR_PLAY_TIME:
                        Log.d(TAG, "doorbell time over, msg = " + msg.what);

                        // Code 8 is recorded only when playback reached neither success nor
                        // failure before the time ran out, so a session is not counted twice.
                        if (!mHasStatPlaySuccess && !mHasStatPlayFailed) {
                            uploadPlayFailedStat(8);
                        }
                        finishWithToast(StringIds.doorbell_time_over);
                        break;
                }
            }
        };
    }

    /**
     * Passed to the controller in startPlay and again to release in destroy, so the controller
     * manager can detach this listener.
     */
    private ViewCameraControllerCallback mControllerCallback = new ViewCameraControllerCallback() {
        @Override
        public void onFirstVideoShow() {
            onVideoRender();
            //PlaybackStats 播放成功时上报
            PlaybackStats.getInstance().onPlaySuccess(mDeviceStat.did);
        }

        @Override
        public void onErrorInfo(int errorCode, String error) {
            // The failure is recorded, and the generic connect-error text is shown whatever error
            // string arrives.
            uploadPlayFailedStat(errorCode);
            //出错信息。。播放失败时上报
            showError(mContext.getString(StringIds.connect_error));
            PlaybackStats.getInstance().onPlayFailed(mDeviceStat.did, errorCode);
        }

        @Override
        public void onCtrlData(String did, int dataType, byte[] data) {

        }

        // Power on shows the "opening" text and calls startPlay again, which fetches a controller
        // and restarts the stream. Power off leaves the overlay showing the power-off text.
        @Override
        public void onPowerChange(boolean isOn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isOn) {
                        mPowerText.setText(StringIds.camera_opening);
                        mPowerOffView.setVisibility(View.VISIBLE);
                        startPlay();
                    } else {
                        mPowerText.setText(StringIds.doorring_power_off);
                        mPowerOffView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onProgress(int progress) {
            // The value 101 means the video started; other values are treated as loading
            // percentages.
            showProgress(progress);
        }
    };

    /**
     * Fills the freshly inflated content view, so it must run after mContentView and mDeviceStat
     * are set. It stacks two overlays in the error layout: a status view that starts visible at
     * "0%", and an updating view that starts hidden. mPowerText and mPowerOffView are what the
     * callbacks write to later.
     */
    private void initView() {
        mContentView.findViewById(ViewIds.view_float_top).setVisibility(View.VISIBLE);
        mContentView.findViewById(ViewIds.camera_float_info).setVisibility(View.VISIBLE);
        TextView nameTV = mContentView.findViewById(ViewIds.device_name);
        nameTV.setText(mDeviceStat.name);

        TextView homeNameTV = mContentView.findViewById(ViewIds.home_name);
        Home home = SmartHomeClient.getHomeManger().getHomeByDid(mDeviceStat.did);
        // The home name is set only when a home is found and its raw name is non-empty; otherwise
        // the layout's default text stays.
        if (null != home && !TextUtils.isEmpty(home.getRawName())) {
            homeNameTV.setText(home.getRawName());
        }

        mContentView.findViewById(ViewIds.float_click_mask).setVisibility(View.VISIBLE);
        mVideoViewFrame = mContentView.findViewById(ViewIds.video_frame);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout mPowerOffLayout = mContentView.findViewById(ViewIds.error_info_layout);
        mPowerOffView = LayoutInflater.from(mContext).inflate(LayoutIds.camera_closed, null);
        mPowerText = mPowerOffView.findViewById(ViewIds.device_status_info);
        mPowerText.setTextSize(14);
        mPowerText.setText(mContext.getText(StringIds.refreshing) + "0%");
        mPowerOffView.setVisibility(View.VISIBLE);
        mPowerOffLayout.addView(mPowerOffView, layoutParams);

        mUpdatingView = LayoutInflater.from(mContext).inflate(LayoutIds.camera_updating, null);
        mUpdateText = mUpdatingView.findViewById(ViewIds.device_update_info);
        mUpdateText.setTextSize(14);
        mPowerOffLayout.addView(mUpdatingView, layoutParams);
        mUpdatingView.setVisibility(View.GONE);
    }

    private void playDoorbellMusic() {

        if (null != mSoundPool) {
            try {
                // Uses full left and right volume, priority 0, loop 0 (play once) and normal rate.
                mSoundPool.play(mDoorbellMusic, 1, 1, 0, 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the handler so controller callbacks can call it from any thread. An empty message
     * falls back to the connect-error text.
     */
    private void showError(final String error) {
        mHandler.post(() -> {
            Log.d(TAG, "show err " + error);
            mPowerOffView.setVisibility(View.VISIBLE);
            mPowerText.setText(TextUtils.isEmpty(error) ? mContext.getString(StringIds.connect_error) : error);
        });
    }

    /**
     * Clamps the progress to the best value seen so far. With a last value of 40, an input of 30
     * still shows 40%, while an input of 55 is stored and shown as 55%. The value 101 shows
     * nothing and only marks success.
     */
    private void showProgress(int progress) {
        if (101 == progress) {//101 视频开始播放,播放成功时上报
            mLastProgress = 0;
            uploadPlaySuccessStat();
        } else {
            if (progress < mLastProgress) {
                progress = mLastProgress;
            } else {
                mLastProgress = progress;
            }
            Log.d(TAG, "show progress " + progress);
            // The lambda needs an effectively final copy because progress may have been reassigned
            // above.
            int finalProgress = progress;
            mHandler.post(() -> {
                mPowerOffView.setVisibility(View.VISIBLE);
                mPowerText.setText(mContext.getText(StringIds.refreshing) + String.valueOf(finalProgress) + "%");
            });
        }
    }

    /**
     * Stamps the connect start that onVideoRender uses for connect latency. It then attaches muted
     * video at quality 0 to mVideoViewFrame, which initView must already have set.
     */
    private void startPlay() {
        Log.d(TAG, "startPlay");
        mConnectBeginTime = System.currentTimeMillis();
        mCameraPlayWrapper = CameraControllerManager.INSTANCE.getCameraPlayerController(TVDeviceFactory.getDevice(mDeviceStat));
        mCameraPlayWrapper.addVideoView(mControllerCallback, mVideoViewFrame, false, null);
        mCameraPlayWrapper.setMute(true);
        mCameraPlayWrapper.setQuality(0, null);
        mCameraPlayWrapper.startPlay(mControllerCallback);
        //PlaybackStats
        PlaybackStats.getInstance().onStartPlay(mDeviceStat.did, mDeviceStat.model, "doorbellWindow", false);
    }

    @Override
    public void closeWindow() {
        Log.d(TAG, "closeWindow");
        // Teardown runs later on the global handler instead of immediately on the caller's stack.
        YiCameraAppUtil.getInstance().getGlobalHandler().post(() -> destroy(true));
    }

    @Override
    public long getLastShowTime() {
        return this.lastShowTime;
    }

    @Override
    public void startPlayDoorbellVideo(DeviceStat stat, String traceId, long timestamp, long receiveTime, String from) {
        if (stat == null) {
            Log.d(TAG, "startPlayDoorbellVideo deviceStat is null");
            return;
        }
        Log.d(TAG, "startPlayDoorbellVideo did = " + stat.did + " model: " + stat.model);
        String tvStatus = MySystemProperties.get("sys.screen.turn_on");

        // With the screen off, no window is shown. The chime plays only outside xiaoai mode and
        // when the event did not come from the "camera" source.
        if (tvStatus != null && TextUtils.equals(tvStatus, "false")) {
            if (mContext.getPackageManager().hasSystemFeature("mitv.hardware.xiaoai_mode")) {
                Log.d(TAG, "can't show camera window in xiaoai mode");
            } else {
                Log.d(TAG, "tv is in screen off model");
                if (!CAMERA_TYPE.equalsIgnoreCase(from)) {
                    playDoorbellMusic();
                }
            }
            return;
        }
        StatLogSender.startSendStatLogs();

        // 当前设备正在播放全屏不需要再播放了
        if (android.text.TextUtils.equals(YiCamerasPlayerActivity.getCurrentPlayDid(), stat.did)) {
            Log.d(TAG, "this device is showing in fullscreen");
            uploadOpen();
            return;
        }

        // The device stat and trace id are replaced before the same-device check, so even an
        // ignored repeat event updates them.
        mDeviceStat = stat;
        mTraceId = traceId;

        // 当前设备是正在浮窗显示的设备不需要进行处理
        if (mFloatWindow != null) {
            if (android.text.TextUtils.equals(stat.did, mDid)) {
                Log.d(TAG, "same camera is showing");
                uploadOpen();
                return;
            }

            Log.d(TAG, "stop last camera");
            // Uses false so the picture-in-picture window is not resumed, because a new doorbell
            // window follows immediately.
            destroy(false);
        }
        if (CameraPipWindowManager.getInstance().isCameraPipSwitchOpen()) {
            CameraPipWindowManager.getInstance().pauseCameraWindow();
        }
        if (!PanelDeviceModelManager.getInstance().isSupportedDevice(mDeviceStat)) {
            Log.e(TAG, "mContext device is not a camera device!");
            if (CameraPipWindowManager.getInstance().isCameraPipSwitchOpen()) {
                // Posted after the pause's queued destroy, so the window is built again.
                YiCameraAppUtil.getInstance().getGlobalHandler().post(() -> CameraPipWindowManager.getInstance().resumeCameraWindow());
            }
            return;
        }

        mDid = mDeviceStat.did;
        mEventTime = timestamp;
        mReceiverTime = receiveTime;
        uploadOpen();
        // When the TV's cloud status check fails, the fullscreen player opens instead of the float
        // window.
        if (!AccountHelper.checkMiTVCloudStatus()) {
            lastShowTime = System.currentTimeMillis();
            gotoDetail();
            return;
        }
        if (mFloatWindow == null) {
            // The window is 315 by 195 dp, converted to pixels for this display.
            int windowWidth = DisplayUtils.dip2px(mContext, 315);
            int windowHeight = DisplayUtils.dip2px(mContext, 195);
            mFloatWindow = new CameraFloatWindow(mContext, windowWidth, windowHeight, true, new CameraFloatWindow.FloatWindowCallback() {
                @Override
                public void onEvent(int event) {
                    if (event == KeyEvent.KEYCODE_BACK) {
                        Log.e(TAG, "是否有弹窗正被销毁 doorbell：" + CommonWindowManager.getInstance().isDestoryWindow());
                        // The shared destroy flag stays true for 500 ms after a back press, so
                        // repeated back events in that span do not tear down twice.
                        if (DoorbellFloatWindowManager.getInstance().isWindowShowing() && !CommonWindowManager.getInstance().isDestoryWindow()) {
                            CommonWindowManager.getInstance().setDestoryWindowStatus(true);
                            Log.d(TAG, "onBack");
                            destroy(true);
                            CoreApi.getGlobalHandler().postDelayed(() -> CommonWindowManager.getInstance().setDestoryWindowStatus(false), 500);

                            if (mDeviceStat != null) {
                                StatHelper.recordBackDoorbellWindow(mDeviceStat.did, mDeviceStat.model);
                            }
                        }
                        if (mFloatWindow != null && !CommonWindowManager.getInstance().isDestoryWindow()) {
                            mFloatWindow.setCallback(null);
                        }
                    } else if (event == KeyEvent.KEYCODE_ENTER || event == KeyEvent.KEYCODE_DPAD_CENTER) {
                        Log.d(TAG, "onClick");

                        // For pin-code devices the window closes before the fullscreen player
                        // opens.
                        if (mDeviceStat.isSetPinCode != 0) {
                            destroy(true);
                        }

                        if (mDeviceStat != null) {
                            StatHelper.recordEnterDoorbellFullscreen(mDeviceStat.did, mDeviceStat.model);
                        }
                        gotoDetail();
                        if (mFloatWindow != null) {
                            mFloatWindow.setCallback(null);
                        }
                    }
                }
            });
        }
        // A new content view is inflated for every window shown, and initView binds the overlay
        // fields to it.
        mContentView = LayoutInflater.from(mContext).inflate(LayoutIds.mitv_doorbell_float_view, null);
        // When show fails, failure code 9 is recorded and everything is torn down.
        if (mFloatWindow.show(mContentView, true)) {
            StatHelper.recordOpenDoorbellWindow(mDeviceStat.did, mDeviceStat.model);
            Log.d("IdmManager", "popWidow-time: " + System.currentTimeMillis());
            lastShowTime = System.currentTimeMillis();

            initView();

            // Pin-code devices get no stream here: only a prompt to press for pin entry, plus the
            // 45-second close.
            if (mDeviceStat.isSetPinCode != 0) {
                if (CAMERA_TYPE.equalsIgnoreCase(from)) {
                    showError(mContext.getString(StringIds.camera_click_input_pincode));
                } else {
                    showError(mContext.getString(StringIds.click_input_pincode));
                }
                mHandler.sendEmptyMessageDelayed(MSG_FINISH_DOOR_PLAY_TIME, DOORBELL_EVENT_RANGE_TIME);
            } else {
                // The outcome flags are cleared before the new session, so the timeout check
                // judges only this playback.
                mHasStatPlaySuccess = false;
                mHasStatPlayFailed = false;
                mHandler.sendEmptyMessageDelayed(MSG_FINISH_DOOR_PLAY_TIME, DOORBELL_EVENT_RANGE_TIME);
                startPlay();
                playDoorbellMusic();
            }
        } else {
            Log.e(TAG, "show window failed");
            uploadPlayFailedStat(9);
            destroy(true);
        }
    }

    private void uploadOpen() {

    }

    /**
     * Setting this flag keeps the timeout handler from later recording code 8 for the same
     * session.
     */
    private void uploadPlayFailedStat(int i) {
        mHasStatPlayFailed = true;
    }

    /**
     * Marks success so the timeout handler does not record a failure.
     */
    private void uploadPlaySuccessStat() {
        mHasStatPlaySuccess = true;
    }

    /**
     * On the first frame, hides the overlay and reports latency. For example, an event at 1000,
     * receipt at 1600, connect start at 2000 and first frame at 5000 give server 600, connect 3000
     * and total 4000. An event time of 0 becomes the receive time. A server delay that is negative
     * or over 45 s is zeroed, and total is then measured from receipt. Only totals strictly
     * between 0 and 45 s are reported.
     */
    public void onVideoRender() {
        mHandler.post(() -> {
            // The visibility check means only the first frame after the overlay appeared is
            // measured; later frames do nothing here.
            if (mPowerOffView.getVisibility() == View.VISIBLE) {
                Log.d(TAG, "show frame");
                mPowerOffView.setVisibility(View.GONE);

                long firstFrameTime = System.currentTimeMillis();
                if (mDeviceStat != null) {
                    if (mEventTime == 0) {
                        mEventTime = mReceiverTime;
                    }
                    long server = mReceiverTime - mEventTime;
                    long connect = firstFrameTime - mConnectBeginTime;
                    long total = firstFrameTime - mEventTime;
                    //校准分支
                    if (server < 0 || server > DOORBELL_EVENT_RANGE_TIME) {
                        server = 0;
                        total = firstFrameTime - mReceiverTime;
                    }
                    if (mDeviceStat.isSetPinCode != 0) {
                        total = server + connect;
                    }
                    Log.i(TAG, "onVideoRender doorbell: " + " model = " + mDeviceStat.model + " , did = " + mDeviceStat.did
                            + " , traceId = " + mTraceId + " , mEventTime = " + mEventTime
                            + " , mReceiverTime = " + mReceiverTime + " , mConnectBeginTime = " + mConnectBeginTime + " , " +
                            "server =  " + server + " , connect =  " + connect + " , total =  " + total);
                    if (total > 0 && total < DOORBELL_EVENT_RANGE_TIME) {
                        STAT.camera.doorbell_res_time(mDeviceStat.model, mDeviceStat.did,
                                mTraceId, server, connect, total);
                    }
                }
            }
        });
    }
}

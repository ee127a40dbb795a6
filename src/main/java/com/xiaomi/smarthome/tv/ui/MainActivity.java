/*
 * Runs the TV home screen: it picks a home and room from the shared device data, shows that room's
 * devices in a fragment under a room-tab title bar, and swaps in error overlays when the network
 * or loading fails. Loading is started through RefreshHelper, and its results arrive as local
 * broadcasts that UpdateViewReceiver turns into refreshView, a delayed retry or an error screen.
 * The selected room is kept in several fields (index, id, name, device list) that refreshView,
 * refreshDevices and the room tab listener each rebuild from three lists of IotHelper.sData read
 * at the same index. Property changes reach the screen through a state listener that re-renders
 * one tile on the main thread, and D-pad keys go to the title bar or the device fragment depending
 * on mRoomHasFocus.
 */
package com.xiaomi.smarthome.tv.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaomi.smarthome.camera.PipGuideWindowManager;
import com.xiaomi.smarthome.camera.panel.external.CameraPanelExternal;
import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.network.api.SmartHomeAesApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeHttpsApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeOpenApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeRc4Api;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.framework.push.PushManager;
import com.xiaomi.smarthome.library.common.network.NetworkUtils;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.miio.consumables.Classify;
import com.xiaomi.smarthome.miio.consumables.ConsumablesUiState;
import com.xiaomi.smarthome.miio.consumables.State;
import com.xiaomi.smarthome.newui.card.ControlCardInfoManager;
import com.xiaomi.smarthome.newui.card.MiotSpecCardManager;
import com.xiaomi.smarthome.newui.card.OnStateChangedListener;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerRoomAdapter;
import com.xiaomi.smarthome.tv.core.bean.IotData;
import com.xiaomi.smarthome.tv.core.device.TermDeviceManager;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.core.room.CurrentRoomHelper;
import com.xiaomi.smarthome.tv.core.utils.CommonUtils;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadHelper;
import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp;
import com.xiaomi.smarthome.tv.fragment.RoomDevicesFragment;
import com.xiaomi.smarthome.tv.helper.ConsumablesViewModel;
import com.xiaomi.smarthome.tv.scene.SceneDataUtil;
import com.xiaomi.smarthome.tv.ui.view.AdRecommandDeviceView;
import com.xiaomi.smarthome.tv.ui.view.HomeTitleView;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;
import com.xiaomi.smarthome.tv.utils.BuildConfigUtils;
import com.xiaomi.smarthome.tv.utils.IdmManager;
import com.xiaomi.smarthome.tv.utils.LaunchUtils;
import com.xiaomi.smarthome.tv.utils.PrivacyUtil;
import com.xiaomi.smarthome.tv.utils.RefreshHelper;
import com.xiaomi.smarthome.tv.utils.StatusBarUtils;
import com.xiaomi.smarthome.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also registers itself as a MediaPlayer listener; the completion and prepared callbacks do
 * nothing, and errors are only logged.
 */
public class MainActivity extends TVBaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    public static final int REQUEST_DEVICE_DETAIL_ACTIVITY = 100;
    public static final int REQUEST_SCENE_ACTIVITY = 101;
    /**
     * Minimum gap in milliseconds between two property re-renders triggered by the props-success
     * broadcast.
     */
    public static final int REFRESH_INTERVAL = 1000;
    public static final String KEY_FROM = "from";
    /**
     * Static flag that starts true, is cleared in onCreate and set again in onDestroy, so it reads
     * true whenever no instance of this screen has been created or the last one was destroyed.
     */
    public static boolean sIsDestroyed = true;
    private static final String TAG = "MainActivity";
    /**
     * Starting value of mTimesToTry; because refreshDeviceFailed tests with a post-decrement
     * against zero, a value of 1 allows two delayed retries before the error screen.
     */
    private static final int MAX_RETRY_TIMES = 1;
    View mLoadingV;
    View mNoData;
    TextView mVersion;
    FrameLayout mExceptionBg;
    TextView mTvTitle;
    TextView mTvDesc;
    Button mBtGotoWifiPage;
    Button mBtTryAgain;
    ImageView mIvNoWifi;
    ImageView mIvLoadError;
    FrameLayout frameLayout;
    View mContentV;
    AdRecommandDeviceView mAdDevices;
    HomeTitleView mHomeTitleView;
    RoomDevicesFragment mRoomDevicesFragment;
    private boolean firstRefresh = true;
    private boolean mIsFront;
    private ConsumablesViewModel mConsumablesViewModel;
    private UpdateViewReceiver mUpdateViewReceiver;
    private Handler mHandler;
    /**
     * Remaining load retries. It counts down in refreshDeviceFailed and goes back to
     * MAX_RETRY_TIMES after each successful refreshView.
     */
    private volatile int mTimesToTry = MAX_RETRY_TIMES;
    /**
     * True while a load has just been started and the next onResume must not call refreshView
     * itself, leaving the view update to the refresh-success broadcast.
     */
    boolean mStartApp = false;
    /**
     * Set by the Wi-Fi settings button so that the next onResume reloads data after the user may
     * have fixed the network.
     */
    boolean mFromWifiSettingPage = false;
    /**
     * Cleared by dealWithLoadErrorStatus and set again on a refresh success received in the
     * foreground; while false, onResume reloads data.
     */
    private boolean mIsLoadDevicesSucc = true;
    /**
     * Set just before a device tile handles Enter, so the next onResume neither reloads data nor
     * rebuilds the view.
     */
    boolean mFromDevicePage = false;
    /**
     * Empty until the first refreshView; refreshView compares it with the data's current home to
     * tell a first load (empty) from a real home switch.
     */
    private String mCurrentHomeId = "";
    private long lastRefreshTime = 0;
    /**
     * Makes TermDeviceManager.checkTvChange run at most once per activity instance, on the first
     * successful refresh.
     */
    private boolean mHasCheckTermDevice = false;
    private String mCurrentRoomName = "";
    private String mCurrentRoomId = "";
    private int mCurrentRoomIndex = 0;
    /**
     * True when the room title bar holds focus, false when the device fragment does; onKeyDown
     * uses it to route D-pad keys.
     */
    private boolean mRoomHasFocus = false;
    /**
     * Home and room requested through the "hoom_id" and "room_id" intent extras; refreshView
     * applies them once, when that home is current.
     */
    private String mIntentHomeId = "";
    private String mIntentRoomId = "";
    /**
     * Index of the intent room in the current home's room list, or -1 when there is none to apply.
     */
    private int mIntentIndex = -1;
    /**
     * These three lists hold copies of the current home's room ids, tab names and the selected
     * room's devices. They are cleared and refilled in place, never replaced, so the device list
     * given to the fragment in initHomeFragment stays the same object.
     */
    private List<String> mCurrentOldRoomIds = new ArrayList<>();
    private List<String> mCurrentRoomNames = new ArrayList<>();
    private List<Device> mCurrentDevices = new ArrayList<>();
    private String mSourceFrom = "app_home";

    /**
     * Called by both card managers when a device property changes. The props are rendered at once,
     * and the tile update is posted to mHandler, which was created on the main thread in onCreate,
     * so refreshDevice always touches views on that thread. Empty device ids are ignored.
     */
    private OnStateChangedListener mPropListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(final String did, String prop, Object value) {
            if (!TextUtils.isEmpty(did)) {
                RefreshHelper.getInstance().renderDeviceProps(did);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDevice(did);
                    }
                });
            }
        }
    };
    /**
     * Handles a click on a room tab. Clicking the tab that is already selected, while
     * CurrentRoomHelper still stores the same room, does nothing. Otherwise the room id, name and
     * devices at the clicked index are copied from the shared data and pushed to the fragment.
     * CurrentRoomHelper is written, and a scene data change message is sent, only when the stored
     * room really changes.
     */
    private RecyclerRoomAdapter.ItemListener mRoomItemListener = new RecyclerRoomAdapter.ItemListener() {
        @Override
        public void onItemClick(int index) {
            Log.d(TAG, "onItemClick: " + index + "  &&mCurrentRoomId = " + mCurrentRoomId + "  &&localCurrentRoomId=" + CurrentRoomHelper.getCurrentRoomId());
            if (index == mCurrentRoomIndex && TextUtils.equals(mCurrentRoomId, CurrentRoomHelper.getCurrentRoomId())) {
                return;
            }
            mCurrentRoomIndex = index;
            if (IotHelper.sData != null) {
                mCurrentOldRoomIds.clear();
                mCurrentOldRoomIds.addAll(IotHelper.sData.getMenus(mCurrentHomeId));
                mCurrentRoomNames.clear();
                mCurrentRoomNames.addAll(IotHelper.sData.getMenuTabName(mCurrentHomeId));
                // The room id, tab name and device lists are read at the same index, so this
                // relies on the three lists from IotHelper.sData being aligned and at least index
                // + 1 long.
                mCurrentRoomId = IotHelper.sData.getMenus(mCurrentHomeId).get(mCurrentRoomIndex);
                mCurrentRoomName = IotHelper.sData.getMenuTabName(mCurrentHomeId).get(mCurrentRoomIndex);
                mCurrentDevices.clear();
                mCurrentDevices.addAll(IotHelper.sData.getRoomDevices(mCurrentHomeId).get(mCurrentRoomIndex));
                mRoomDevicesFragment.refreshAll(mCurrentRoomId, mCurrentRoomName, mCurrentDevices);
            }
            if (!TextUtils.equals(mCurrentRoomId, CurrentRoomHelper.getCurrentRoomId())) {
                CurrentRoomHelper.setCurrentRoomInfo(mCurrentRoomId, mCurrentRoomName);
                SceneDataUtil.getInstance().sendDataChangeMessage();
            }
        }
    };
    /**
     * Time of the last accepted D-pad up and down presses, used to drop repeats that come within
     * TIME_INTERVAL_UP_DOWN.
     */
    private long lastClickUpTime = 0, lastClickDownTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted presses of the same vertical direction.
     */
    private int TIME_INTERVAL_UP_DOWN = 300;
    /**
     * Set when the scene activity returns a result, so that the following onResume is cut short
     * once.
     */
    private boolean mResultFromAllScene = false;
    /**
     * Sets the first focus once after the screen is first built: the first device tile when the
     * room has devices, otherwise the first room tab. firstRefresh stops it from moving focus
     * again on later refreshes, and the isFinishing check avoids touching views of a closing
     * screen.
     */
    private Runnable mFirstRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (firstRefresh) {
                Log.d(TAG, "firstRefresh, in");
                if (mRoomDevicesFragment != null && mCurrentDevices.size() > 0) {
                    mRoomHasFocus = false;
                    mRoomDevicesFragment.selectFirstChild(true);
                } else {
                    mRoomHasFocus = true;
                    mHomeTitleView.selectFirstChild();
                }
                firstRefresh = false;
            }
        }
    };
    /**
     * Calls refreshDevices when run; onDestroy removes it from the decor view's queue.
     */
    private Runnable mRefreshDevicesRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDevices();
        }
    };

    /**
     * Sets up the screen and starts loading only when the network is up, the user is logged in and
     * authorization is done. The network, login and auth checks decide between loading, going to
     * the login page, or waiting for the auth result in onActivityResult. The views, receiver and
     * listeners are set up only after the privacy and country checks have passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the system default locale differs from the one the client holds, the new locale is
        // stored in the config and all four API singletons are marked not initialized before
        // anything else runs.
        Locale locale = Locale.getDefault();
        if (locale != null && SmartHomeClient.getCurrentLocale() != locale && SmartHomeClient.getConfig() != null) {
            SmartHomeClient.getConfig().setDefaultLocale(locale);
            SmartHomeAesApi.getInstance().setInitialized(false);
            SmartHomeHttpsApi.getInstance().setInitialized(false);
            SmartHomeOpenApi.getInstance().setInitialized(false);
            SmartHomeRc4Api.getInstance().setInitialized(false);
            Log.d(TAG, "onCreate: change locale !!!" + locale.getLanguage());
        }
        // Set before the super call so that the flag is already in place while the base activity
        // is created.
        mCheckPrivacy = true;
        super.onCreate(savedInstanceState);
        sIsDestroyed = false;
        mNotHandleBG = true;
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_main_index);
        // Views and mHandler are set up before the early returns below, so onDestroy can use them
        // even when the screen closes at once.
        initViewId();
        mHandler = new Handler();
        if (mSelectCountry) {
            finish();
            return;
        }

        if (!mHasAgreePrivacy) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Logged in and authorized: show the loading view and start the full data load, camera
            // config and push registration.
            if (AccountHelper.isLogin() && mIsAuthed) {
                mStartApp = true;
                Log.d(TAG, "onCreate refreshAllData ");
                mLoadingV.setVisibility(View.VISIBLE);
                RefreshHelper.getInstance().refreshAllData();
                CameraPanelExternal.instance().loadMissCameraConfig();
                PushManager.getInstance().registerPushService();
            } else if (!AccountHelper.isLogin()) {
                Log.d(TAG, "onCreate goToLoginPage ");
                goToLoginPage();
                finish();
            } else if (!mIsAuthed) {
                mStartApp = true;
                Log.d(TAG, "onCreate checkAuth ");
                mLoadingV.setVisibility(View.VISIBLE);
            }
            // Card config is set up one second later, and skipped if the screen is already
            // finishing by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    initControlCardConfig();
                }
            }, 1000);
        }
        if (getIntent() != null && getIntent().hasExtra(KEY_FROM)) {
            mSourceFrom = getIntent().getStringExtra(KEY_FROM);
        }
        initView();
        registerBroadcast();
        registerStateChangedListener();
        // Must run after mSourceFrom has been read from KEY_FROM, because an intent carrying
        // "hoom_id" overrides the source with "app_control_center" before enter_app is recorded.
        checkIntentRoomInfo(getIntent());
        STAT.mjtv.enter_app(mSourceFrom);
        StatHelper.recordEnterApp();
        Log.i(TAG, "onCreate, version = 2.5.9 (269)");
    }

    /**
     * Reads the requested home and room from the intent. The room index itself is resolved later
     * in refreshView, once the room list of that home is known.
     */
    private void checkIntentRoomInfo(Intent intent) {
        if (intent != null && intent.hasExtra("hoom_id")) {
            mSourceFrom = "app_control_center";
            mIntentHomeId = intent.getStringExtra("hoom_id");
            mIntentRoomId = intent.getStringExtra("room_id");
            Log.d(TAG, "checkIntentRoomInfo: homeId = " + mIntentHomeId + "  &&roomId = " + mIntentRoomId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent, and the room extras are stored
        // for the next refreshView.
        setIntent(intent);
        checkIntentRoomInfo(intent);
    }

    /**
     * Stops all pending callbacks and listeners first, so that no posted task, state callback or
     * broadcast can reach the views after the singletons and ad view are torn down below.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sIsDestroyed = true;
        getWindow().getDecorView().removeCallbacks(mFirstRefreshRunnable);
        mHandler.removeCallbacksAndMessages(null);
        unregisterStateChangedListener();
        unregisterBroadcast();
        getWindow().getDecorView().removeCallbacks(mRefreshDevicesRunnable);
        mStartApp = true;
        RefreshHelper.getInstance().destroy();
        ControlCardInfoManager.getInstance().destroy();
        MiotSpecCardManager.getInstance().destroy();
        Glide.get((Context) this).clearMemory();
        mAdDevices.destory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mIsFront gates the handling of refresh-success broadcasts, so a load that finishes while
        // the screen is hidden does not rebuild the view.
        mIsFront = false;
        StatusBarUtils.dismissStatusBar(this);
    }


    /**
     * Decides on every return to the screen whether to show the no-network overlay, go to login,
     * reload data or just refresh the view. The flags that came from the previous page are cleared
     * at the end of the logged-in branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsFront = true;
        // Returning from the scene activity skips the rest of the resume pass, and the status bar
        // is not shown again.
        if (mResultFromAllScene) {
            mResultFromAllScene = false;
            Log.d(TAG, "onResume: result from sceneactivity");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.d(TAG, "onResume, dealWithNoWifiStatus");
            dealWithNoWifiStatus();
        } else if (!AccountHelper.isLogin()) {
            Log.d(TAG, "onResume, goto login");
            goToLoginPage();
            WalkingPadHelper.closeWalkingPadFloatWindow();
            finish();
        } else {
            mExceptionBg.setVisibility(View.GONE);
            // Nothing is reloaded right after start, or when the last load worked and the user did
            // not come back from the Wi-Fi page or a device page.
            if (mStartApp || (!mFromWifiSettingPage && mIsLoadDevicesSucc && !mFromDevicePage)) {
                // 1.刚启动app
                // 2.不是从设备详情页返回过来 且之前加载成功过 且没有从wifi页回来过
            } else {
                Log.d("jcj1", "reloadData(): ");
                // Coming back from a device page alone does not reload; coming back from the Wi-Fi
                // page, or after a failed load, does. mStartApp is then set so that refreshView
                // below is skipped in favour of the load's own success path.
                if (!mFromDevicePage || mFromWifiSettingPage) {
                    Log.d(TAG, "onResume, reloadData");
                    reloadData();
                }
                mStartApp = true;
            }
            if (AccountHelper.isLogin() && mIsAuthed) {
                if (!mStartApp) {
                    Log.d(TAG, "onResume, refreshView");
                    refreshView();
                }

                Log.d("jcj1", "call initWalkingPad in MainActivity onResume");
                // On every foreground pass with valid login and auth, the walking pad is set up, a
                // forced device status broadcast is scheduled and the privacy consent is uploaded
                // a second later, whether or not data was reloaded.
                WalkingPadOp.initWalkingPad();
                updateDeviceStatus();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrivacyUtil.uploadAgreePrivacy(MainActivity.this, 101);
                        PrivacyUtil.uploadAgreePrivacy(MainActivity.this, 102);
                    }
                },1000);
            }

            mStartApp = false;
            mFromWifiSettingPage = false;
            mFromDevicePage = false;
            mAdDevices.resetFocusView(true);
        }
        StatusBarUtils.showStatusBar(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Request code 1 carries the authorization result. Success starts the same load as a logged-in
     * start and stores the consent time in the common settings; any other result closes all
     * activities and this one. A result from the scene activity only sets the flag that shortens
     * the next onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "Set account other success, Sync after auth.");
                mIsAuthed = true;
                mLoadingV.setVisibility(View.VISIBLE);
                RefreshHelper.getInstance().refreshAllData();
                CameraPanelExternal.instance().loadMissCameraConfig();
                PushManager.getInstance().registerPushService();
                SharePrefsManager.setSettingLong(this, "key_common_info", "cloud_agree_time", System.currentTimeMillis());
            } else {
                popAllActivity(this);
                finish();
            }
        } else if (requestCode == REQUEST_SCENE_ACTIVITY) {
            mResultFromAllScene = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "bg video onError, what = " + what + ", extra = " + extra);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Shows the load-error overlay with a try-again button. The content view stays visible
     * underneath, and focus moves to the button so the D-pad lands on it. Clearing
     * mIsLoadDevicesSucc makes the next onResume reload.
     */
    private void dealWithLoadErrorStatus() {
        mIsLoadDevicesSucc = false;
        mExceptionBg.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.miot_device_load_error);
        mTvDesc.setText("");
        mBtGotoWifiPage.setVisibility(View.GONE);
        mBtTryAgain.setVisibility(View.VISIBLE);
        mBtTryAgain.setText(R.string.miot_try_again);
        mIvNoWifi.setVisibility(View.GONE);
        mIvLoadError.setVisibility(View.VISIBLE);
        mVersion.setText(BuildConfigUtils.getFullLiteralVersionInfo(this));
        mBtTryAgain.setFocusable(true);
        mBtTryAgain.requestFocus();
        mLoadingV.setVisibility(View.GONE);
    }

    /**
     * Shows the no-network overlay with a button to the Wi-Fi settings. The content is made
     * invisible, keeping its layout, and focus goes to the settings button.
     */
    private void dealWithNoWifiStatus() {
        mExceptionBg.setVisibility(View.VISIBLE);
        mContentV.setVisibility(View.INVISIBLE);
        mTvTitle.setText(R.string.miot_no_network);
        mTvDesc.setText(R.string.miot_no_network_can_not_acquire_device_status);
        mBtTryAgain.setVisibility(View.GONE);
        mBtGotoWifiPage.setVisibility(View.VISIBLE);
        mBtGotoWifiPage.setText(R.string.miot_network_settings);
        mIvNoWifi.setVisibility(View.VISIBLE);
        mIvLoadError.setVisibility(View.GONE);
        mVersion.setText(BuildConfigUtils.getFullLiteralVersionInfo(this));
        mBtGotoWifiPage.setFocusable(true);
        mBtGotoWifiPage.requestFocus();
        mLoadingV.setVisibility(View.GONE);
    }

    private void goToLoginPage() {
        Log.w("loginPage", " goToLoginPage ");
        startActivity(new Intent(this, LoginActivity.class));
        // Passing 0 for both animations removes the transition, so the switch to the login page
        // happens without animation.
        overridePendingTransition(0, 0);
    }

    private void initControlCardConfig() {
        ControlCardInfoManager.getInstance().init();
        MiotSpecCardManager.getInstance().init();
    }

    /**
     * Creates the device fragment and adds it to the container on the first call only; later calls
     * push the current room into the existing fragment. The title bar always gets the latest room
     * names, the selected index and the tab listener.
     */
    private void initHomeFragment() {
        Log.d(TAG, "initHomeFragment: " + mCurrentRoomId + "   " + mCurrentRoomName + "  " + mCurrentRoomIndex);
        if (mRoomDevicesFragment == null) {
            mRoomDevicesFragment = new RoomDevicesFragment(this, mCurrentDevices, "", mCurrentRoomId, mCurrentRoomName, mCurrentRoomIndex);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mRoomDevicesFragment);
            transaction.show(mRoomDevicesFragment);
            transaction.commit();
        } else {
            mRoomDevicesFragment.refreshAll(mCurrentRoomId, mCurrentRoomName, mCurrentDevices);
        }
        mHomeTitleView.setVisibility(View.VISIBLE);
        mHomeTitleView.setRoomInfo(this, mCurrentRoomNames, mCurrentRoomIndex, mRoomItemListener);
    }

    /**
     * Shows the picture-in-picture tip at most once, since its shown state is saved right away,
     * and only when voice control supports PIP and the current home has a camera. The tip is
     * closed after 5 seconds, or earlier by any key press in onKeyDown.
     */
    private void initPipGuide() {
        IotData data = IotHelper.sData;
        if (data == null || data.getAllDevices(mCurrentHomeId) == null) {
            return;
        }
        List<Device> allDeviceList = data.getAllDevices(mCurrentHomeId);
        if (!PipGuideWindowManager.hasShownHomePipTip(this) && CommonUtils.isVoiceControlSupportPip(this) && isHasCameraDevice(allDeviceList)) {
            PipGuideWindowManager.getInstance().showHomePipTip(this, frameLayout, 0, 100);
            PipGuideWindowManager.saveHomePipTipStatus(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PipGuideWindowManager.getInstance().dismissHomePipTip();
                }
            }, 5000L);
        }
    }

    /**
     * Wires the buttons of the error overlays. The Wi-Fi button also marks that the next onResume
     * should reload, and the try-again button reloads and hides the overlay at once, before the
     * load has finished.
     */
    private void initView() {
        Log.d("wpoop", "call initWalkingPad in MainActivity initView");
        WalkingPadOp.initWalkingPad();
        mBtGotoWifiPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchUtils.launchSettingsWifiActivity(MainActivity.this);
                mFromWifiSettingPage = true;
            }
        });

        mBtTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
                mExceptionBg.setVisibility(View.GONE);
            }
        });
        initConsumableViewModel();
    }

    private void initViewId() {
        mLoadingV = findViewById(R.id.enter_app_load);
        mNoData = findViewById(R.id.no_rooms);
        mExceptionBg = findViewById(R.id.ll_exception_bg);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mBtGotoWifiPage = (Button) findViewById(R.id.bt_goto_wifi_page);
        mBtTryAgain = (Button) findViewById(R.id.bt_try_again);
        mIvNoWifi = (ImageView) findViewById(R.id.iv_no_wifi);
        mIvLoadError = (ImageView) findViewById(R.id.iv_load_error);
        mVersion = (TextView) findViewById(R.id.tv_version);
        mContentV = findViewById(R.id.home_page_content);
        mAdDevices = findViewById(R.id.ad_devices);
        mHomeTitleView = findViewById(R.id.home_title_view);
        frameLayout = findViewById(R.id.fragment_container);
    }


    /**
     * Observes the consumables state with this activity as lifecycle owner, so updates arrive only
     * while it is active. Only the first entry of the list is checked: when its group is the
     * not-enough class, the badge shows consume count minus ignore count; for example 3 consumed
     * and 1 ignored shows 2. An empty list or any other class hides the badge, and states that are
     * not consumables lists are ignored.
     */
    private void initConsumableViewModel() {
        mConsumablesViewModel = new ViewModelProvider(this).get(ConsumablesViewModel.class);
        mConsumablesViewModel.getUiState().observe(this, state -> {
            //只有登陆的情况下，才显示耗材状态信息
            if (!AccountHelper.isLogin()) {
                mHomeTitleView.showComsumbleData(false, -1);
                return;
            }
            if (state instanceof State.Consumables) {
                List<ConsumablesUiState> list = ((State.Consumables) state).getConsumables();
                if (!CollectionUtils.isNotEmpty(list)) {
                    mHomeTitleView.showComsumbleData(false, -1);
                } else {
                    if (list.get(0).getGroupClassify() == Classify.UnEnough.INSTANCE.getValue()) {
                        ConsumablesUiState data = list.get(0);
                        mHomeTitleView.showComsumbleData(true, (data.getConsumeCount() - data.getIgnoreCount()));
                    } else {
                        mHomeTitleView.showComsumbleData(false, -1);
                    }
                }
            }
        });


    }

    /**
     * Does nothing unless the user is logged in and authorized; otherwise it repeats the start-up
     * load from onCreate, including the delayed card config.
     */
    private void reloadData() {
        if (AccountHelper.isLogin() && mIsAuthed) {
            mLoadingV.setVisibility(View.VISIBLE);
            RefreshHelper.getInstance().refreshAllData();
            CameraPanelExternal.instance().loadMissCameraConfig();
            PushManager.getInstance().registerPushService();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    initControlCardConfig();
                }
            }, 1000);
        }
    }

    /**
     * Updates the one tile of a device in the current room. The device's position in the room list
     * is shifted by the fragment's header count to get the adapter position; for example, index 2
     * with one header is position 3. Only a bound DeviceTabView is updated, so devices scrolled
     * off screen are skipped. Any exception, such as a room index that is no longer valid, is
     * caught and logged.
     */
    private void refreshDevice(String did) {
        LogUtil.d(TAG, "refreshDevice did is " + did);
        if (TextUtils.isEmpty(did) || IotHelper.sData == null) {
            return;
        }
        try {
            List<Device> devices = IotHelper.sData.getRoomDevices(mCurrentHomeId).get(mCurrentRoomIndex);
            int indexDevice = -1;
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    if (device != null && did.equals(device.did)) {
                        indexDevice = i;
                        break;
                    }
                }
            }
            if (indexDevice != -1) {
                LogUtil.d(TAG, "refreshDevice did is " + did + ". notify");
                RecyclerView.ViewHolder viewHolder = mRoomDevicesFragment.getRecyclerView().findViewHolderForAdapterPosition(indexDevice + mRoomDevicesFragment.getHeaderCount());
                DeviceTabView view = null;
                if (viewHolder != null && viewHolder.itemView != null && viewHolder.itemView instanceof DeviceTabView) {
                    view = (DeviceTabView) viewHolder.itemView;
                }
                if (view != null) {
                    LogUtil.d(TAG, "refreshDevice did is " + did + ". update");
                    view.updateInfo();
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "refreshDevice fail. did is " + did);
            e.printStackTrace();
        }
    }

    /**
     * Retries the load after one second while retries remain, and shows the error screen after
     * that. The test happens before the decrement: starting at 1, the first failure retries (1
     * becomes 0), the second retries (0 becomes -1), and the third shows the error.
     */
    private void refreshDeviceFailed() {
        if (mTimesToTry-- >= 0) {
            /**
             * delay to refresh
             */
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RefreshHelper.getInstance().refreshAllData();
                    CameraPanelExternal.instance().loadMissCameraConfig();
                }
            }, 1000);
        } else {
            dealWithLoadErrorStatus();
        }
    }

    /**
     * Makes the content visible again and rebuilds it from the new data. The TV device check runs
     * only on the first success of this activity.
     */
    private void refreshDeviceSuccess() {
        mExceptionBg.setVisibility(View.GONE);
        mContentV.setVisibility(View.VISIBLE);
        refreshView();
        if (!mHasCheckTermDevice) {
            mHasCheckTermDevice = true;
            TermDeviceManager.INSTANCE.checkTvChange();
        }
    }

    /**
     * Rebuilds the current room from fresh data while keeping the same room by id rather than by
     * position. For example, with rooms [a, b, c] and room b selected at an old index of 2, the
     * index becomes 1. When the room is no longer in the list, indexOf gives -1 and nothing
     * changes. Runs only after refreshView has chosen a room, because it needs a room name.
     */
    private void refreshDevices() {
        if (IotHelper.sData == null || IotHelper.sData.getCurrentHome() == null || TextUtils.isEmpty(mCurrentRoomName))
            return;
        IotData iotData = IotHelper.sData;
        Log.d(TAG, "refreshDevices");
        if (iotData.getHomes() == null || iotData.getHomes().size() > 0) {
            List<String> rooms = iotData.getMenus(iotData.getCurrentHome().getId());
            if (rooms != null) {
                int roomIndex = rooms.indexOf(mCurrentRoomId);
                if (roomIndex >= 0) {
                    mCurrentRoomIndex = roomIndex;
                    Log.d(TAG, "show room devices");
                    mCurrentOldRoomIds.clear();
                    mCurrentOldRoomIds.addAll(rooms);
                    mCurrentRoomNames.clear();
                    mCurrentRoomNames.addAll(IotHelper.sData.getMenuTabName(mCurrentHomeId));
                    mCurrentRoomId = IotHelper.sData.getMenus(mCurrentHomeId).get(mCurrentRoomIndex);
                    mCurrentRoomName = IotHelper.sData.getMenuTabName(mCurrentHomeId).get(mCurrentRoomIndex);
                    mCurrentDevices.clear();
                    mCurrentDevices.addAll(IotHelper.sData.getRoomDevices(mCurrentHomeId).get(mCurrentRoomIndex));
                    initHomeFragment();
                }
            }
        }
    }

    /**
     * Rebuilds the screen from IotHelper.sData: it finds the current home, resolves the selected
     * room and fills the fragment and title bar. It then resets the retry count, hides the loading
     * view, asks for fresh props and may show the PIP tip. It returns at once when the screen is
     * not authorized or no current home is loaded.
     */
    private void refreshView() {
        Log.d(TAG, "refreshView");
        if (!mIsAuthed) {
            return;
        }
        IotData iotData = IotHelper.sData;
        if (iotData == null || iotData.getCurrentHome() == null) {
            Log.d(TAG, "initData checkAuth data == null");
            return;
        }
        Log.d(TAG, "setData");
        if (iotData.getHomes() != null && iotData.getHomes().size() > 0) {
            String newHomeId = iotData.getCurrentHome().getId();
            // A different home resets the selection to the first room. Only when a home was
            // already shown is this a real switch: the new home's data is loaded from the server,
            // fragment extras are refreshed by a broadcast once the load succeeds, and consumables
            // are fetched again.
            if (TextUtils.isEmpty(mCurrentHomeId) || !mCurrentHomeId.equals(newHomeId)) {
                mCurrentRoomIndex = 0;
                if (!TextUtils.isEmpty(newHomeId) && !TextUtils.isEmpty(mCurrentHomeId)) {
                    Log.d(TAG, "refreshView: changeHome");
                    MainDataManager.getInstance().loadHomeDataFromServer(new AsyncCallback<Object, com.xiaomi.smarthome.frame.Error>() {
                        @Override
                        public void onSuccess(Object o) {
                            LocalBroadcastManager.getInstance(SmartHomeClient.getAppContext()).sendBroadcast(new Intent("action_refresh_fragment_others"));
                        }

                        @Override
                        public void onFailure(com.xiaomi.smarthome.frame.Error error) {

                        }
                    });
                    refreshConsumablesData();
                }
            }
            mCurrentHomeId = newHomeId;

            List<String> rooms = iotData.getMenus(newHomeId);
            Log.i(TAG, "refreshDeviceSuccess:");
            // The intent room is applied once, only when its home is the current home. indexOf
            // gives -1 when the room is gone, and the index computed above is then kept.
            if (TextUtils.equals(mCurrentHomeId, mIntentHomeId) && !TextUtils.isEmpty(mIntentRoomId)) {
                List<String> newRooms = iotData.getMenus(mCurrentHomeId);
                if (newRooms != null && newRooms.size() > 0) {
                    mIntentIndex = newRooms.indexOf(mIntentRoomId);
                    mIntentRoomId = "";
                }
            }
            // A resolved intent room overrides the index chosen above and is then cleared, so it
            // applies to this refresh only.
            if (mIntentIndex >= 0) {
                mCurrentRoomIndex = mIntentIndex;
                mIntentIndex = -1;
            }
            mCurrentOldRoomIds.clear();
            mCurrentOldRoomIds.addAll(rooms);
            mCurrentRoomNames.clear();
            mCurrentRoomNames.addAll(IotHelper.sData.getMenuTabName(mCurrentHomeId));
            mCurrentRoomId = IotHelper.sData.getMenus(mCurrentHomeId).get(mCurrentRoomIndex);
            mCurrentRoomName = IotHelper.sData.getMenuTabName(mCurrentHomeId).get(mCurrentRoomIndex);
            mCurrentDevices.clear();
            mCurrentDevices.addAll(IotHelper.sData.getRoomDevices(mCurrentHomeId).get(mCurrentRoomIndex));
            initHomeFragment();
            // Posted after initHomeFragment so the fragment has had time to lay out its tiles
            // before first focus is set.
            getWindow().getDecorView().postDelayed(mFirstRefreshRunnable, 200);
            if (!TextUtils.equals(mCurrentRoomId, CurrentRoomHelper.getCurrentRoomId())) {
                Log.d(TAG, "refreshView: refresh mCurrentRoomId");
                CurrentRoomHelper.setCurrentRoomInfo(mCurrentRoomId, mCurrentRoomName);
            }
        }
        // Reached on every refresh that passes the auth and data checks, even if the home has no
        // rooms, so the loading view is always hidden then.
        mTimesToTry = MAX_RETRY_TIMES;
        mLoadingV.setVisibility(View.GONE);
        RefreshHelper.getInstance().refreshProps();
        initPipGuide();
    }

    /**
     * Fetches consumables only when logged in, authorized and after the view model exists, that
     * is, after initView.
     */
    private void refreshConsumablesData() {
        if (AccountHelper.isLogin() && mIsAuthed && mConsumablesViewModel != null) {
            mConsumablesViewModel.readAndFetchConsumables();
        }
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app process are
     * received; onDestroy unregisters the receiver.
     */
    private void registerBroadcast() {
        mUpdateViewReceiver = new UpdateViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_internal_refresh_success");
        filter.addAction("action_internal_refresh_failed");
        filter.addAction("action_internal_login_failed");
        filter.addAction("action_refresh_props_success");
        filter.addAction("action_refresh_fragment_list");
        filter.addAction("action_refresh_fragment_others");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUpdateViewReceiver, filter);
    }

    private void registerStateChangedListener() {
        ControlCardInfoManager.getInstance().registerStateChangedListener(mPropListener);
        MiotSpecCardManager.getInstance().registerStateChangedListener(mPropListener);
    }

    /**
     * Renders the stored props of every device in the current home, then posts refreshDevices so
     * the room tiles are rebuilt after the current broadcast has been handled. Nothing is posted
     * when the home has no devices.
     */
    private void renderCurrentHomeDeviceProps() {
        if (IotHelper.sData == null || mCurrentHomeId == null) {
            return;
        }
        List<Device> devices = IotHelper.sData.getAllDevices(mCurrentHomeId);
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                RefreshHelper.getInstance().renderDeviceProps(device.getDid());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDevices();
                }
            });
        }
    }

    /**
     * 是否显示广告
     */
    private void showAd(boolean isShow) {
        Log.d(TAG, "show suggested devices. " + isShow + "  &&mStartApp = " + mStartApp);
        // Showing the ad hides the content but keeps its layout; hiding the ad also resets its
        // focus and shows the content again.
        if (isShow) {
            mContentV.setVisibility(View.INVISIBLE);
            mAdDevices.setVisibility(View.VISIBLE);
            mAdDevices.showAd();
        } else {
            mAdDevices.setVisibility(View.GONE);
            mAdDevices.resetFocusView(false);
            mContentV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulling the receiver makes a second call, or a call when registration never happened, do
     * nothing.
     */
    private void unregisterBroadcast() {
        if (mUpdateViewReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateViewReceiver);
            mUpdateViewReceiver = null;
        }
    }

    private void unregisterStateChangedListener() {
        ControlCardInfoManager.getInstance().unregisterStateChangedListener(mPropListener);
        MiotSpecCardManager.getInstance().unregisterStateChangedListener(mPropListener);
    }

    /**
     * Sends the forced status update 400 ms later through Context.sendBroadcast, not through the
     * local manager used elsewhere in this screen.
     */
    private void updateDeviceStatus() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent updateIntent = new Intent();
                updateIntent.setAction("action:device status update force");
                sendBroadcast(updateIntent);
            }
        }, 400);
    }

    /**
     * Returns true as soon as one device is supported by the camera panel. Null entries are
     * skipped, and a null or empty list gives false.
     */
    public boolean isHasCameraDevice(List<Device> devices) {
        if (devices == null || devices.isEmpty()) {
            return false;
        }
        for (Device device : devices) {
            if (device == null) {
                continue;
            }
            if (CameraPanelExternal.instance().isCameraSupported(DeviceStatUtil.newDeviceStat(device))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes every long press, so no key's long-press action reaches the default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d("btn", "Long....." + keyCode);
        return true;
    }

    /**
     * 按键事件处理（可能会有音量事件等其他处理）
     * <p>
     * 确认（方向中键）：23
     * enter：66
     * 上：19
     * 下：20
     * 左：21
     * 右：22
     * 返回键（电视为此）：4
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MainActivity", "Down....." + keyCode + "  && mRoomHasFocus=" + mRoomHasFocus);
        if (PipGuideWindowManager.getInstance().isHomePipTipIsShowing()) {
            PipGuideWindowManager.getInstance().dismissHomePipTip();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (System.currentTimeMillis() - lastClickDownTime <= TIME_INTERVAL_UP_DOWN) {
                Log.d(TAG, "onKeyDown: < 1000ms ");
                return true;
            }
            lastClickDownTime = System.currentTimeMillis();
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (System.currentTimeMillis() - lastClickUpTime <= TIME_INTERVAL_UP_DOWN) {
                Log.d(TAG, "onKeyUp: < 1000ms ");
                return true;
            }
            lastClickUpTime = System.currentTimeMillis();
        }
        // With the title bar focused, down moves focus to the first device tile, up is consumed
        // because nothing lies above, and left or right switch room tabs.
        if (mRoomHasFocus) {//房间标题是否选中
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (mRoomDevicesFragment != null) {
                    mRoomDevicesFragment.selectFirstChild(true);
                    mRoomHasFocus = false;
                    mHomeTitleView.clearFocus();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return mHomeTitleView.onKeyDown(keyCode, event);
            }
        } else {
            int position = -1;
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // With a device tile focused, down, left and right go to the fragment; down first
                // hides the title bar's setting entry.
                if (mRoomDevicesFragment != null && !TextUtils.isEmpty(mRoomDevicesFragment.getFocusedItemDid())) {
                    if (mRoomDevicesFragment != null && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        //key传递给fragment前，隐藏homeTitle的setting
                        if (mHomeTitleView != null) {
                            mHomeTitleView.showOrHideSetting(false);
                        }
                    }
                    return mRoomDevicesFragment.dispatchKeyEvent(keyCode, event);
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (mRoomDevicesFragment != null) {
                    position = mRoomDevicesFragment.getFocusedPosition();
                    // Up from the first row, or from a near-top row when the room has no scenes,
                    // moves towards the title bar. Focus goes to the title only when the list is
                    // already at the top; otherwise the first press just scrolls the list to the
                    // top.
                    if (position == 0 || (mRoomDevicesFragment.isSceneEmpty() && position < mRoomDevicesFragment.getHeaderCount() + 5)) {
                        if (mHomeTitleView != null) {
                            mHomeTitleView.showOrHideSetting(true);
                        }
                        if (mRoomDevicesFragment.hasScrollTop()) {
                            mRoomHasFocus = true;
                            mRoomDevicesFragment.getRecyclerView().clearFocus();
                            mRoomDevicesFragment.setFocusedPosition(-1);
                            mHomeTitleView.requestFocus();
                            mHomeTitleView.selectFirstChild();
                            return true;
                        } else {
                            mRoomDevicesFragment.getRecyclerView().scrollToPosition(0);
                        }
                        return true;
                    } else {
                        return mRoomDevicesFragment.dispatchKeyEvent(keyCode, event);
                    }
                }
            }
        }
        // Back from a focused device scrolls the list to the top and returns focus to the title
        // bar; back with nothing focused in the fragment closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int position = -1;
            if (mRoomDevicesFragment != null) {
                position = mRoomDevicesFragment.getFocusedPosition();
            }
            if (mRoomDevicesFragment != null && position >= 0) {
                mRoomDevicesFragment.getRecyclerView().smoothScrollToPosition(0);
                mRoomDevicesFragment.getRecyclerView().clearFocus();
                mRoomDevicesFragment.setFocusedPosition(-1);
                mHomeTitleView.requestFocus();
                mHomeTitleView.selectFirstChild();
                mRoomHasFocus = true;
                return true;
            }
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mRoomHasFocus) {//房间标题是否选中
                return mHomeTitleView.onKeyDown(keyCode, event);
            }
            int position = -1;
            if (mRoomDevicesFragment != null) {
                position = mRoomDevicesFragment.getFocusedPosition();
            }
            // Position 0 is excluded, so Enter there falls through and returns false.
            // mFromDevicePage is set before the tile opens its page, so the following onResume
            // skips the reload.
            if (mRoomDevicesFragment != null && position > 0) {
                RecyclerView.ViewHolder viewHolder = mRoomDevicesFragment.getRecyclerView().findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder.itemView != null) {
                    mFromDevicePage = true;
                    return ((DeviceTabView) viewHolder.itemView).onEnterPress();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU ||
                (SmartHomeClient.isGooglePlayChannel() && keyCode == KeyEvent.KEYCODE_PROG_RED)) {
            // The menu key, or the red key on the Google Play channel, starts a full data reload
            // from any focus state.
            Log.d(TAG, "Menu key pressed. Try to refresh");
            RefreshHelper.getInstance().refreshAllData();
            CameraPanelExternal.instance().loadMissCameraConfig();
            StatHelper.recordRefreshByMenu();
            return true;
        }
        return false;
    }


    public void showSetting() {
        if (mHomeTitleView != null) {
            mHomeTitleView.showOrHideSetting(true);
        }
    }

    /**
     * Jumps without animation to the first item and shows the title bar's setting entry again.
     */
    public void scrollToTop() {
        if (mRoomDevicesFragment != null) {
            mRoomDevicesFragment.getRecyclerView().scrollToPosition(0);
        }
        showSetting();
    }

    /**
     * Handles the local broadcasts registered in registerBroadcast. On a refresh success, the view
     * is rebuilt only while the screen is in front, but the IDM server setup and consumables fetch
     * run in any case.
     */
    private class UpdateViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "TOT receiver broadcastReceiver " + action);
            if (TextUtils.equals(action, "action_internal_refresh_success")) {
                if (mIsFront) {
                    Log.d(TAG, "UpdateViewReceiver, ACTION_INTERNAL_REFRESH_SUCCESS");
                    refreshDeviceSuccess();
                    mIsLoadDevicesSucc = true;
                }
                // The IDM server is started only on Lollipop or later and only when the camera
                // panel reports IDM support.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CameraPanelExternal.instance().getIdmSupported()) {
                    IdmManager.getInstance().initIDMServer(getBaseContext());
                }
                refreshConsumablesData();
            } else if (TextUtils.equals(action, "action_internal_refresh_failed")) {
                // Each failure takes one retry through refreshDeviceFailed, which shows the error
                // screen when retries are used up.
                refreshDeviceFailed();
            } else if (TextUtils.equals(action, "action_internal_login_failed")) {
                // A login failure shows the load-error screen directly, without any retry.
                dealWithLoadErrorStatus();
            } else if (TextUtils.equals(action, "action_refresh_props_success")) {
                // Props are re-rendered only when more than REFRESH_INTERVAL ms have passed since
                // the previous render. lastRefreshTime is updated only when rendering happens.
                // With broadcasts at 0, 600 and 1200 ms, the first and third ones render.
                // Math.abs keeps a backwards clock jump from blocking the render.
                if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > REFRESH_INTERVAL) {
                    renderCurrentHomeDeviceProps();
                    lastRefreshTime = System.currentTimeMillis();
                }
            } else if (TextUtils.equals(action, "action_refresh_fragment_list")) {
                Log.d(TAG, "onReceive: ACTION_INTERNAL_REFRESH_FRAGMENT_LIST");
                if (mRoomDevicesFragment != null) {
                    // A list refresh keeps the current room and only asks the fragment to reload
                    // its list.
                    mRoomDevicesFragment.refreshList();
                }
            } else if (TextUtils.equals(action, "action_refresh_fragment_others")) {
                Log.d(TAG, "onReceive: ACTION_INTERNAL_REFRESH_FRAGMENT_OTHERS");
                if (mRoomDevicesFragment != null) {
                    // The "force" extra comes from the broadcast and defaults to true when absent.
                    mRoomDevicesFragment.refreshOthers(intent.getBooleanExtra("force", true));
                }
            }
        }
    }

}

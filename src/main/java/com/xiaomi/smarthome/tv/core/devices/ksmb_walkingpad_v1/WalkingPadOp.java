/*
 * Shows a small overlay window with live step, time and calorie figures from a walking pad, using
 * static state only. initWalkingPad builds a main-thread Handler, then watches the SDK device list
 * and binds the first online walking pad when a device id is stored. bindDevice subscribes to the
 * pad's property notifications, and these post messages to the Handler. A step message creates the
 * overlay if it is missing and restarts a 30-second close timer. Other messages only update an
 * overlay that already exists. initWalkingPad must run before any notification arrives, and
 * closeWalkingPad undoes everything it set up.
 */
package com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.lanvirel.api.CompletionHandler;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.exception.MiotException;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;
import com.xiaomi.smarthome.tv.core.helper.MijiaSDKHelper;
import com.xiaomi.smarthome.tv.core.utils.FontManager;
import com.xiaomi.smarthome.tv.core.utils.SPUtil;

import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class WalkingPadOp {
    static final String WALKING_PAD_DID = "walking.pad.did";
    /**
     * The overlay closes after 30 seconds with no change in the step count.
     */
    static final long TIME_OUT_MILLS = 30 * 1000;

    static final int MSG_STEP = 0;
    static final int MSG_TIME = 1;
    static final int MSG_MOD = 2;
    static final int MSG_GALOLI = 3;
    static final int MSG_DISTANCE = 4;
    static final int MSG_ERROR = 5;

    static boolean show = false;

    /**
     * Remembered so that an overlay built later starts with the visibility chosen through
     * setViewEnable.
     */
    static boolean isViewEnable = true;

    /**
     * The overlay root and its three text views are non-null only while the window is attached.
     * closeMiniWin clears them together.
     */
    static View walking = null;
    static TextView stepTV = null;
    static TextView timeTV = null;
    static TextView kalTV = null;
    static Handler handler = null;

    /**
     * The pending device-list lookup. Each lookup replaces it, and the first emission cancels it.
     */
    static Subscription subDevices = null;

    /**
     * The pad whose notifications are currently subscribed, or null.
     */
    static KsmbWalkingpad device = null;

    /**
     * The last step count sent to the Handler. Repeats of the same count are dropped, so they do
     * not restart the close timer.
     */
    static int lastStep = 0;

    static void initViews() {
        LogUtils.d("init views");
        // The null check makes this build and attach the window only once per open or close cycle.
        if (walking == null) {
            LogUtils.d("init views 2");
            Context ctx = CoreApi.getAppContext();
            // The 500 by 300 size is only a starting value, and the dimension resources below
            // replace it.
            WindowManager.LayoutParams param = new WindowManager.LayoutParams(500, 300);
            Resources resources = ctx.getResources();
            param.width = resources.getDimensionPixelSize(R.dimen.walking_pad_frame_width);
            param.height = resources.getDimensionPixelSize(R.dimen.walking_pad_frame_height);
            param.gravity = Gravity.LEFT | Gravity.TOP;
            float margin = resources.getDimensionPixelSize(R.dimen.walking_pad_frame_margin);
            float maxWidth = resources.getDisplayMetrics().widthPixels;
            float maxHeight = resources.getDisplayMetrics().heightPixels;
            // Margins are fractions of the screen that offset the window from its left and top
            // gravity, which puts it in the bottom-right corner. For example, a 1920-pixel screen
            // with a 400-pixel frame and a 40-pixel margin gives (1920-400-40)/1920 ≈ 0.771. The
            // window then starts about 1480 pixels from the left, and its right edge sits 40
            // pixels in from the right side of the screen.
            param.horizontalMargin = (maxWidth - param.width - margin) / maxWidth;
            param.verticalMargin = (maxHeight - param.height - margin) / maxHeight;
            LogUtils.d("(" + maxWidth + ", " + maxHeight + ") (" + param.verticalMargin + ", " + param.horizontalMargin + ")");
            // The not-touchable and not-focusable flags let keys and touches pass to the app
            // underneath. Keep-screen-on stops the display from sleeping while the overlay is
            // shown.
            param.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            param.format = PixelFormat.TRANSLUCENT;
            param.type = WindowManager.LayoutParams.TYPE_TOAST;
            param.setTitle("walkingpad");

            // The layout is inflated with no parent because WindowManager attaches it directly
            // below.
            walking = LayoutInflater.from(ctx).inflate(R.layout.view_walking_pad_mini, null);

            if (isViewEnable) {
                walking.setVisibility(View.VISIBLE);
            } else {
                walking.setVisibility(View.GONE);
            }

            stepTV = (TextView) walking.findViewById(R.id.walking_pad_step);
            timeTV = (TextView) walking.findViewById(R.id.walking_pad_time);
            kalTV = (TextView) walking.findViewById(R.id.walking_pad_kal);

            stepTV.setTypeface(FontManager.getTypeface(ctx));
            timeTV.setTypeface(FontManager.getTypeface(ctx));
            kalTV.setTypeface(FontManager.getTypeface(ctx));

            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(walking, param);
        }
    }

    /**
     * Can be called before the overlay exists. The stored flag is then applied when initViews
     * builds the window.
     */
    public static void setViewEnable(boolean enable) {
        isViewEnable = enable;
        if (walking != null) {
            walking.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the id and runs the lookup again with binding enabled. The lookup binds the first
     * online walking pad in the list and does not compare against this id.
     */
    public static void setDidEnable(String did) {
        SPUtil.getInstance().putString(WALKING_PAD_DID, did);
        getDevicesFromdeviceList(true);
    }

    /**
     * The argument is not used. This clears the stored id, and a lookup with enable false always
     * maps to null. bindDevice(null) then drops the current pad's notifications.
     */
    public static void setDidDisable(String did) {
        SPUtil.getInstance().putString(WALKING_PAD_DID, "");
        getDevicesFromdeviceList(false);
    }

    public static String getDidEnable() {
        return SPUtil.getInstance().getString(WALKING_PAD_DID);
    }

    /**
     * Returns false when no id is stored, because of the null check.
     */
    public static boolean isDidEnable(String did) {
        String str = SPUtil.getInstance().getString(WALKING_PAD_DID);
        return str != null && str.equals(did);
    }

    public static void initWalkingPad() {
        // Does nothing unless the SDK is bound. In that case handler stays null, and later
        // notifications and timers depend on it.
        if (MijiaSDKHelper.isMiotBound()) {
            // Using the main looper means view updates always run on the UI thread, whatever
            // thread the notifications arrive on.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only a step message can create the overlay. Time and calorie messages that
                    // arrive while it is closed fall through to super.handleMessage and are
                    // dropped.
                    if (msg.what == MSG_STEP) {
                        initViews();
                    }

                    LogUtils.d(msg.toString());

                    if (walking == null) {
                        super.handleMessage(msg);
                    } else {
                        switch (msg.what) {
                            case MSG_STEP:
                                stepTV.setText(msg.obj.toString());
                                break;
                            case MSG_TIME:
                                // Seconds are added to midnight and formatted. For example, 3725
                                // gives 01:02:05. LocalTime wraps at 24 hours, so 90000 seconds
                                // shows 01:00:00.
                                LocalTime localTime = new LocalTime(0, 0);
                                int sec = (int) msg.obj;
                                localTime = localTime.plusSeconds(sec);
                                String time = DateTimeFormat.forPattern("HH:mm:ss").print(localTime);
                                timeTV.setText(time);
                                break;
                            case MSG_MOD:
                                break;
                            case MSG_GALOLI:
                                kalTV.setText(msg.obj.toString());
                                break;
                            case MSG_DISTANCE:
                                break;
                            case MSG_ERROR:
                                break;
                            default:
                                super.handleMessage(msg);
                        }
                    }
                }
            };

            String did = getDidEnable();
            // A non-empty stored id turns binding on. An empty or missing id maps the lookup to
            // null.
            getDevicesFromdeviceList(!TextUtils.isEmpty(did));
        }
    }

    /**
     * Closes only the overlay. The subscription and notifications stay active, so the next step
     * change opens the overlay again.
     */
    static Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            closeMiniWin();
        }
    };

    static void startTimer() {
        LogUtils.d("startTimer");
        // Removing the pending task before posting restarts the countdown, so the overlay closes
        // 30 seconds after the last step change.
        handler.removeCallbacks(closeTask);
        handler.postDelayed(closeTask, TIME_OUT_MILLS);
    }

    static void getDevicesFromdeviceList(final boolean enable) {
        // A call that has not yet had its emission gives way to this one, which would otherwise
        // stay subscribed and later bind with its old enable.
        if (subDevices != null) {
            subDevices.unsubscribe();
        }
        // Picks the first device whose model is a walking pad and that is online. For example, the
        // list [offline pad, online pad] yields the second one. With enable false the result is
        // always null.
        subDevices = MijiaSDKHelper.getDeviceListSubject().map(new Func1<List<AbstractDevice>, AbstractDevice>() {
            @Override
            public AbstractDevice call(List<AbstractDevice> abstractDevices) {
                /**
                 * 取第一个跑步机
                 */
                for (int i = 0; i < abstractDevices.size(); i++) {
                    AbstractDevice device = abstractDevices.get(i);
                    if (DeviceConfig.isWalkingPad(device.getDeviceModel()) && device.isOnline() && enable) {
                        return device;
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AbstractDevice>() {
            @Override
            public void call(AbstractDevice abstractDevice) {
                LogUtils.d("map null: " + (abstractDevice == null));
                // The lookup is one-shot: the first emission cancels the subscription and binds,
                // and later list changes need another call. After closeWalkingPad has set
                // subDevices to null, a late emission is ignored.
                if (subDevices != null) {
                    subDevices.unsubscribe();
                    bindDevice(abstractDevice);
                }
            }
        });
    }

    /**
     * First drops notifications from the previously bound pad, ignoring the result. With a null
     * device, only that step runs and the static field keeps its old reference.
     */
    static void bindDevice(AbstractDevice device) {
        if (WalkingPadOp.device != null) {
            try {
                WalkingPadOp.device.mWalkingpadService.unsubscribeNotifications(new CompletionHandler() {
                    @Override
                    public void onSucceed() {

                    }

                    @Override
                    public void onFailed(int i, String s) {

                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }

        if (device != null) {
            // The cast throws ClassCastException if the list gives a walking-pad model that is not
            // a KsmbWalkingpad.
            WalkingPadOp.device = (KsmbWalkingpad) device;

            try {
                WalkingPadOp.device.mWalkingpadService.subscribeNotifications(new CompletionHandler() {
                    @Override
                    public void onSucceed() {

                    }

                    @Override
                    public void onFailed(int i, String s) {

                    }
                }, new WalkingpadService.PropertyNotificationListener() {
                    @Override
                    public void onStepChanged(Integer step) {
                        LogUtils.d("onStepGetted: " + step);
                        // step is unboxed for the comparison. Only a changed count posts a message
                        // and restarts the close timer.
                        if (step != lastStep) {
                            handler.sendMessage(handler.obtainMessage(MSG_STEP, step));
                            startTimer();
                            lastStep = step;
                        }
                    }

                    @Override
                    public void onTimeChanged(Integer time) {
                        handler.sendMessage(handler.obtainMessage(MSG_TIME, time));
                    }

                    @Override
                    public void onModChanged(String mod) {
                        // Mode and distance messages are posted, but the Handler takes no action
                        // on them.
                        handler.sendMessage(handler.obtainMessage(MSG_MOD, mod));
                    }

                    @Override
                    public void onCaloliChanged(Integer caroli) {
                        // Integer division drops the remainder, so 1234 becomes 12 and anything
                        // below 100 becomes 0.
                        caroli = caroli / 100;
                        handler.sendMessage(handler.obtainMessage(MSG_GALOLI, caroli));
                    }

                    @Override
                    public void onDistanceChanged(Integer distance) {
                        handler.sendMessage(handler.obtainMessage(MSG_DISTANCE, distance));
                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the overlay is already gone, so both the close timer and closeWalkingPad
     * can call it.
     */
    public static void closeMiniWin() {
        LogUtils.d("close min win");

        if (walking != null) {
            WindowManager wm = (WindowManager) CoreApi.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(walking);
            walking = null;
            stepTV = null;
            timeTV = null;
            kalTV = null;
        }
    }

    /**
     * Runs in this order: remove the overlay, cancel the pending lookup, drop notifications and
     * forget the pad, then clear the Handler. Only initWalkingPad brings the overlay back after
     * this.
     */
    public static void closeWalkingPad() {
        closeMiniWin();

        if (subDevices != null) {
            subDevices.unsubscribe();
            subDevices = null;
        }

        if (device != null) {
            try {
                device.mWalkingpadService.unsubscribeNotifications(new CompletionHandler() {
                    @Override
                    public void onSucceed() {

                    }

                    @Override
                    public void onFailed(int i, String s) {

                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }

        device = null;

        if (handler != null) {
            // Passing null removes every pending message and callback, including a posted
            // closeTask.
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
    }
}

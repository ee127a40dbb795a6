/*
 * Shows a TV detail screen for one walking-pad device. The screen has four stat tiles (distance,
 * time, calories, steps) and a five-row control list (power switch, running status, mode, speed,
 * floating window), and the D-pad drives it. Device properties come from ServiceManager's
 * controller manager. The nested completion handler parses them into a fresh WPInfoBase, posts it
 * to mWPHandler as messages 5 and 3, and then stores it as mDataHolder. A left or right press on
 * the focused row marks that row as loading and sends a single property write; on success it
 * patches mDataHolder and queues message 5 again. Running versus stopped is inferred from step
 * counts kept in static per-device maps, so a busy report whose steps have not moved for ten
 * seconds reads as stopped.
 */
package com.xiaomi.smarthome.tv.device.delegate2;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.common.handler.CompletedHandler;
import com.mi.iot.common.instance.DataFormat;
import com.mi.iot.common.instance.Property;
import com.mi.iot.common.instance.PropertyDefinition;
import com.mi.iot.service.manager.ServiceManager;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.DetailItemViewAdapter;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.helper.RoomParser;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.utils.ToastUtil;
import com.xiaomi.smarthome.tv.device.walkingpad.BaseWalkingPadDetailView;
import com.xiaomi.smarthome.tv.device.walkingpad.WPCommonDataHolder;
import com.xiaomi.smarthome.tv.device.walkingpad.WPInfoBase;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadHelper;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadPropertiesUtil;
import com.xiaomi.smarthome.tv.ui.view.NoKeyEventListView;
import com.xiaomi.smarthome.tv.ui.view.WalkingpadTextView;
import com.xiaomi.smarthome.tv.ui.view.bean.ItemDetailV2Bean;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WalkingPadV3DetailView extends BaseWalkingPadDetailView {
    private static final String TAG = "wpo";
    /**
     * Passed to every WalkingPadPropertiesUtil lookup in this class to pick the property ids and
     * definitions for this model; write requests build each property id as the device id followed
     * by the suffix returned for this type.
     */
    private static final String DEVICE_TYPE = "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1";
    /**
     * Running-status codes compared with the status property; a value that is neither leaves the
     * status row text empty.
     */
    private static final int STATUS_IDLE = 0x01;
    private static final int STATUS_BUSY = 0x02;
    /**
     * Local floating-window states, used only inside handleOpStatus to choose which way to toggle.
     */
    private static final int OP_STATUS_OPEN = 0x01;
    private static final int OP_STATUS_CLOSE = 0x02;
    /**
     * Mode property values; handleMode flips between them and writes the result with an unsigned
     * 8-bit definition.
     */
    private static final int MODE_AUTO = 0x01;
    private static final int MODE_NONE = 0x02;
    /**
     * Index of the last row in mData; curPos is kept within 0..MaxPos, which matches the five
     * rows.
     */
    private static final int MaxPos = 4;

    private DetailItemViewAdapter mAdapter;
    private WalkingpadTextView mDistance;
    private WalkingpadTextView mTime;
    private WalkingpadTextView mCalories;
    private WalkingpadTextView mSteps;
    /**
     * Placeholders shown before any data arrives. STEP, CAL and DISTANCE also serve as
     * DecimalFormat patterns in updateInfo, while time is printed with HH:mm:ss instead of
     * TIME_PATTERN.
     */
    private static final String TIME_PATTERN = "00:00";
    private static final String STEP_PATTERN = "00000";
    private static final String CAL_PATTERN = "0000";
    private static final String DISTANCE_PATTERN = "0.00";
    /**
     * Index of the focused row in mData; up and down move it, and left and right act on the row it
     * points at.
     */
    private int curPos = 0;
    /**
     * Latest parsed property snapshot. It stays null until the first successful fetch, and both
     * left/right handlers ignore presses until then; successful actions patch its fields in place.
     */
    private WPInfoBase mDataHolder = null;

    /**
     * Speed range in the device's speed-level units, changed in steps of 0.5; the same bounds are
     * sent to the speed row as slider limits.
     */
    private static final double MIN_SPEED = 0.5;
    private static final double MAX_SPEED = 6.0;

    /**
     * Row titles by row index. This field is declared before mData because mData's initializer
     * reads it, and Java runs field initializers in declaration order.
     */
    private final HashMap<Integer, Integer> titleRes = new HashMap<Integer, Integer>() {{
        put(0, R.string.walking_pad_detail_view_switch);
        put(1, R.string.walking_pad_detail_view_status);
        put(2, R.string.walking_pad_detail_view_mode);
        put(3, R.string.walking_pad_detail_view_speed);
        put(4, R.string.walking_pad_detail_view_float);
    }};

    /**
     * The five list rows in fixed order: 0 switch, 1 running status, 2 mode, 3 speed, 4 floating
     * window. Every handler addresses rows by these indexes. The initializer runs right after the
     * superclass constructor returns, so getResources() must already work at that point.
     */
    private final ArrayList<ItemDetailV2Bean> mData = new ArrayList<ItemDetailV2Bean>(5) {{
        add(new ItemDetailV2Bean(getResources().getString(titleRes.get(0)), getResources().getString(R.string.walking_pad_detail_view_content_close)));
        add(new ItemDetailV2Bean(getResources().getString(titleRes.get(1)), getResources().getString(R.string.walking_pad_detail_view_content_status_stop)));
        add(new ItemDetailV2Bean(getResources().getString(titleRes.get(2)), getResources().getString(R.string.walking_pad_detail_view_content_mode_auto)));
        add(new ItemDetailV2Bean(getResources().getString(titleRes.get(3)), getResources().getString(R.string.walking_pad_detail_view_content_mode_auto)));
        add(new ItemDetailV2Bean(getResources().getString(titleRes.get(4)), getResources().getString(R.string.walking_pad_detail_view_content_close)));
    }};

    public WalkingPadV3DetailView(AppCompatActivity activity, Device device, AbstractDevice abstractDevice) {
        super(activity, device, abstractDevice);
    }

    @Override
    protected void initView() {
        // The layout must be set first, because every findViewById below looks inside it.
        getActivity().setContentView(R.layout.view_device_walkingpad_v2);

        TextView name = (TextView) getActivity().findViewById(R.id.name);
        TextView home = (TextView) getActivity().findViewById(R.id.device_home);
        TextView room = (TextView) getActivity().findViewById(R.id.device_room);

        mDistance = (WalkingpadTextView) getActivity().findViewById(R.id.distance);
        mTime = (WalkingpadTextView) getActivity().findViewById(R.id.time);
        mCalories = (WalkingpadTextView) getActivity().findViewById(R.id.calories);
        mSteps = (WalkingpadTextView) getActivity().findViewById(R.id.steps);

        ListView list = (NoKeyEventListView) getActivity().findViewById(R.id.item_list);
        // The adapter only exists after this line, so invalidate() does nothing until initView has
        // run.
        mAdapter = new DetailItemViewAdapter(getContext());
        list.setAdapter(mAdapter);
        name.setText(getDevice().getName());
        home.setText(IotHelper.getCurrentHomeName(getContext()));
        room.setText(RoomParser.parse(getDevice().getDid()));

        name.setSelected(true);
        home.setSelected(true);
        room.setSelected(true);

        // All four tiles get identical title and content sizes and colors; only the title text and
        // placeholder differ.
        mDistance.setTitle(getResources().getString(R.string.walkingpad_title_distance));
        mTime.setTitle(getResources().getString(R.string.walkingpad_title_time));
        mCalories.setTitle(getResources().getString(R.string.walkingpad_title_cal));
        mSteps.setTitle(getResources().getString(R.string.walkingpad_title_step));
        mSteps.setDefaultContent(STEP_PATTERN);
        mTime.setDefaultContent(TIME_PATTERN);
        mCalories.setDefaultContent(CAL_PATTERN);
        mDistance.setDefaultContent(DISTANCE_PATTERN);
        mDistance.setTitleSize((int) getResources().getDimension(R.dimen.walking_pad_detail_text_size_title), getResources().getColor(R.color.white_60_transparent), getResources().getColor(R.color.white_20_transparent));
        mDistance.setContentSize((int) getResources().getDimension(R.dimen.walking_pad_frame_text_size_content), getResources().getColor(R.color.white), getResources().getColor(R.color.white_20_transparent));
        mTime.setTitleSize((int) getResources().getDimension(R.dimen.walking_pad_detail_text_size_title), getResources().getColor(R.color.white_60_transparent), getResources().getColor(R.color.white_20_transparent));
        mTime.setContentSize((int) getResources().getDimension(R.dimen.walking_pad_frame_text_size_content), getResources().getColor(R.color.white), getResources().getColor(R.color.white_20_transparent));
        mCalories.setTitleSize((int) getResources().getDimension(R.dimen.walking_pad_detail_text_size_title), getResources().getColor(R.color.white_60_transparent), getResources().getColor(R.color.white_20_transparent));
        mCalories.setContentSize((int) getResources().getDimension(R.dimen.walking_pad_frame_text_size_content), getResources().getColor(R.color.white), getResources().getColor(R.color.white_20_transparent));
        mSteps.setTitleSize((int) getResources().getDimension(R.dimen.walking_pad_detail_text_size_title), getResources().getColor(R.color.white_60_transparent), getResources().getColor(R.color.white_20_transparent));
        mSteps.setContentSize((int) getResources().getDimension(R.dimen.walking_pad_frame_text_size_content), getResources().getColor(R.color.white), getResources().getColor(R.color.white_20_transparent));

        // Tiles start with placeholders and in the disabled state; updateInfo enables them only
        // while the pad counts as running.
        mSteps.setContent(STEP_PATTERN);
        mTime.setContent(TIME_PATTERN);
        mCalories.setContent(CAL_PATTERN);
        mDistance.setContent(DISTANCE_PATTERN);

        mSteps.disable();
        mTime.disable();
        mCalories.disable();
        mDistance.disable();
    }

    @Override
    protected void initHandlerAndMessage() {
        // The handler must exist before any fetch, because the property completion handler,
        // runInUIThread and every action refresh post to it. The first message queued is 4 with
        // arg1 set to 1; the fetch-failure path re-sends 4 one second later.
        mWPHandler = new WPHandler(this);
        mWPHandler.sendMessage(mWPHandler.obtainMessage(4, 1, 0));
    }

    /**
     * Ten seconds in milliseconds. A busy report whose step count has not changed for at least
     * this long is shown as stopped.
     */
    public static final int MAX_RUNNING_TIMEOUT = 10000;
    /**
     * These maps are static and keyed by device did, so the last seen step count and the time it
     * last changed outlive any single view. Only getResultStatus writes to them.
     */
    public static Map<String, Integer> sLastStepCountMap = new ConcurrentHashMap<>();
    public static Map<String, Long> sLastStepTimestampMap = new ConcurrentHashMap<>();

    /**
     * Returns the reported status, except that STATUS_BUSY is demoted to STATUS_IDLE when the step
     * equals the stored one and the stored change time is at least MAX_RUNNING_TIMEOUT old.
     * Example: stored step 120 at 1000 ms, now 12000 ms, step still 120 gives 11000 >= 10000, so
     * idle. It only reads the maps.
     */
    private int getAdjustmenStatus(final int status, final int step) {
        int adjustmentStatus = status;
        if (status == STATUS_BUSY) {
            Integer lastStep = sLastStepCountMap.get(getDevice().did);
            Long lastTimeStamp = sLastStepTimestampMap.get(getDevice().did);
            // With no stored step the comparison is made against -1, so any non-negative step
            // differs and busy stays busy.
            if (null == lastStep) {
                lastStep = -1;
                lastTimeStamp = Long.valueOf(-1);
            }
            // A stored step without a timestamp uses -1, which makes the elapsed time exceed the
            // timeout, so a matching step reads as idle at once.
            if (null == lastTimeStamp) {
                lastTimeStamp = Long.valueOf(-1);
            }

            if (lastStep == step) {
                if (System.currentTimeMillis() - lastTimeStamp >= MAX_RUNNING_TIMEOUT) {
                    adjustmentStatus = STATUS_IDLE;
                }
            }
        }
        return adjustmentStatus;
    }

    /**
     * Uses the same busy/idle test as getAdjustmenStatus but returns the row text, and it also
     * records the step. The maps change only when the step differs from the stored one, so the
     * timestamp marks the last change, not the last poll. A status that is neither busy nor idle
     * gives an empty string.
     */
    private String getResultStatus(final int status, final int step) {
        String result = "";
        Integer lastStep = sLastStepCountMap.get(getDevice().did);
        Long lastTimeStamp = sLastStepTimestampMap.get(getDevice().did);
        if (null == lastStep) {
            lastStep = -1;
            lastTimeStamp = Long.valueOf(-1);
        }
        if (null == lastTimeStamp) {
            lastTimeStamp = Long.valueOf(-1);
        }

        if (status == STATUS_BUSY) {
            if (lastStep == step) {
                if (System.currentTimeMillis() - lastTimeStamp >= MAX_RUNNING_TIMEOUT) {
                    result = getResources().getString(R.string.walking_pad_detail_view_content_status_stop);
                } else {
                    result = getResources().getString(R.string.walking_pad_detail_view_content_status_running);
                }
            } else {
                result = getResources().getString(R.string.walking_pad_detail_view_content_status_running);
            }

        } else if (status == STATUS_IDLE) {
            result = getResources().getString(R.string.walking_pad_detail_view_content_status_stop);
        }

        // The write comes after the comparison so that this call's own text is based on the
        // previous entry. After a step change, a later check in the same refresh sees an elapsed
        // time near zero.
        if (lastStep != step) {
            sLastStepCountMap.put(getDevice().did, step);
            sLastStepTimestampMap.put(getDevice().did, System.currentTimeMillis());
        }


        return result;
    }

    /**
     * Shared by the switch row and the floating-window row: true shows the open text, false the
     * close text.
     */
    private String getResultSwitchOrFloat(boolean status) {
        return status ? getResources().getString(R.string.walking_pad_detail_view_content_open) : getResources().getString(R.string.walking_pad_detail_view_content_close);
    }

    /**
     * Any value other than MODE_AUTO or MODE_NONE shows an empty string.
     */
    private String getResultMode(int mode) {
        String result = "";
        if (mode == MODE_AUTO) {
            result = getResources().getString(R.string.walking_pad_detail_view_content_mode_auto);
        } else if (mode == MODE_NONE) {
            result = getResources().getString(R.string.walking_pad_detail_view_content_mode_handSet);
        }
        return result;
    }

    /**
     * Moves the focus flag to curPos and refreshes the list within one posted task.
     */
    private void changeFocus() {
        invalidate(new Runnable() {
            @Override
            public void run() {
                changeFocusInData();
            }
        });
    }

    /**
     * Sets the left or right press flag on row pos and then refreshes. pos is fixed when the call
     * is made, so a later focus move does not redirect the flag.
     */
    private void scheduleOnDPadPress(final int pos, final boolean isLeft) {
        invalidate(new Runnable() {
            @Override
            public void run() {
                if (isLeft) {
                    mData.get(pos).setOnDPadLeftPress(1);
                } else {
                    mData.get(pos).setOnDPadRightPress(1);
                }
            }
        });
    }

    /**
     * Clears the loading flag on each given row in a posted task; calling it with no arguments
     * clears nothing. The task is skipped once the view is no longer valid.
     */
    private void dismissLoading(final int... pos) {
        invalidate(new Runnable() {
            @Override
            public void run() {
                if (!isValid()) {
                    return;
                }
                if (null != pos && pos.length > 0) {
                    for (int i = 0; i < pos.length; i++) {
                        mData.get(pos[i]).setProcess(false);
                    }
                }
            }
        });
    }

    /**
     * Clears every row's loading flag before setting the one at pos, so at most one row shows
     * loading. Both left/right handlers refuse to act on a row while its flag is set.
     */
    public void showLoading(final int pos) {
        invalidate(new Runnable() {
            @Override
            public void run() {
                if (!isValid()) {
                    return;
                }
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setProcess(false);
                }
                mData.get(pos).setProcess(true);
            }
        });
    }

    /**
     * Queues the task on mWPHandler. Validity is checked when the task is posted, and the task is
     * dropped without running if the view is invalid or the handler has not been created.
     */
    private void runInUIThread(Runnable task) {
        if (!isValid()) {
            return;
        }
        if (null == mWPHandler || null == task) {
            return;
        }
        mWPHandler.post(task);
    }

    /**
     * Runs r and then the adapter refresh in the same posted task, so the list is redrawn only
     * after the change is applied; a null r gives a plain refresh.
     */
    private void invalidate(final Runnable r) {
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != r) {
                    r.run();
                }
                invalidate();
            }
        });
    }

    /**
     * Toggles the floating-window preference kept by WalkingPadHelper; no device property is
     * written and there is no callback. The loading, content and dismiss tasks are posted to
     * mWPHandler in that order and run in that order. The statistic records the new state, so
     * turning the window off records false.
     */
    private void handleOpStatus() {
        if (mAbstractDevice == null) {
            return;
        }
        showLoading(curPos);
        // The current state is read by did, while the setters below are given the abstract
        // device's id.
        final int status = WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid()) ? OP_STATUS_OPEN : OP_STATUS_CLOSE;
        switch (status) {
            case OP_STATUS_OPEN:
                WalkingPadHelper.setFloatWindowDisableShow(mAbstractDevice.getDeviceId());
                invalidate(new Runnable() {
                    @Override
                    public void run() {
                        // The content is re-read when the task runs, after the setter call above,
                        // so it shows the new state.
                        ItemDetailV2Bean bean = mData.get(4);
                        bean.setContent(getResultSwitchOrFloat(WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid())));
                    }
                });
                StatHelper.recordWalkingpadOPStatus(getDevice().getDid(), getDevice().getModel(), false);
                break;
            case OP_STATUS_CLOSE:
                WalkingPadHelper.setFloatWindowEnableShow(mAbstractDevice.getDeviceId());
                invalidate(new Runnable() {
                    @Override
                    public void run() {
                        ItemDetailV2Bean bean = mData.get(4);
                        bean.setContent(getResultSwitchOrFloat(WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid())));
                    }
                });
                StatHelper.recordWalkingpadOPStatus(getDevice().getDid(), getDevice().getModel(), true);
                break;
        }
        dismissLoading(curPos);
    }

    private void handleStatus() {
    }

    /**
     * Writes the opposite mode to the device: MODE_AUTO becomes MODE_NONE, and any other value
     * becomes MODE_AUTO. pos is captured because curPos may move while the request is in flight.
     * It reads mDataHolder without a null check, which both D-pad handlers perform before calling.
     */
    private void handleMode() {
        if (mAbstractDevice == null) {
            return;
        }
        final int pos = curPos;
        showLoading(pos);
        final int nowMode = mDataHolder.commonDataHolder.mMode;
        final int wantMode = nowMode == MODE_AUTO ? MODE_NONE : MODE_AUTO;
        LogUtil.d(TAG, " nowMode = " + nowMode);
        LogUtil.d(TAG, " wantMode = " + wantMode);
        List<Property> props = new ArrayList<>();
        PropertyDefinition propertyDefinition = new PropertyDefinition(DataFormat.UINT8);
        // The property id is the device id with this model's mode suffix appended.
        Property property = new Property(mAbstractDevice.getDeviceId() + WalkingPadPropertiesUtil.getPropMode(DEVICE_TYPE), propertyDefinition);
        property.setValue(wantMode);
        props.add(property);
        // On success the snapshot is patched on the handler's queue and a single message 5
        // carrying it is queued, with pending ones removed first. On failure only the loading flag
        // is cleared and a failure result is shown.
        ServiceManager.getInstance().getControllerManager().setProperties(mAbstractDevice.getDevice(), props, new CompletedHandler() {
            @Override
            public void onSucceed() {
                if (!isValid()) {
                    return;
                }
                LogUtil.d(TAG, " setSpeed success wantSpeed = " + wantMode);
                runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataHolder.commonDataHolder.mMode = wantMode;
                        if (null != mWPHandler) {
                            mWPHandler.removeMessages(5);
                            mWPHandler.sendMessage(mWPHandler.obtainMessage(5, mDataHolder));
                        }
                        dismissLoading(pos);
                    }
                });
            }

            @Override
            public void onFailed(IotError error) {
                if (!isValid()) {
                    return;
                }
                dismissLoading(pos);
                showActionResult(false);
            }
        });
    }

    /**
     * Requests one 0.5 step up or down. A press at a bound only shows a toast and sends nothing.
     * The target is clamped: from 5.8 an increase gives min(6.3, 6.0) = 6.0, and from 0.7 a
     * decrease gives max(0.2, 0.5) = 0.5.
     */
    private void handleSpeed(final boolean isAdd) {
        if (mAbstractDevice == null) {
            return;
        }
        if (isAdd) {
            if (mDataHolder.commonDataHolder.mSpeedLevel >= MAX_SPEED) {
                ToastUtil.show(getResources().getString(R.string.walkingpad_v2_max_speed_tip));
                return;
            }
        } else {
            if (mDataHolder.commonDataHolder.mSpeedLevel <= MIN_SPEED) {
                ToastUtil.show(getResources().getString(R.string.walkingpad_v2_min_speed_tip));
                return;
            }
        }
        // The press flag is set before the request: the left flag for slower, the right flag for
        // faster.
        scheduleOnDPadPress(curPos, !isAdd);
        final int pos = curPos;
        showLoading(pos);
        double speed = isAdd ? Math.min(mDataHolder.commonDataHolder.mSpeedLevel + 0.5, MAX_SPEED) : Math.max(mDataHolder.commonDataHolder.mSpeedLevel - 0.5, MIN_SPEED);
        LogUtil.d(TAG, " wantSpeed = " + speed);
        final double wantSpeed = speed;
        List<Property> props = new ArrayList<>();
        // Unlike in handleMode, the definition here comes from WalkingPadPropertiesUtil for this
        // model rather than a fixed data format.
        PropertyDefinition propertyDefinition = new PropertyDefinition(WalkingPadPropertiesUtil.getPropDefSpeedLevel(DEVICE_TYPE));
        Property property = new Property(mAbstractDevice.getDeviceId() + WalkingPadPropertiesUtil.getPropSpeedLevel(DEVICE_TYPE), propertyDefinition);
        property.setValue(speed);
        props.add(property);
        ServiceManager.getInstance().getControllerManager().setProperties(mAbstractDevice.getDevice(), props, new CompletedHandler() {
            @Override
            public void onSucceed() {
                if (!isValid()) {
                    return;
                }
                LogUtil.d(TAG, " setSpeed success wantSpeed = " + wantSpeed);
                runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot takes the requested value instead of waiting for the next
                        // fetch to report it.
                        mDataHolder.commonDataHolder.mSpeedLevel = wantSpeed;
                        if (null != mWPHandler) {
                            mWPHandler.removeMessages(5);
                            mWPHandler.sendMessage(mWPHandler.obtainMessage(5, mDataHolder));
                        }
                        dismissLoading(pos);
                    }
                });
            }

            @Override
            public void onFailed(IotError error) {
                if (!isValid()) {
                    return;
                }
                dismissLoading(pos);
                showActionResult(false);
            }
        });
    }

    /**
     * Writes the negation of the last known power state; success and failure follow the same
     * pattern as handleMode. This is the only row the left/right handlers let through while the
     * device is off.
     */
    private void handleSwitchStatus() {
        if (mAbstractDevice == null) {
            return;
        }
        final int pos = curPos;
        showLoading(pos);
        final boolean wantSwitch = !mDataHolder.commonDataHolder.mSwitchStatus;
        LogUtil.v(TAG, "wantSwitch =" + wantSwitch);
        List<Property> props = new ArrayList<>();
        PropertyDefinition propertyDefinition = new PropertyDefinition(WalkingPadPropertiesUtil.getPropDefSwitchStatus(DEVICE_TYPE));
        Property property = new Property(mAbstractDevice.getDeviceId() + WalkingPadPropertiesUtil.getPropSwitchStatus(DEVICE_TYPE), propertyDefinition);
        property.setValue(wantSwitch);
        props.add(property);
        ServiceManager.getInstance().getControllerManager().setProperties(mAbstractDevice.getDevice(), props, new CompletedHandler() {
            @Override
            public void onSucceed() {
                if (!isValid()) {
                    return;
                }
                LogUtil.d(TAG, " setSpeed success wantSpeed = " + wantSwitch);
                runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataHolder.commonDataHolder.mSwitchStatus = wantSwitch;
                        if (null != mWPHandler) {
                            mWPHandler.removeMessages(5);
                            mWPHandler.sendMessage(mWPHandler.obtainMessage(5, mDataHolder));
                        }
                        dismissLoading(pos);
                    }
                });
            }

            @Override
            public void onFailed(IotError error) {
                if (!isValid()) {
                    return;
                }

                dismissLoading(pos);

                showActionResult(false);
            }
        });
    }

    /**
     * The key is always consumed; at the top row nothing changes.
     */
    @Override
    public boolean onDPadUpPress() {
        if (curPos <= 0) {
            return true;
        }

        curPos--;
        changeFocus();
        return true;
    }

    /**
     * Stops at MaxPos, the last of the five rows.
     */
    @Override
    public boolean onDPadDownPress() {
        if (curPos >= MaxPos) {
            return true;
        }
        curPos++;
        changeFocus();
        return true;
    }

    /**
     * The guards run in order: a row marked unsupported by updateListViewInData, no snapshot yet,
     * device off on any row but the switch (shows a toast), then a row already loading. Rows 0, 2
     * and 4 toggle whichever way is pressed; only the speed row treats left as a decrease.
     */
    @Override
    public boolean onDPadLeftPress() {
        if (!mData.get(curPos).isSupport()) {
            return true;
        }

        if (null == mDataHolder) {
            LogUtil.e(TAG, "why no data here?");
            return true;
        }

        if (curPos != 0 && !mDataHolder.commonDataHolder.mSwitchStatus) {
            ToastUtil.show(R.string.open_device_first);
            return true;
        }
        LogUtil.d(TAG, "onDPadLeftPress curPos = " + curPos);
        if (mData.get(curPos).isProcess()) {
            return true;
        }
        // Row 1 shows the running status and has no action behind it.
        switch (curPos) {
            case 0:
                scheduleOnDPadPress(curPos, false);
                handleSwitchStatus();
                break;
            case 1:
                handleStatus();
                break;
            case 2:
                scheduleOnDPadPress(curPos, false);
                handleMode();
                break;
            case 3:
                handleSpeed(false);
                break;
            case 4:
                handleOpStatus();
                break;
        }
        return true;
    }

    /**
     * Uses the same guards and dispatch as the left handler, except that the speed row steps up
     * and row 4 also sets a press flag.
     */
    @Override
    public boolean onDPadRightPress() {
        if (!mData.get(curPos).isSupport()) {
            return true;
        }

        if (null == mDataHolder) {
            LogUtil.e(TAG, "why no data here?");
            return true;
        }

        if (curPos != 0 && !mDataHolder.commonDataHolder.mSwitchStatus) {
            ToastUtil.show(R.string.open_device_first);
            return true;
        }
        if (mData.get(curPos).isProcess()) {
            return true;
        }
        LogUtil.d(TAG, "onDPadRightPress curPos = " + curPos);
        switch (curPos) {
            case 0:
                scheduleOnDPadPress(curPos, false);
                handleSwitchStatus();
                break;
            case 1:
                handleStatus();
                break;
            case 2:
                scheduleOnDPadPress(curPos, false);
                handleMode();
                break;
            case 3:
                handleSpeed(true);
                break;
            case 4:
                scheduleOnDPadPress(curPos, false);
                handleOpStatus();
                break;
        }
        return true;
    }

    /**
     * Returning false leaves the key release to other handlers.
     */
    @Override
    public boolean onDPadLeftUnpressed() {
        return false;
    }

    @Override
    public boolean onDPadRightUnpressed() {
        return false;
    }


    /**
     * Receives property fetch results while holding only a weak reference, so a pending request
     * does not keep a closed view reachable. The retry counter is static, so every instance and
     * every view shares it, and only a success resets it. After three failures in a row, no
     * further retry is scheduled.
     */
    static class WalkingPadGetPropertiesCompletedHandler implements CommonHandler<List<Property>> {
        private WeakReference<WalkingPadV3DetailView> walkingPad2v2WeakReference;
        private static int mCurrentRetryCount = 0;
        private static final int MAX_RETRY_COUNT = 3;

        public WalkingPadGetPropertiesCompletedHandler(WalkingPadV3DetailView view) {
            this.walkingPad2v2WeakReference = new WeakReference<>(view);
        }

        /**
         * While fewer than MAX_RETRY_COUNT failures have been counted, it queues message 4 one
         * second later, removing pending 4s first so retries do not pile up. Failures seen after
         * the activity is finishing or the view is invalid are neither counted nor retried.
         */
        @Override
        public void onFailed(IotError error) {
            if (walkingPad2v2WeakReference.get() == null || walkingPad2v2WeakReference.get().getActivity() == null || walkingPad2v2WeakReference.get().getActivity().isFinishing()) {
                return;
            }

            if (!walkingPad2v2WeakReference.get().isValid()) {
                return;
            }

            LogUtil.e(TAG, "error: " + error.getMessage());
            if (mCurrentRetryCount < MAX_RETRY_COUNT) {
                if (walkingPad2v2WeakReference.get().mWPHandler != null) {
                    walkingPad2v2WeakReference.get().mWPHandler.removeMessages(4);
                    walkingPad2v2WeakReference.get().mWPHandler.sendMessageDelayed(walkingPad2v2WeakReference.get().mWPHandler.obtainMessage(4), 1000);
                }
                mCurrentRetryCount++;
            }
        }

        @Override
        public void onSucceed(List<Property> props) {
            mCurrentRetryCount = 0;
            if (walkingPad2v2WeakReference == null || walkingPad2v2WeakReference.get() == null) {
                return;
            }

            if (!walkingPad2v2WeakReference.get().isValid()) {
                return;
            }

            if (props == null || props.size() == 0) {
                return;
            }

            // A fresh snapshot is built per fetch, so nothing carries over from the previous one.
            WPInfoBase info = new WPInfoBase();
            for (Property prop : props) {
                Object value = prop.getValue();
                String key = prop.getPid();
                LogUtil.d(TAG, "prop =  " + key + "   value=" + value);
                if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropMode(DEVICE_TYPE))) {
                    info.commonDataHolder.mMode = (Integer) value;
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropTime(DEVICE_TYPE))) {
                    info.commonDataHolder.mTime = Double.valueOf(String.valueOf(value));
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropDistance(DEVICE_TYPE))) {
                    info.commonDataHolder.mDistance = Double.valueOf(String.valueOf(value));
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropCal(DEVICE_TYPE))) {
                    info.commonDataHolder.mEnergy = Double.valueOf(String.valueOf(value));
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropStatus(DEVICE_TYPE))) {
                    info.commonDataHolder.mStatus = (Integer) value;
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropStep(DEVICE_TYPE))) {
                    info.commonDataHolder.mStep = (Integer) value;
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropSwitchStatus(DEVICE_TYPE))) {
                    info.commonDataHolder.mSwitchStatus = (Boolean) value;
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropSpeedLevel(DEVICE_TYPE))) {
                    info.commonDataHolder.mSpeedLevel = (Double) value;
                }
            }

            if (walkingPad2v2WeakReference.get().getActivity() == null || walkingPad2v2WeakReference.get().getActivity().isFinishing()) {
                return;
            }
            // Messages 5 and 3 and the mDataHolder assignment are queued on the same handler in
            // that order; until the assignment runs, mDataHolder still holds the previous
            // snapshot. With a null handler the parsed snapshot is discarded.
            if (walkingPad2v2WeakReference.get().mWPHandler != null) {
                LogUtil.d("wp", "send MSG_UPDATE_INFO");
                walkingPad2v2WeakReference.get().mWPHandler.sendMessage(walkingPad2v2WeakReference.get().mWPHandler.obtainMessage(5, info));
                walkingPad2v2WeakReference.get().mWPHandler.sendMessage(walkingPad2v2WeakReference.get().mWPHandler.obtainMessage(3, info));
                walkingPad2v2WeakReference.get().runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        walkingPad2v2WeakReference.get().mDataHolder = info;
                    }
                });
            }
        }
    }


    /**
     * Requests this model's property list; both results and failures go to the nested handler. No
     * request is made without an abstract device.
     */
    @Override
    protected void getInfo() {
        if (mAbstractDevice == null) {
            return;
        }
        ServiceManager.getInstance().getControllerManager().getProperties(mAbstractDevice.getDevice(), WalkingPadPropertiesUtil.getProperties(mAbstractDevice.getDeviceId(), DEVICE_TYPE), new WalkingPadGetPropertiesCompletedHandler(this));
    }

    /**
     * Exactly one row ends up focused: the one at curPos.
     */
    @Override
    protected void changeFocusInData() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setFocus(false);
        }
        mData.get(curPos).setFocus(true);
    }

    /**
     * Hands the same mData list to the adapter and redraws; this does nothing before initView has
     * created the adapter.
     */
    @Override
    protected void invalidate() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setDataSource(mData);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Refreshes the stat tiles from a snapshot. The tiles are enabled and the status row text is
     * refreshed only when getAdjustmenStatus gives busy; the formatting below runs in either case.
     */
    @Override
    protected void updateInfo(WPInfoBase data) {
        if (mAbstractDevice == null) {
            return;
        }

        if (data == null) {
            LogUtil.d(TAG, "v3 updateInfo, data is null");
            return;
        }

        LogUtil.d(TAG, "updateInfo v3");

        WPCommonDataHolder holder = data.commonDataHolder;
        WalkingPadHelper.putLastStp(holder.mStep, mAbstractDevice);
        // getAdjustmenStatus runs before getResultStatus updates the step maps, so a step change
        // is judged against the previous entry.
        if (getAdjustmenStatus(data.commonDataHolder.mStatus, data.commonDataHolder.mStep) == STATUS_BUSY) {
            mSteps.enable();
            mDistance.enable();
            mTime.enable();
            mCalories.enable();
            mData.get(1).setContent(getResultStatus(data.commonDataHolder.mStatus, data.commonDataHolder.mStep));
        } else {
            mSteps.disable();
            mDistance.disable();
            mTime.disable();
            mCalories.disable();
        }

        // Distance is divided by 1000 and shown with two decimals, for example 1234 becomes 1.234
        // and shows "1.23".
        double distance = holder.mDistance;
        DecimalFormat decimalFormatD = new DecimalFormat(DISTANCE_PATTERN);
        mDistance.setContent(decimalFormatD.format(distance / 1000d));

        // Energy is divided by 1000 and zero-padded to four digits, for example 56000 shows
        // "0056". DecimalFormat rounds half-even, so 56.5 also shows "0056".
        double cal = holder.mEnergy / 1000d;
        DecimalFormat decimalFormatC = new DecimalFormat(CAL_PATTERN);
        mCalories.setContent(decimalFormatC.format(cal));

        // Seconds are rounded, added to midnight and printed as HH:mm:ss, so 3725 shows
        // "01:02:05". LocalTime wraps at 24 hours, so 90000 shows "01:00:00".
        int time = (int) Math.round(holder.mTime);
        LocalTime localTime = new LocalTime(0, 0).plusSeconds(time);
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
        mTime.setContent(dateTimeFormatter.print(localTime));

        int step = holder.mStep;
        // The step count gets at least five digits with leading zeros, so 42 shows "00042"; larger
        // counts keep all their digits.
        DecimalFormat decimalFormatS = new DecimalFormat(STEP_PATTERN);
        mSteps.setContent(decimalFormatS.format(step));
    }

    /**
     * Rewrites all five rows from a snapshot. The getResultStatus call for row 1 also updates the
     * step maps, so the getAdjustmenStatus call further down sees this step as the latest entry.
     */
    @Override
    protected void updateListViewInData(WPInfoBase data) {
        LogUtil.d(TAG, "updateListViewInData v3");
        if (data == null) {
            LogUtil.d(TAG, "v3 updateListViewInData, data is null");
            return;
        }
        boolean switchStatus = data.commonDataHolder.mSwitchStatus;
        int status = data.commonDataHolder.mStatus;
        int mode = data.commonDataHolder.mMode;
        double speedLevel = data.commonDataHolder.mSpeedLevel;

        mData.get(0).setContent(getResultSwitchOrFloat(switchStatus));
        mData.get(0).setHasArrows(true);
        mData.get(0).setSupportToggle(true);

        mData.get(1).setContent(getResultStatus(status, data.commonDataHolder.mStep));
        mData.get(1).setHasArrows(false);
        mData.get(1).setSupportToggle(false);

        mData.get(2).setContent(getResultMode(mode));
        mData.get(2).setHasArrows(true);
        mData.get(2).setSupportToggle(true);

        // The speed text is the formatted resource string with speedLevel as its argument.
        mData.get(3).setContent(getResources().getString(R.string.walking_pad_detail_view_content_speed, speedLevel));
        mData.get(3).setHasArrows(true);
        // Slider data for the speed row: current value, minimum, maximum and step, for example
        // {2.5, 0.5, 6.0, 0.5}.
        float[] extra = new float[4];
        extra[0] = (float) speedLevel;
        extra[1] = (float) MIN_SPEED;
        extra[2] = (float) MAX_SPEED;
        extra[3] = (float) 0.5;

        mData.get(3).setExtraFloat(extra);
        mData.get(3).setSupportToggle(true);
        mData.get(3).setFocus(false);

        // The floating-window row reflects the locally stored preference, not a device property.
        mData.get(4).setContent(getResultSwitchOrFloat(WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid())));
        mData.get(4).setHasArrows(true);
        mData.get(4).setSupportToggle(true);
        // With the device off, only the switch row accepts left/right. With it on, every row does,
        // except that mode and speed are blocked while the pad counts as idle, and speed is also
        // blocked in auto mode.
        if (!switchStatus) {
            mData.get(0).setSupport(true);
            for (int i = 1; i < mData.size(); i++) {
                mData.get(i).setSupport(false);
            }
        } else {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSupport(true);
            }
            if (getAdjustmenStatus(status, data.commonDataHolder.mStep) == STATUS_IDLE) {
                mData.get(2).setSupport(false);
                mData.get(3).setSupport(false);
            } else {
                mData.get(2).setSupport(true);
                mData.get(3).setSupport(mode != MODE_AUTO);
            }
        }
    }
}

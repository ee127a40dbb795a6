/*
 * Drives the list-style treadmill and bike pages. initHandlerAndMessage posts message 4, and its
 * getInfo asks the controller for the properties of the page's URN. ReadHandler sorts each
 * returned value into a WPCommonDataHolder, then posts 5 to refresh the four counters and 3 to
 * rebuild the row list. D-pad up and down move mPos over the rows. Left or right acts on the
 * focused row by toggling the step window, flipping the power or stepping the speed, and each
 * action is followed by a fresh read. Subclasses only supply rows(), and the order it returns is
 * the on-screen order.
 */
package com.xiaomi.smarthome.tv.device.delegate2;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.common.handler.CompletedHandler;
import com.mi.iot.common.instance.Property;
import com.mi.iot.common.instance.PropertyDefinition;
import com.mi.iot.service.manager.ServiceManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.DetailItemViewAdapter;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.tv.core.helper.RoomParser;
import com.xiaomi.smarthome.tv.core.utils.ToastUtil;
import com.xiaomi.smarthome.tv.device.walkingpad.BaseWalkingPadDetailView;
import com.xiaomi.smarthome.tv.device.walkingpad.WPCommonDataHolder;
import com.xiaomi.smarthome.tv.device.walkingpad.WPInfoBase;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadHelper;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadPropertiesUtil;
import com.xiaomi.smarthome.tv.ui.view.WalkingpadTextView;
import com.xiaomi.smarthome.tv.ui.view.bean.ItemDetailV2Bean;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * The treadmill and bike pages (ksmb-m1, ksmb-m1v1/m2, runmi-jscrm1): counters and a list of
 * rows read through the spec URN's property table. Treadmills switch on and off and step the
 * speed by 0.5 within 0.5..6.0; the bike shows its resistance and pedal rate. The step window
 * row is the same local choice as on the walking pads.
 */
abstract class WalkingPadListDetailView extends BaseWalkingPadDetailView {
    /**
     * These are row ids, not positions: rows() lists them in screen order, and title and content
     * switch on them, with any id not named falling to the step-window case.
     */
    static final int ROW_SWITCH = 0, ROW_STATUS = 1, ROW_SPEED = 2, ROW_HEART = 3, ROW_RESISTANCE = 4,
            ROW_RPM = 5, ROW_FLOAT = 6;
    /**
     * Speed bounds: press keeps a stepped speed inside them, and the speed row passes them to its
     * slider.
     */
    private static final double MIN_SPEED = 0.5;
    private static final double MAX_SPEED = 6.0;

    private DetailItemViewAdapter mAdapter;
    private WalkingpadTextView mDistance, mTime, mCalories, mSteps;
    /**
     * Stays null until the first read arrives, so down, left and right presses before then change
     * nothing.
     */
    private List<Integer> mRows;
    /**
     * Holds one bean per entry of mRows at the same index; the beans are created once and then
     * updated in place.
     */
    private final List<ItemDetailV2Bean> mData = new ArrayList<>();
    /**
     * Index into mRows and mData of the focused row; it starts at 0.
     */
    private int mPos;
    /** Failed reads in a row; three are retried a second apart, then reading stops until a key. */
    int mFailures;
    /**
     * Holds the last shown read, which press uses for the current switch state and speed; it is
     * null before the first read.
     */
    WPCommonDataHolder mHolder;

    WalkingPadListDetailView(AppCompatActivity activity, Device device, AbstractDevice abstractDevice) {
        super(activity, device, abstractDevice);
    }

    /** The spec URN whose property table this page reads. */
    String urn() {
        // By default the device type string serves as the URN.
        return getType();
    }

    /** The rows this page shows, in order. */
    abstract List<Integer> rows();

    @Override
    protected void initView() {
        getActivity().setContentView(R.layout.view_device_walkingpad_v2);
        ((TextView) getActivity().findViewById(R.id.name)).setText(getDevice().getName());
        ((TextView) getActivity().findViewById(R.id.device_home)).setText(HomeClientManager.getInstance().getCurrentHomeName());
        ((TextView) getActivity().findViewById(R.id.device_room)).setText(RoomParser.parse(getDevice().getDid()));
        // Each counter starts disabled and shows its zero pattern until a read with status 2
        // enables it.
        mDistance = counter(R.id.distance, R.string.walkingpad_title_distance, "0.00");
        mTime = counter(R.id.time, R.string.walkingpad_title_time, "00:00:00");
        mCalories = counter(R.id.calories, R.string.walkingpad_title_cal, "0000");
        // On the bike, the fourth counter shows the pedal rate under the rpm title instead of the
        // step count.
        mSteps = counter(R.id.steps, WalkingPadPropertiesUtil.isBike(urn()) ? R.string.walking_pad_detail_view_rpm
                : R.string.walkingpad_title_step, "00000");
        mAdapter = new DetailItemViewAdapter(getContext());
        ((ListView) getActivity().findViewById(R.id.item_list)).setAdapter(mAdapter);
    }

    /**
     * Looks up a counter, sets its title, and uses the zero pattern as both its default text and
     * its current text.
     */
    private WalkingpadTextView counter(int id, int title, String pattern) {
        WalkingpadTextView view = getActivity().findViewById(id);
        view.setTitle(getResources().getString(title));
        view.setDefaultContent(pattern);
        view.setContent(pattern);
        view.disable();
        return view;
    }

    @Override
    protected void initHandlerAndMessage() {
        // This first message 4 reads at once; later reads are scheduled after each message 5.
        mWPHandler = new WPHandler(this);
        mWPHandler.sendEmptyMessage(4);
    }

    @Override
    protected void getInfo() {
        // Builds the property list for this device and URN. The answer arrives in a ReadHandler
        // that holds the page only weakly.
        List<Property> props = WalkingPadPropertiesUtil.getProperties(mAbstractDevice.getDeviceId(), urn());
        ServiceManager.getInstance().getControllerManager().getProperties(mAbstractDevice.getDevice(), props,
                new ReadHandler(this));
    }

    /**
     * Turns a controller reply into messages for the page's handler, or retries after a failure.
     */
    static class ReadHandler implements CommonHandler<List<Property>> {
        private final WeakReference<WalkingPadListDetailView> mView;

        ReadHandler(WalkingPadListDetailView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void onSucceed(List<Property> props) {
            WalkingPadListDetailView view = mView.get();
            // A result that arrives after the page is gone or invalid is dropped, and no further
            // read is scheduled from it.
            if (view == null || !view.isValid() || view.mWPHandler == null) {
                return;
            }
            // Any success clears the failure streak, so three more retries are allowed after it.
            view.mFailures = 0;
            WPInfoBase info = new WPInfoBase();
            String urn = view.urn();
            for (Property prop : props) {
                String key = prop.getPid();
                Object value = prop.getValue();
                // Null values are skipped, and the holder keeps its default for that field.
                if (value == null) {
                    continue;
                }
                WPCommonDataHolder h = info.commonDataHolder;
                // Keys are matched in this order and the first match wins. On a bike, the
                // resistance and rate checks replace the step, switch, speed and heart checks, so
                // those fields stay at their defaults.
                if (matches(key, WalkingPadPropertiesUtil.getPropDistance(urn))) {
                    // Values are read through Number, so int, long or double results all convert.
                    h.mDistance = ((Number) value).doubleValue();
                } else if (matches(key, WalkingPadPropertiesUtil.getPropTime(urn))) {
                    h.mTime = ((Number) value).doubleValue();
                } else if (matches(key, WalkingPadPropertiesUtil.getPropCal(urn))) {
                    h.mEnergy = ((Number) value).doubleValue();
                } else if (matches(key, WalkingPadPropertiesUtil.getPropStatus(urn))) {
                    h.mStatus = ((Number) value).intValue();
                } else if (matches(key, WalkingPadPropertiesUtil.getPropMode(urn))) {
                    h.mMode = ((Number) value).intValue();
                } else if (WalkingPadPropertiesUtil.isBike(urn)) {
                    if (matches(key, WalkingPadPropertiesUtil.getPropResistanceLevel())) {
                        h.mResistance = ((Number) value).intValue();
                    } else if (matches(key, WalkingPadPropertiesUtil.getPropRPM())) {
                        h.mRpm = ((Number) value).intValue();
                    }
                } else if (matches(key, WalkingPadPropertiesUtil.getPropStep(urn))) {
                    h.mStep = ((Number) value).intValue();
                } else if (matches(key, WalkingPadPropertiesUtil.getPropSwitchStatus(urn))) {
                    h.mSwitchStatus = (Boolean) value;
                } else if (matches(key, WalkingPadPropertiesUtil.getPropSpeedLevel(urn))) {
                    h.mSpeedLevel = ((Number) value).doubleValue();
                } else if (WalkingPadPropertiesUtil.isM1(urn) && matches(key, WalkingPadPropertiesUtil.getPropHeart())) {
                    h.mHeart = ((Number) value).intValue();
                }
            }
            // Both messages carry the same info. 5 updates the counters and schedules the next
            // read, then 3 rebuilds the rows, in that order on the main thread.
            view.mWPHandler.sendMessage(view.mWPHandler.obtainMessage(5, info));
            view.mWPHandler.sendMessage(view.mWPHandler.obtainMessage(3, info));
        }

        private static boolean matches(String pid, String suffix) {
            // An empty suffix marks a property that the URN lacks, and it never counts as a match.
            return !suffix.isEmpty() && WalkingPadPropertiesUtil.isKeyContained(pid, suffix);
        }

        @Override
        public void onFailed(IotError error) {
            WalkingPadListDetailView view = mView.get();
            // mFailures++ < 3 gives the first, second and third failures a retry after 1 s each.
            // The fourth failure finds 3 and gets no retry, and with no message 4 queued, reading
            // stops until refreshStatus or resume posts one. The count keeps rising on later
            // failures.
            if (view != null && view.isValid() && view.mWPHandler != null && view.mFailures++ < 3) {
                view.mWPHandler.sendEmptyMessageDelayed(4, 1000);
            }
        }
    }

    @Override
    protected void updateInfo(WPInfoBase info) {
        // Keeps this read so later key presses act on the latest switch state and speed.
        WPCommonDataHolder h = info.commonDataHolder;
        mHolder = h;
        // Stores the step count even on bikes, where mStep stays at its default.
        WalkingPadHelper.putLastStp(h.mStep, mAbstractDevice);
        // Status 2 means running: the counters are enabled then and disabled for any other status.
        boolean running = h.mStatus == 2;
        for (WalkingpadTextView view : new WalkingpadTextView[]{mDistance, mTime, mCalories, mSteps}) {
            if (running) {
                view.enable();
            } else {
                view.disable();
            }
        }
        // Distance is divided by 1000 and shown with two decimals, so 1234 shows 1.23. Energy is
        // also divided by 1000 and padded to four digits, so 56000 shows 0056.
        mDistance.setContent(new DecimalFormat("0.00").format(h.mDistance / 1000d));
        // Seconds are rounded and added to midnight, so 3725.4 prints 01:02:05, and a day or more
        // wraps around.
        mTime.setContent(DateTimeFormat.forPattern("HH:mm:ss").print(new LocalTime(0, 0).plusSeconds((int) Math.round(h.mTime))));
        mCalories.setContent(new DecimalFormat("0000").format(h.mEnergy / 1000d));
        mSteps.setContent(new DecimalFormat("00000").format(WalkingPadPropertiesUtil.isBike(urn()) ? h.mRpm : h.mStep));
    }

    @Override
    protected void updateListViewInData(WPInfoBase info) {
        WPCommonDataHolder h = info.commonDataHolder;
        // Rows and their titles are built once, on the first read, and are only updated
        // afterwards.
        if (mRows == null) {
            mRows = rows();
            for (int row : mRows) {
                mData.add(new ItemDetailV2Bean(getResources().getString(title(row)), ""));
            }
        }
        // Pages without a power row treat every row as usable. Otherwise, every row but power is
        // marked unsupported while the switch reads off.
        boolean on = !mRows.contains(ROW_SWITCH) || h.mSwitchStatus;
        for (int i = 0; i < mRows.size(); i++) {
            int row = mRows.get(i);
            ItemDetailV2Bean bean = mData.get(i);
            bean.setContent(content(row, h));
            // Power, speed and step-window rows show arrows; speed has arrows but acts as a
            // slider, not a toggle.
            boolean toggles = row == ROW_SWITCH || row == ROW_SPEED || row == ROW_FLOAT;
            bean.setHasArrows(toggles);
            bean.setSupportToggle(row != ROW_SPEED && toggles);
            bean.setSupport(row == ROW_SWITCH || on);
            bean.setFocus(i == mPos);
            // Clears the busy mark that set() placed, since the read after a write ends that
            // action.
            bean.setProcess(false);
            if (row == ROW_SPEED) {
                // Gives the slider its current speed, lower bound, upper bound and step, for
                // example 2.5 within 0.5 to 6.0 in steps of 0.5.
                bean.setExtraFloat(new float[]{(float) h.mSpeedLevel, (float) MIN_SPEED, (float) MAX_SPEED, 0.5f});
            }
        }
    }

    private int title(int row) {
        switch (row) {
            case ROW_SWITCH:
                return R.string.walking_pad_detail_view_switch;
            case ROW_STATUS:
                return R.string.walking_pad_detail_view_status;
            case ROW_SPEED:
                return R.string.walking_pad_detail_view_speed;
            case ROW_HEART:
                return R.string.walking_pad_detail_view_heart;
            case ROW_RESISTANCE:
                return R.string.walking_pad_detail_view_resistance;
            case ROW_RPM:
                return R.string.walking_pad_detail_view_rpm;
            default:
                return R.string.walking_pad_detail_view_float;
        }
    }

    private String content(int row, WPCommonDataHolder h) {
        switch (row) {
            case ROW_SWITCH:
                return onOff(h.mSwitchStatus);
            case ROW_STATUS:
                return getResources().getString(h.mStatus == 2 ? R.string.walking_pad_detail_view_content_status_running
                        : R.string.walking_pad_detail_view_content_status_stop);
            case ROW_SPEED:
                return getResources().getString(R.string.walking_pad_detail_view_content_speed, h.mSpeedLevel);
            case ROW_HEART:
                return String.valueOf(h.mHeart);
            case ROW_RESISTANCE:
                return String.valueOf(h.mResistance);
            case ROW_RPM:
                return String.valueOf(h.mRpm);
            default:
                // The step-window row shows a per-device local setting, not a value from the read.
                return onOff(WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid()));
        }
    }

    private String onOff(boolean on) {
        return getResources().getString(on ? R.string.walking_pad_detail_view_content_open
                : R.string.walking_pad_detail_view_content_close);
    }

    @Override
    protected void invalidate() {
        mAdapter.setDataSource(mData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void changeFocusInData() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setFocus(i == mPos);
        }
        invalidate();
    }

    @Override
    public boolean onDPadUpPress() {
        // Focus stops at the first row, and the key still reports as handled.
        if (mPos > 0) {
            mPos--;
            changeFocusInData();
        }
        return true;
    }

    @Override
    public boolean onDPadDownPress() {
        // mRows is null before the first read, so down does nothing then; focus also stops at the
        // last row.
        if (mRows != null && mPos < mRows.size() - 1) {
            mPos++;
            changeFocusInData();
        }
        return true;
    }

    @Override
    public boolean onDPadLeftPress() {
        return press(false);
    }

    @Override
    public boolean onDPadRightPress() {
        return press(true);
    }

    private boolean press(boolean right) {
        // Presses are ignored until the first read has filled mHolder and mRows.
        if (mHolder == null || mRows == null) {
            return true;
        }
        int row = mRows.get(mPos);
        // The step window toggles locally in either direction with no device write, and a fresh
        // read redraws it.
        if (row == ROW_FLOAT) {
            if (WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid())) {
                WalkingPadHelper.setFloatWindowDisableShow(getDevice().getDid());
            } else {
                WalkingPadHelper.setFloatWindowEnableShow(getDevice().getDid());
            }
            refreshStatus();
            return true;
        }
        // On pages with a power row, any other row is refused with a toast while the device is
        // off.
        if (row != ROW_SWITCH && mRows.contains(ROW_SWITCH) && !mHolder.mSwitchStatus) {
            ToastUtil.show(R.string.open_device_first);
            return true;
        }
        if (row == ROW_SWITCH) {
            set(WalkingPadPropertiesUtil.getPropSwitchStatus(urn()),
                    WalkingPadPropertiesUtil.getPropDefSwitchStatus(urn()), !mHolder.mSwitchStatus);
        } else if (row == ROW_SPEED) {
            // For example, from 6.0 right gives 6.5, which is above the maximum, so the max tip
            // shows and nothing is sent; from 0.5 left gives 0.0, which is below the minimum.
            double speed = mHolder.mSpeedLevel + (right ? 0.5 : -0.5);
            if (speed > MAX_SPEED || speed < MIN_SPEED) {
                ToastUtil.show(right ? R.string.walkingpad_v2_max_speed_tip : R.string.walkingpad_v2_min_speed_tip);
                return true;
            }
            set(WalkingPadPropertiesUtil.getPropSpeedLevel(urn()), WalkingPadPropertiesUtil.getPropDefSpeedLevel(urn()), speed);
        }
        return true;
    }

    private void set(String suffix, com.mi.iot.common.instance.DataFormat format, Object value) {
        // The property id is the device id plus the URN's suffix, typed by the given format.
        Property property = new Property(mAbstractDevice.getDeviceId() + suffix, new PropertyDefinition(format));
        property.setValue(value);
        // Marks the focused row busy and redraws; the next read clears the mark.
        mData.get(mPos).setProcess(true);
        invalidate();
        ServiceManager.getInstance().getControllerManager().setProperties(mAbstractDevice.getDevice(),
                Collections.singletonList(property), new CompletedHandler() {
                    @Override
                    public void onSucceed() {
                        // Either outcome requests a fresh read so the row shows the device's
                        // actual value, and a failure also shows a failed-action result.
                        if (isValid()) {
                            refreshStatus();
                        }
                    }

                    @Override
                    public void onFailed(IotError error) {
                        if (isValid()) {
                            refreshStatus();
                            showActionResult(false);
                        }
                    }
                });
    }

    @Override
    public boolean onDPadLeftUnpressed() {
        // Key releases are left unhandled.
        return false;
    }

    @Override
    public boolean onDPadRightUnpressed() {
        return false;
    }
}

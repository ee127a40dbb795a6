/*
 * Shows a walking pad's live workout readings on a TV detail screen and lets the remote switch its
 * floating window on or off. initView builds the screen with placeholder readings and loads the
 * stored float-window flag into the shared mOpStatus. getInfo asks the controller manager for this
 * device type's properties. The nested completion handler parses them into a WPInfoBase and posts
 * it to mWPHandler as message 1; on failure it posts message 4 after one second, at most three
 * times in a row. updateInfoV1 formats the readings, and left or right D-pad presses flip the
 * float-window setting.
 */
package com.xiaomi.smarthome.tv.device.delegate2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.common.instance.Property;
import com.mi.iot.service.manager.ServiceManager;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.WalkingpadLiveService;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.bean.IotData;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.helper.RoomParser;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.utils.FontManager;
import com.xiaomi.smarthome.tv.device.walkingpad.BaseWalkingPadDetailView;
import com.xiaomi.smarthome.tv.device.walkingpad.WPInfoBase;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadHelper;
import com.xiaomi.smarthome.tv.device.walkingpad.WalkingPadPropertiesUtil;
import com.xiaomi.smarthome.tv.ui.view.DetailItemView1;
import com.xiaomi.smarthome.tv.ui.view.DetailItemView2;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class WalkingPadV1DetailView extends BaseWalkingPadDetailView {
    private static final String TAG = "WalkingPadV1DetailView";

    private DetailItemView2 mEnergy;
    private DetailItemView2 mStep;
    private DetailItemView2 mTime;
    private DetailItemView1 mOpView;

    private TextView mDistance;

    private static final String DEVICE_TYPE = "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1";

    private static final int OP_STATUS_OPEN = 1;
    private static final int OP_STATUS_CLOSE = 2;
    /**
     * Static, so every instance of this view shares one toggle state; initView reloads it from the
     * stored flag each time, so a new screen starts from the persisted setting rather than from
     * the last view's value.
     */
    private static int mOpStatus = OP_STATUS_CLOSE;

    public WalkingPadV1DetailView(AppCompatActivity activity, Device device, AbstractDevice abstractDevice) {
        super(activity, device, abstractDevice);
    }

    @Override
    protected void initHandlerAndMessage() {
        mWPHandler = new WPHandler(this);
        // Queued right after the handler is assigned, with what=2, arg1=1 and arg2=0, so that
        // handler processes it first.
        mWPHandler.sendMessage(mWPHandler.obtainMessage(2, 1, 0));
    }

    @Override
    protected void initView() {
        getActivity().setContentView(R.layout.view_device_walkingpad);

        mDistance = (TextView) getActivity().findViewById(R.id.wp_distance);
        TextView name = (TextView) getActivity().findViewById(R.id.name);
        TextView room = (TextView) getActivity().findViewById(R.id.device_room);
        TextView home = (TextView) getActivity().findViewById(R.id.device_home);
        View div = getActivity().findViewById(R.id.home_room_div);

        mEnergy = getActivity().findViewById(R.id.item_1);
        mStep = getActivity().findViewById(R.id.item_2);
        mTime = getActivity().findViewById(R.id.item_3);
        mOpView = getActivity().findViewById(R.id.item_4);

        // The toggle item gets focus because it is the only item that reacts to input (left or
        // right calls handleOpStatus).
        mOpView.setFocus(true);

        name.setText(getDevice().getName());
        String parse = RoomParser.parse(getDevice().getDid());
        room.setText(parse);
        room.setSelected(true);
        IotData iotData = IotHelper.sData;
        // With no home data, the home label and divider are hidden and the room label gets a fixed
        // width from walking_pad_width_1 instead.
        if (iotData == null || iotData.getCurrentHome() == null) {
            home.setVisibility(View.GONE);
            div.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) room.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(
                        getActivity().getResources().getDimensionPixelSize(R.dimen.walking_pad_width_1), LinearLayout.LayoutParams.WRAP_CONTENT
                );
            }
            // The width is set even when the layout params already existed, so the room label is
            // always fixed-width in this branch.
            layoutParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.walking_pad_width_1);
            room.setLayoutParams(layoutParams);
        } else {
            home.setText(iotData.getCurrentHome().getRawName());
            home.setSelected(true);
        }

        mEnergy.showRightArrow(false);
        mStep.showRightArrow(false);
        mTime.showRightArrow(false);

        mEnergy.setTitle(getResources().getString(R.string.walking_pad_page_calories));
        mStep.setTitle(getResources().getString(R.string.walking_pad_page_step));
        mTime.setTitle(getResources().getString(R.string.walking_pad_page_time));
        mOpView.setTitle(getResources().getString(R.string.walking_pad_page_enable_fw_title));

        mEnergy.setTextColor(Color.WHITE, true);
        mStep.setTextColor(Color.WHITE, true);
        mTime.setTextColor(Color.WHITE, true);

        Typeface mTypeface = FontManager.getFontClock(CoreApi.getAppContext());// 时钟字体
        mStep.setContentTypeFace(mTypeface);
        mTime.setContentTypeFace(mTypeface);
        mEnergy.setContentTypeFace(mTypeface);
        mDistance.setTypeface(mTypeface);

        // Placeholders match the formats updateInfoV1 later uses: two decimals for calories, three
        // padded digits for steps and HH:mm:ss for time.
        mEnergy.setContent("0.00");
        mStep.setContent("000");
        mTime.setContent("00:00:00");

        // The label and mOpStatus are both taken from the same stored per-device flag, so the
        // first press in handleOpStatus flips the state actually shown.
        if (WalkingPadHelper.isFloatWindowEnableShow(getDevice().getDid())) {
            mOpView.setContent(getResources().getString(R.string.walking_pad_page_power_on));
            mOpStatus = OP_STATUS_OPEN;
        } else {
            mOpView.setContent(getResources().getString(R.string.walking_pad_page_power_off));
            mOpStatus = OP_STATUS_CLOSE;
        }
    }

    @Override
    protected void getInfo() {
        // Without an abstract device no request is made, and the screen keeps its placeholder
        // readings.
        if(mAbstractDevice ==null)
            return;
        // The result arrives asynchronously in WalkingPadGetPropertiesCompletedHandler, which
        // holds this view only weakly.
        ServiceManager.getInstance().getControllerManager().getProperties(mAbstractDevice.getDevice(), WalkingPadPropertiesUtil.getProperties(mAbstractDevice.getDeviceId(), DEVICE_TYPE),
                new WalkingPadGetPropertiesCompletedHandler(this));
    }

    @Override
    protected void updateInfoV1(WPInfoBase info) {
        if(mAbstractDevice ==null)
            return;
        LogUtil.d("wp", "updateInfoV1");
        // The step count is passed to WalkingPadHelper.putLastStp before any field is drawn.
        WalkingPadHelper.putLastStp(info.commonDataHolder.mStep, mAbstractDevice);
        double meter = info.commonDataHolder.mDistance;
        DecimalFormat df1 = new DecimalFormat("0.00");
        // Distance arrives in meters and is shown in kilometres with two decimals, e.g. 1234
        // becomes 1.234 and then "1.23".
        mDistance.setText(df1.format(meter / 1000));


        double energy = info.commonDataHolder.mEnergy;
        DecimalFormat df2 = new DecimalFormat("0.00");
        // Calories are divided by 1000 and shown with two decimals, e.g. 56789 becomes 56.789 and
        // then "56.79".
        energy /= 1000d;
        mEnergy.setContent(df2.format(energy));


        // Elapsed time is cut to whole seconds and added to midnight; 3725 prints as "01:02:05".
        // LocalTime wraps at 24 hours, so 90000 seconds prints as "01:00:00".
        int second = (int) info.commonDataHolder.mTime.doubleValue();
        LocalTime localTime = new LocalTime(0, 0).plusSeconds(second);
        String time = DateTimeFormat.forPattern("HH:mm:ss").print(localTime);
        mTime.setContent(time);


        int step = info.commonDataHolder.mStep;
        DecimalFormat df4 = new DecimalFormat("000");
        // The "000" pattern pads to at least three digits: 7 becomes "007", while 12345 stays
        // "12345".
        mStep.setContent(df4.format(step));
    }

    static class WalkingPadGetPropertiesCompletedHandler implements CommonHandler<List<Property>> {

        /**
         * Static, so all handler instances share one failure counter; any success resets it.
         */
        private static int mCurrentRetryCount = 0;
        private static final int MAX_RETRY_COUNT = 3;

        /**
         * A weak reference lets the view be collected while a request is still pending; each
         * callback checks get() before using it.
         */
        private WeakReference<WalkingPadV1DetailView> walkingPad2v2WeakReference;

        public WalkingPadGetPropertiesCompletedHandler(WalkingPadV1DetailView walkingPad2View) {
            this.walkingPad2v2WeakReference = new WeakReference(walkingPad2View);
        }

        @Override
        public void onSucceed(List<Property> properties) {
            // Reset comes before the validity checks, so a success clears the retry budget even if
            // the view is gone.
            mCurrentRetryCount = 0;
            if (walkingPad2v2WeakReference == null || walkingPad2v2WeakReference.get() == null) {
                return;
            }
            if(!walkingPad2v2WeakReference.get().isValid()){
                return;
            }
            if (properties == null || properties.size() == 0) {
                return;
            }
            WPInfoBase infoBase = new WPInfoBase();
            for (Property property : properties) {
                Object value = property.getValue();
                String key = property.getPid();
                LogUtil.d(TAG, "prop =  " + key + "   value=" + value);
                // Each property is matched against this device type's keys in order, and the first
                // match sets its field; unmatched keys are ignored. Mode, status and step are cast
                // to Integer, the switch to Boolean and speed to Double. Time, distance and
                // calories go through String.valueOf and Double.valueOf, so any numeric type
                // parses.
                if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropMode(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mMode = ((Integer) value).intValue();
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropTime(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mTime = Double.valueOf(String.valueOf(value));
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropDistance(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mDistance = Double.valueOf(String.valueOf(value));
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropCal(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mEnergy = Double.valueOf(String.valueOf(value));
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropStatus(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mStatus = ((Integer) value).intValue();
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropStep(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mStep = ((Integer) value).intValue();
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropSwitchStatus(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mSwitchStatus = ((Boolean) value).booleanValue();
                } else if (WalkingPadPropertiesUtil.isKeyContained(key, WalkingPadPropertiesUtil.getPropSpeedLevel(DEVICE_TYPE))) {
                    infoBase.commonDataHolder.mSpeedLevel = ((Double) value).doubleValue();
                }
            }
            // Even after parsing, nothing is posted once the activity is gone or finishing.
            if(walkingPad2v2WeakReference.get().getActivity() ==null || walkingPad2v2WeakReference.get().getActivity().isFinishing()){
                return ;
            }
            if (walkingPad2v2WeakReference.get().mWPHandler != null) {
                LogUtil.d("wp", "send MSG_UPDATE_INFO");
                // Pending update messages are dropped, so only the newest snapshot reaches the
                // handler.
                walkingPad2v2WeakReference.get().mWPHandler.removeMessages(1);
                walkingPad2v2WeakReference.get().mWPHandler.sendMessage(
                        walkingPad2v2WeakReference.get().mWPHandler.obtainMessage(1, infoBase));
            }
        }

        @Override
        public void onFailed(IotError error) {
            // Failures are ignored once the view or its activity is gone, so no retries are
            // scheduled for a closed screen.
            if(walkingPad2v2WeakReference.get() ==null || walkingPad2v2WeakReference.get().getActivity() ==null || walkingPad2v2WeakReference.get().getActivity().isFinishing()){
                return;
            }
            if(!walkingPad2v2WeakReference.get().isValid()){
                return;
            }
            Thread thread = Thread.currentThread();
            LogUtil.e(TAG, thread + "  mCurrentRetryCount: " + mCurrentRetryCount
                    + "  error: " + error.getMessage());
            // Counts 0, 1 and 2 each schedule a retry, giving three retries; the fourth
            // consecutive failure schedules nothing. The counter still rises when mWPHandler is
            // null.
            if (mCurrentRetryCount < MAX_RETRY_COUNT) {
                if (walkingPad2v2WeakReference.get().mWPHandler != null) {
                    // Removing any pending message 4 first keeps at most one delayed retry queued.
                    walkingPad2v2WeakReference.get().mWPHandler.removeMessages(4);
                    walkingPad2v2WeakReference.get().mWPHandler.sendMessageDelayed(
                            walkingPad2v2WeakReference.get().mWPHandler.obtainMessage(4)
                            , 1000);
                }
                mCurrentRetryCount++;
            }
        }
    }

    @Override
    public boolean onDPadLeftUnpressed() {
        return false;
    }

    @Override
    public boolean onDPadLeftPress() {
        handleOpStatus();
        return true;
    }

    @Override
    public boolean onDPadRightUnpressed() {
        return false;
    }

    @Override
    public boolean onDPadRightPress() {
        handleOpStatus();
        return true;
    }

    @Override
    public boolean onDPadUpPress() {
        return true;
    }

    @Override
    public boolean onDPadDownPress() {
        return true;
    }

    /**
     * Flips between the two states; the stored flag, the label and mOpStatus change together.
     * Turning it off also stops WalkingpadLiveService. Each change is recorded through StatHelper
     * only when a Device is present.
     */
    private void handleOpStatus() {
        if(mAbstractDevice ==null)
            return;
        switch (mOpStatus) {
            case OP_STATUS_CLOSE:
                // The flag is written under mAbstractDevice.getDeviceId(), while initView reads it
                // under getDevice().getDid().
                WalkingPadHelper.setFloatWindowEnableShow(mAbstractDevice.getDeviceId());

                mOpView.setContent(getResources().getString(R.string.walking_pad_page_power_on));
                mOpStatus = OP_STATUS_OPEN;
                if (getDevice() != null) {
                    StatHelper.recordWalkingpadOPStatus(getDevice().getDid(), getDevice().getModel(), true);
                }
                break;

            case OP_STATUS_OPEN:
                WalkingPadHelper.setFloatWindowDisableShow(mAbstractDevice.getDeviceId());

                mOpView.setContent(getResources().getString(R.string.walking_pad_page_power_off));
                mOpStatus = OP_STATUS_CLOSE;

                WalkingpadLiveService.stopService(getContext());
                if (getDevice() != null) {
                    StatHelper.recordWalkingpadOPStatus(getDevice().getDid(), getDevice().getModel(), false);
                }
                break;
            default:
                break;
        }
    }

}

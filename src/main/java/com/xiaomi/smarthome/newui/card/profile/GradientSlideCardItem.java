/*
 * Binds a gradient slider on a profile card to one device property by mapping slider progress, 0
 * to 100, linearly onto the range from min to max. setCardItemView inflates the layout, sizes and
 * colours the bar, sets the starting progress, and then installs either D-pad key callbacks in TV
 * mode or a touch listener. Both input paths turn progress into a whole-number value, store it
 * with saveSettingValue and send it through the first operation's doRpc. Property updates arrive
 * through onPropChanged, and onDestroy clears the bar so that later callbacks return early.
 */
package com.xiaomi.smarthome.newui.card.profile;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.xiaomi.smarthome.CardConfig;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.card.Operation;
import com.xiaomi.smarthome.newui.utils.NumberUtils;
import com.xiaomi.smarthome.newui.widget.RoundedGradientSeekBar;
import com.xiaomi.smarthome.newui.widget.RoundedHorizontalSeekBar;

import java.util.List;

public class GradientSlideCardItem extends ProfileCardItem {
    private RoundedGradientSeekBar mSeekBar;
    private ImageView mIvPlus;
    private ImageView mIvMinus;

    public GradientSlideCardItem(ProfileCardType profileCardType) {
        super(profileCardType);
    }

    /**
     * Shared by the TV key callbacks, which move the bar first and then call this to send the
     * value it now shows.
     */
    private void sendRpc(Operation operation, Device device) {
        if (hasDestroy()) {
            return;
        }
        if (mSeekBar == null) {
            return;
        }
        // Maps progress back onto the range and rounds it. With min 16, max 30 and progress 50,
        // this gives 16 + 50 * 14 / 100 = 23.
        int current = Math.round(min + mSeekBar.getProgress() * (max - min) / 100.0F);
        // The stored value is 23.0 for the example above. It is saved before the RPC goes out.
        saveSettingValue(Double.valueOf(String.valueOf(current)));
        operation.doRpc(mCardType, current, device, null);
    }

    private void setSeekBar(Device device, Object value) {
        // A property that reads back as the text "null" is treated the same as a missing value,
        // and the bar is left as it is.
        if (mSeekBar == null || value == null || value.equals("null")) {
            return;
        }
        try {
            // This is the inverse of the mapping in sendRpc. With min 16 and max 30, a value of 23
            // gives 7 * 100 / 14 = 50. Text that is not a number throws here and is
            // caught, which leaves the progress unchanged.
            int progress = Math.round((Float.valueOf(String.valueOf(value)) - min) * 100.0F / (max - min));
            mSeekBar.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Click, focus and drag are switched together, so a disabled bar ignores both touch and key
     * input and is drawn in its disabled style.
     */
    private void setSeekBarEnable(boolean mEnable) {
        if (mSeekBar == null) {
            return;
        }
        mSeekBar.setClickable(mEnable);
        mSeekBar.setFocusable(mEnable);
        mSeekBar.setCanDrag(mEnable);
        mSeekBar.updateEnableUI(mEnable);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, hasDestroy is true and mSeekBar is null, so any listener or key callback
        // that fires late returns without touching the view or sending an RPC.
        setDestroyed(true);
        this.mActivity = null;
        mSeekBar = null;
    }

    @Override
    public void onPropChanged(String prop, Object val) {
        if (hasDestroy()) {
            return;
        }
        //根据设备和操作设置滑动条是否可用
        setSeekBarEnable(isEnable(getDevice(), operations.get(0)));

        // A null value counts as 0, and text that cannot be parsed uses 0.0 as the fallback.
        double propValue = 0;
        if (val != null) {
            propValue = NumberUtils.valueOf(String.valueOf(val), 0.0);
        }

        // The bar is moved to the reported value only when hasSettingValue returns false for it.
        if (!hasSettingValue(propValue)) {
            setSeekBar(getDevice(), val);
        }

    }

    @Override
    public void setCardItemView(ViewGroup parent, int viewType, int itemType) {
        super.setCardItemView(parent, viewType, itemType);
        ProfileCard card = getCard();
        Device device = getDevice();
        View view = addView(parent, R.layout.card_item_slide_gradient);
        mIvPlus = view.findViewById(R.id.button_right);
        mIvMinus = view.findViewById(R.id.button_left);
        mSeekBar = (RoundedGradientSeekBar) view.findViewById(R.id.seekbar);
        if (mSeekBar == null) {
            return;
        }

        List<ProfileCardType> cardTypes = card.cardTypes;

        // In layouts where the slider sits next to a single-button item (layout 1 with two types,
        // or layout 3 with three), the bar is narrowed to a fixed 193.33 dp.
        if (!CardConfig.isMitvMode()) {
            if (1 == card.layoutType && cardTypes.size() == 2 &&
                    cardTypes.get(0).isSingleButtonShape() && itemType == 1) {
                mSeekBar.getLayoutParams().width = DisplayUtils.dp2px(parent.getContext(), 193.33f);
            }
            if (3 == card.layoutType && cardTypes.size() == 3 &&
                    cardTypes.get(1).isSingleButtonShape() && itemType == 2) {
                mSeekBar.getLayoutParams().width = DisplayUtils.dp2px(parent.getContext(), 193.33f);
            }
        }

        // In TV mode the plus and minus icons, and the enabled look, follow keyboard focus. They
        // are set once here for the current state and then kept in step by the focus listener.
        if (CardConfig.isMitvMode()) {
            if (mSeekBar.hasFocus()) {
                mIvMinus.setVisibility(View.VISIBLE);
                mIvPlus.setVisibility(View.VISIBLE);
                mSeekBar.setFocus(true);
                mSeekBar.updateEnableUI(true);
            } else {
                mIvMinus.setVisibility(View.GONE);
                mIvPlus.setVisibility(View.GONE);
                mSeekBar.setFocus(false);
                mSeekBar.updateEnableUI(false);
            }
            mSeekBar.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    if (mSeekBar != null) {
                        mIvMinus.setVisibility(View.VISIBLE);
                        mIvPlus.setVisibility(View.VISIBLE);
                        mSeekBar.setFocus(true);
                        mSeekBar.updateEnableUI(true);
                    }
                } else {
                    if (mSeekBar != null) {
                        mIvMinus.setVisibility(View.GONE);
                        mIvPlus.setVisibility(View.GONE);
                        mSeekBar.setFocus(false);
                        mSeekBar.updateEnableUI(false);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(mStartColor)) {
            mSeekBar.setColorFrom(getColor(mStartColor));
        }
        if (!TextUtils.isEmpty(mEndColor)) {
            mSeekBar.setColorTo(getColor(mEndColor));
        }

        // Without an operation there is nothing to send, so the bar keeps its colours but gets no
        // starting value and no listeners.
        if (operations == null || operations.size() == 0) {
            return;
        }
        final Operation operation = operations.get(0);

        // The progress mapping divides by max - min, so an empty range leaves the bar without a
        // starting value or listeners.
        if (max == min) {
            return;
        }

        //这里是设置seekbar的进度
        Object val = mCardType.getPropValue(device, propKey);
        if (val != null && !val.equals("null")) {
            try {
                int progress = Math.round((Float.valueOf(String.valueOf(val)) - min) * 100.0F / (max - min));
                mSeekBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs the same path as a live update, which applies the enabled state and may set the
        // progress a second time.
        onPropChanged(propKey, mCardType.getPropValue(getDevice(), propKey));
        if (CardConfig.isMitvMode()) {
            // Pointing the right focus neighbour at the bar itself keeps D-pad right presses on
            // the bar, so they reach rightKeyDown.
            mSeekBar.setNextFocusRightId(R.id.seekbar);
            mSeekBar.setCallBack(new RoundedHorizontalSeekBar.KeyDownCallBack() {
                @Override
                public void leftKeyDown() {
                    if (hasDestroy()) {
                        return;
                    }
                    if (mSeekBar == null) {
                        return;
                    }
                    int progress = mSeekBar.getProgress();
                    if (progress <= mSeekBar.getAdjust()) {
                        return;
                    }
                    progress--;
                    mSeekBar.setProgress(progress);
                    sendRpc(operation, device);
                }

                @Override
                public void longKeyPressed() {
                    if (hasDestroy()) {
                        return;
                    }
                    if (mSeekBar == null) {
                        return;
                    }
                    sendRpc(operation, device);
                }

                @Override
                public void onProgressChanged(boolean up) {
                    if (mSeekBar == null) {
                        return;
                    }
                    int progress = mSeekBar.getProgress();
                    if (up) {
                        if (progress >= (100 - mSeekBar.getAdjust())) {
                            return;
                        }
                        progress++;
                    } else {
                        if (progress <= mSeekBar.getAdjust()) {
                            return;
                        }
                        progress--;
                    }
                    mSeekBar.setProgress(progress);
                }

                @Override
                public void rightKeyDown() {
                    if (hasDestroy()) {
                        return;
                    }
                    if (mSeekBar == null) {
                        return;
                    }
                    int progress = mSeekBar.getProgress();
                    if (progress >= (100 - mSeekBar.getAdjust())) {
                        return;
                    }
                    progress++;
                    mSeekBar.setProgress(progress);
                    sendRpc(operation, device);
                }
            });
        } else {
            // Touch mode sends only when the finger is lifted, so a drag produces one RPC rather
            // than one per progress step.
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (hasDestroy()) {
                        return;
                    }
                    // Same mapping as sendRpc, but it reads from the listener's seekBar argument,
                    // so it does not depend on mSeekBar being set.
                    int current = Math.round(min + seekBar.getProgress() * (max - min) / 100.0F);
                    saveSettingValue(Double.valueOf(String.valueOf(current)));
                    operation.doRpc(mCardType, current, device, null);
                }
            });

        }
    }
}

/*
 * Base for device operation screens driven by TV remote keys. Both constructors store the activity
 * and device and then call init. init shows a loading toast and subscribes to mKeyEventDelegate.
 * Subclasses push D-pad key codes into that subject; after a debounce window, the subscriber
 * dispatches the last code to the matching onDelegate hook on the main thread. destroy clears the
 * activity and device and releases the subscription, and isValid stops delayed key handling once
 * the activity is finishing or destroyed.
 */
package com.xiaomi.smarthome.tv.device.delegate2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.utils.ToastUtil;
import com.xiaomi.smarthome.tv.ui.view.DetailItemView1;
import com.xiaomi.smarthome.tv.ui.view.listener.SpecialKeyPressListener;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public abstract class DeviceOperation2 extends SpecialKeyPressListener {
    /**
     * Package-private references that destroy sets to null; getContext, getResources and getType
     * dereference them.
     */
    AppCompatActivity mActivity;
    Device mDevice;
    protected AbstractDevice mAbstractDevice;
    /**
     * Key codes emitted here are debounced, so only the last code in a burst reaches the
     * onDelegate hooks.
     */
    protected PublishSubject<Integer> mKeyEventDelegate = PublishSubject.create();

    /**
     * Created in init and released in destroy.
     */
    private Subscription mSubscription;

    /**
     * Returns true only while an activity with resources is held and not finishing; from API 17 on
     * it also requires that the activity is not destroyed, because isDestroyed exists only from
     * that level.
     */
    protected boolean isValid() {
        if (Build.VERSION.SDK_INT >= 17) {
            return mActivity != null && mActivity.getResources() != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
        }
        return mActivity != null && mActivity.getResources() != null && !mActivity.isFinishing();
    }

    /**
     * After this call, methods that use the activity or device, such as getType, getResources and
     * showActionResult, must not be called.
     */
    public void destroy() {
        mActivity = null;
        mDevice = null;

        // The guard avoids a second unsubscribe and covers a null subscription when an overriding
        // init did not call super.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * init runs inside the constructor, so an overriding init executes before the subclass's own
     * field initializers. This constructor leaves mAbstractDevice null.
     */
    public DeviceOperation2(AppCompatActivity act, Device device) {
        mActivity = act;
        mDevice = device;
        init();
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public Device getDevice() {
        return mDevice;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Returns the device's spec URN, or an empty string when it has none; requires a non-null
     * device.
     */
    public String getType() {
        if (mDevice.getSpecUrn() != null) {
            return mDevice.getSpecUrn();
        }
        return "";
    }

    /**
     * Example with the default 160 ms window: presses at 0, 100 and 200 ms are each replaced by
     * the next one, since the gaps are under 160 ms, and only the 200 ms key is delivered, at
     * about 360 ms.
     */
    protected void init() {
        ToastUtil.show(R.string.action_loading);
        mSubscription = mKeyEventDelegate
                .debounce(getDebounceTimeMills(), TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer keyCode) {
                        // The key arrives after the debounce delay, so the activity may have
                        // finished or been destroyed in the meantime; such keys are dropped.
                        if (!isValid()) {
                            return;
                        }
                        // Key codes other than the four D-pad directions are ignored.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                onDelegateDPadUpPress();
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                onDelegateDPadDownPress();
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                onDelegateDPadLeftPress();
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                onDelegateDPadRightPress();
                                break;
                        }
                    }
                });
    }

    /**
     * Direction hooks do nothing by default; subclasses override the ones they support.
     */
    protected void onDelegateDPadDownPress() {

    }

    protected void onDelegateDPadLeftPress() {

    }

    protected void onDelegateDPadRightPress() {

    }

    protected void onDelegateDPadUpPress() {

    }

    /**
     * Lifecycle and refresh hooks are no-ops here, for subclasses to override.
     */
    public void pause() {

    }

    public void refreshStatus() {
    }

    public void resume() {

    }

    public void stop() {

    }

    /**
     * 构造方法
     *
     * @param act          activity
     * @param device       设备对象
     * @param abstractDevice 设备抽象对象
     */
    public DeviceOperation2(AppCompatActivity act, Device device, AbstractDevice abstractDevice) {
        mActivity = act;
        mDevice = device;
        mAbstractDevice = abstractDevice;
        init();
    }

    /**
     * Read once, when init builds the subscription, so overriding it changes how long input must
     * be quiet before a key is delivered.
     */
    protected int getDebounceTimeMills() {
        return 160;
    }

    /**
     * The update is posted to the view so setContent runs on its UI thread; a null view is
     * ignored, and isOn picks open_desc or close_desc.
     */
    protected void setOnOffStatus(final DetailItemView1 detailItemView, final boolean isOn) {
        if (detailItemView != null) {
            detailItemView.post(() -> {
                if (isOn) {
                    detailItemView.setContent(getResources().getString(R.string.open_desc));
                } else {
                    detailItemView.setContent(getResources().getString(R.string.close_desc));
                }
            });
        }
    }

    /**
     * Posts to the activity's decor view so the toast is shown on the UI thread; needs a live
     * activity, so it must run before destroy.
     */
    public void showActionResult(final boolean result) {
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(result ? R.string.action_success : R.string.action_failed);
            }
        });
    }

    /**
     * Posts the "action useless" toast the same way and has the same need for a live activity.
     */
    public void showActionUseless() {
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.action_useless);
            }
        });
    }
}

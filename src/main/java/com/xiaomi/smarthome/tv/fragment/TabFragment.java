/*
 * Shows one room's device list in a ScaleRecyclerView, as a tab page that outside code drives
 * through public methods. newDeviceInstance puts the tab type and tag into the arguments and hands
 * the fragment its adapter and room name before it is attached. The list is configured once, in
 * lazyLoad, and only after onActivityCreated has run and the tab is visible to the user;
 * onDestroyView clears both flags so a new view is configured again. Callers push data through
 * onNewDeviceDataArrived, refreshList or refreshItem, forward key events, and call onVisible to
 * switch between the list and the empty tip. After scrolling stops, a delayed runnable checks
 * where the first child sits on screen to show or hide the menu holder.
 */
package com.xiaomi.smarthome.tv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o;

import com.xiaomi.smarthome.core.utils.ActivityUtils;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerAdapterBase;
import com.xiaomi.smarthome.tv.adpater.RecyclerDeviceAdapter;
import com.xiaomi.smarthome.tv.callback.DevicesDiffCallback;
import com.xiaomi.smarthome.tv.copyfromleanback.GridLayoutManager;
import com.xiaomi.smarthome.tv.ui.view.recyclerview.ScaleRecyclerView;
import com.xiaomi.smarthome.tv.utils.MenuHelper;
import com.xiaomi.smarthome.tv.utils.UiUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class TabFragment extends Fragment {

    /**
     * TAG and TAB_TYPE are argument keys, while DEVICE and SCENE are values stored under TAB_TYPE;
     * newDeviceInstance always writes DEVICE.
     */
    private static final String TAG = "tag";
    private static final String TAB_TYPE = "tab_type";
    private static final String DEVICE = "tab_device";
    private static final String SCENE = "tab_scene";


    ScaleRecyclerView mRecyclerView;

    private RecyclerAdapterBase mAdapter;


    View mRoot;
    TextView mNoDevicesTip;
    TextView mRoomNameV;

    private String mRoomName = "";

    /**
     * Set at the end of lazyLoad so the list setup runs at most once per view, and cleared in
     * onDestroyView.
     */
    protected boolean mIsLazyLoaded = false;

    /**
     * True from onActivityCreated until onDestroyView, the span in which the views looked up in
     * onCreateView can be used.
     */
    private boolean mIsPrepared = false;



    public static TabFragment newDeviceInstance(Activity activity, List<Device> deviceList, String tag, String roomName) {

        TabFragment tabFragment = new TabFragment();


        final Bundle args = new Bundle();
        args.putString(TAB_TYPE, DEVICE);
        args.putString(TAG, tag);
        tabFragment.setArguments(args);

        RecyclerDeviceAdapter adapter = new RecyclerDeviceAdapter(activity);
        adapter.setData(deviceList);
        tabFragment.setAdapter(adapter);
        tabFragment.setRoomName(roomName);
        return tabFragment;
    }


    /**
     * A null argument is ignored, so any adapter already set is kept.
     */
    public void setAdapter(RecyclerAdapterBase mAdapter) {
        if (mAdapter != null) {
            this.mAdapter = mAdapter;
        }
    }

    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    /**
     * 可见且视图就绪时初始化列表
     */
    private void lazyLoad() {
        // Both onActivityCreated and setUserVisibleHint(true) call this, because either one may
        // arrive last; the checks make the later call do the work and any extra call do nothing.
        if (getUserVisibleHint() && mIsPrepared && !mIsLazyLoaded) {
            final GridLayoutManager manager = new GridLayoutManager(mRecyclerView);
            // 两个卡片之间的距离计算
            if (getTabType().equals(SCENE)) {
                manager.setItemMargin(UiUtils.dip2px(getContext(), 5.0F));
            } else {
                manager.setItemMargin(UiUtils.dip2px(getContext(), 24.0F));
            }
            manager.setGravity(Gravity.CENTER_VERTICAL);
            manager.setPruneChild(false);
            manager.setFocusOutAllowed(true, true);
            mRecyclerView.setFocusScrollStrategy(1);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnScrollListener(new RecyclerView.m() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Each time scrolling stops, the pending check is dropped and a new one is
                    // queued 200 ms later, so several quick stops lead to a single position check.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (null != mRecyclerView) {
                            mRecyclerView.removeCallbacks(mCheckPositionRunnable);
                            mRecyclerView.postDelayed(mCheckPositionRunnable, 200);
                        }
                    }
                }
            });

            // An empty or null room name hides the label instead of leaving a blank row.
            if (TextUtils.isEmpty(mRoomName)) {
                mRoomNameV.setVisibility(View.GONE);
            } else {
                mRoomNameV.setText(mRoomName);
                mRoomNameV.setVisibility(View.VISIBLE);
            }

            mIsLazyLoaded = true;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsPrepared = true;
        lazyLoad();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.tab_layout, container, false);
        mRecyclerView = mRoot.findViewById(R.id.recycler);
        mNoDevicesTip = mRoot.findViewById(R.id.no_devices_in_room);
        mRoomNameV = mRoot.findViewById(R.id.room_txt);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsLazyLoaded = false;
        mIsPrepared = false;
        // Stops a queued position check from running after the view is gone.
        mRecyclerView.removeCallbacks(mCheckPositionRunnable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 更新设备状态时更新界面
     */
    public void refreshList() {

        try {
            if (getAdapter() != null && !ActivityUtils.isActivityDestroyed(getActivity())) {
                // notifyDataSetChanged is posted to the UI thread, so refreshList may be called
                // from other threads; any exception, for example from a detached fragment, is
                // swallowed.
                getActivity().runOnUiThread(() -> getAdapter().notifyDataSetChanged());
            }
        } catch (Exception e) {
        }


    }

    public void refreshItem(String key) {
        if (mAdapter instanceof RecyclerDeviceAdapter) {
            ((RecyclerDeviceAdapter) mAdapter).refreshItem(key);
        }
    }

    /**
     * 选中第一个子控件
     */
    public void selectFirstChild() {

        if (null != mRecyclerView) {
            mRecyclerView.selectChildAtFirst();
        }
    }


    public boolean checkLeftEdgeOutScreen() {
        return mRecyclerView != null && mRecyclerView.checkLeftEdgeOutScreen();
    }


    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        return mRecyclerView != null && mRecyclerView.dispatchKeyEvent(keyCode, event);
    }

    public int getCurrentContainerCount() {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            return mRecyclerView.getLayoutManager().getItemCount();
        }
        return 0;
    }

    public String getCustomTag() {
        return getArguments() != null ? getArguments().getString(TAG, "") : "";
    }

    public String getTabType() {

        // With arguments but no stored type this defaults to DEVICE; with no arguments it returns
        // "", which matches neither type.
        final String value = getArguments() != null ? getArguments().getString(TAB_TYPE, DEVICE) : "";

        return value;
    }

    public boolean isDeviceTab() {
        return getTabType().equals(DEVICE);
    }

    @Override
    public String toString() {
        return getCustomTag();
    }

    /**
     * 检测位置
     * 设备列表第一项不在屏幕内时，隐藏MenuHolder
     */
    private Runnable mCheckPositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the check once the activity is finishing or the fragment is detached.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                View view = mRecyclerView.getLayoutManager().getChildAt(0);
                if (view != null) {
                    int[] locations = new int[2];
                    view.getLocationOnScreen(locations);
                    // A first child whose left edge is at or past the screen's left side hides the
                    // menu holder: x = -30 hides it, and x = 48 shows it.
                    if (locations[0] <= 0) {
                        MenuHelper.setMenuHolderVisible(false);
                    } else {
                        MenuHelper.setMenuHolderVisible(true);
                    }
                }
            }
        }
    };


    public RecyclerAdapterBase getAdapter() {
        return mAdapter;
    }


    /**
     * 新设备数据到达时刷新列表
     */
    public void onNewDeviceDataArrived(List<Device> deviceList) {
        if ((getAdapter() != null) && (deviceList != null) && getTabType().equals(DEVICE)) {
            // While the menu holder is showing and the list has no current position, the data is
            // replaced whole and no diff is computed.
            if (MenuHelper.isShow() && mRecyclerView != null && mRecyclerView.getCurrentPos() == RecyclerView.NO_POSITION) {
                getAdapter().setData(deviceList);
                getAdapter().notifyDataSetChanged();
                return;
            }
            // 计算diff，并将更新分发给adapter
            final o.d_2 diffResult = o.a(new DevicesDiffCallback(getAdapter().getData(), deviceList));
            // The diff callback above was built from the old data, so setData must come after it
            // and before the result is applied to the adapter.
            getAdapter().setData(deviceList);
            diffResult.a(getAdapter());
        }
    }


    public void onVisible() {
        if (mRecyclerView != null) {
            // An empty list swaps in the no-devices tip, and a non-empty list swaps it out;
            // bringToFront keeps whichever is shown on top.
            if (mRecyclerView.getLayoutManager().getItemCount() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mNoDevicesTip.setVisibility(View.VISIBLE);
                mNoDevicesTip.bringToFront();
            } else {
                mNoDevicesTip.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.bringToFront();
            }
        }
    }
}

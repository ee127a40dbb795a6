/*
 * Shows one room's devices in a five-column TV grid whose first item spans the full row, backed by
 * a RecyclerDeviceAdapter. Room id, name and device list are held in fields, set through the
 * constructor, refreshAll or onNewDeviceDataArrived, and are pushed into the adapter once
 * onActivityCreated has built it. onCreateView must run first, because onActivityCreated and
 * several helpers use mRecyclerView without a null check. While the grid is scrolling or in
 * layout, refreshes are deferred by a runnable posted on the window's decor view. The focus
 * helpers pick items by adapter position, where position 0 is the header row and devices start at
 * 1.
 */
package com.xiaomi.smarthome.tv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.core.utils.ActivityUtils;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerAdapterBase;
import com.xiaomi.smarthome.tv.adpater.RecyclerDeviceAdapter;
import com.xiaomi.smarthome.tv.ui.MainActivity;
import com.xiaomi.smarthome.tv.ui.view.HomeHeaderView;
import com.xiaomi.smarthome.tv.utils.MenuHelper;

import java.util.List;

/**
 * Lint is silenced for the non-default constructor below; a fragment the framework recreates uses
 * the empty constructor instead, so the room fields keep their defaults.
 */
@SuppressLint("ValidFragment")
public class RoomDevicesFragment extends Fragment {


    /**
     * Milliseconds between retries of the deferred refresh while the grid is busy.
     */
    private static final long DATA_REFRESH_DELAY = 200l;
    private static final String DEVICE = "tab_device";
    private static final String SCENE = "tab_scene";
    /**
     * Used both as the grid's span count and as the span of position 0, so the header always fills
     * a whole row.
     */
    public static final int ROOM_PAGE_DEVICE_COLUMN = 5;
    private static final String TAB_TYPE = "tab_type";
    private static final String TAG = "RoomDevicesFragment";
    private RecyclerDeviceAdapter mAdapter;
    RecyclerView mRecyclerView;
    View mRoot;
    protected boolean mIsLazyLoaded = false;
    private boolean mIsPrepared = false;
    private String mRoomName = "";
    private String mRoomId = "";
    private boolean mHalfScreen = true;
    private List<Device> mDevices = null;
    private int mIndex = 0;
    /**
     * Retries itself until the grid is idle. It removes any pending copy before re-posting, so
     * repeated busy checks never queue more than one retry. Each retry waits DATA_REFRESH_DELAY.
     */
    private Runnable mDeviceListRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (isDetached()) return;
            if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                    || mRecyclerView.isInLayout()
                    || mRecyclerView.isComputingLayout()) {
                getActivity().getWindow().getDecorView()
                        .removeCallbacks(mDeviceListRefreshRunnable);
                getActivity().getWindow().getDecorView()
                        .postDelayed(mDeviceListRefreshRunnable, DATA_REFRESH_DELAY);
            } else {
                // Notifying only when the grid is idle and not in layout; calling
                // notifyDataSetChanged during a layout pass is rejected by RecyclerView.
                if (mAdapter != null && !getActivity().isFinishing() && !getActivity().isDestroyed()){
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Reads the on-screen x of the first attached child. At or left of 0 means the grid has
     * reached the screen's left edge, so the menu holder is hidden; otherwise it is shown.
     */
    private Runnable mCheckPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            View view = mRecyclerView.getLayoutManager().getChildAt(0);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                if (location[0] <= 0) {
                    MenuHelper.setMenuHolderVisible(false);
                } else {
                    MenuHelper.setMenuHolderVisible(true);
                }
            }
        }
    };

    public RoomDevicesFragment() {
    }

    /**
     * Returns false before the view exists; keyCode plays no part in the result.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent keyEvent) {
        return mRecyclerView != null && mRecyclerView.dispatchKeyEvent(keyEvent);
    }

    public RecyclerAdapterBase getAdapter() {
        return this.mAdapter;
    }

    public int getCurrentContainerCount() {
        // The layout manager's item count follows the adapter, so this is 0 until
        // onActivityCreated attaches one.
        return mRecyclerView != null && mRecyclerView.getLayoutManager() != null ? mRecyclerView.getLayoutManager().getItemCount() : 0;
    }

    public String getCustomTag() {
        // Reads the tag the constructor stored under the key "RoomDevicesFragment".
        return getArguments() != null ? getArguments().getString("RoomDevicesFragment", "") : "";
    }

    public String getFocusedItemDid() {
        return this.mAdapter != null ? mAdapter.getFocusItemDid() : "";
    }

    public int getFocusedPosition() {
        return this.mAdapter != null ? mAdapter.getFocusPosition() : -1;
    }

    /**
     * item的头部数量
     */
    public int getHeaderCount(){
        return this.mAdapter != null ? mAdapter.getHeaderCount() : 0;
    }

    public RecyclerView getRecyclerView() {
        return this.mRecyclerView;
    }

    public String getRoomName() {
        return this.mRoomName;
    }

    public String getTabType() {
        // Defaults to DEVICE when arguments exist without the key, but gives "" when there are no
        // arguments at all, which makes isDeviceTab false.
        return getArguments() != null ? getArguments().getString(TAB_TYPE, DEVICE) : "";
    }

    public boolean hasScrollTop() {
        // canScrollVertically(-1) is false only when nothing more can scroll upward, i.e. the list
        // is at its top.
        boolean b = !this.mRecyclerView.canScrollVertically(-1);
        Log.d(TAG, "hasScrollTop: "+b);
        return b;
    }

    public boolean isDeviceTab() {
        return getTabType().equals(DEVICE);
    }

    public boolean isDevicesHasFocus() {
        return this.mRecyclerView.hasFocus();
    }


    /**
     * 是否没有场景，没有的话就不能让用户走到房间的第一个选项了
     */
    public boolean isSceneEmpty(){
        return this.mAdapter != null && mAdapter.isSceneEmpty();
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mAdapter = new RecyclerDeviceAdapter(getActivity());
        // Must come before the adapter is attached, since RecyclerView rejects setHasStableIds
        // once observers are registered.
        mAdapter.setHasStableIds(true);
        mAdapter.setData(this.mDevices);
        mAdapter.setRoomInfo(mRoomId, mRoomName);
        setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), ROOM_PAGE_DEVICE_COLUMN);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all 5 spans; every other item takes 1, so positions 1–5 form
                // the first device row.
                return position == 0 ? ROOM_PAGE_DEVICE_COLUMN : 1;
            }
        });
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.mRecyclerView.setAdapter(mAdapter);
        mAdapter.setRecyclerView(mRecyclerView);
        // Holders of view type 2 are never kept in the recycled pool, so they are created again
        // whenever needed.
        this.mRecyclerView.getRecycledViewPool().setMaxRecycledViews(2, 0);

        final int mRoomItemOffset = getResources().getDimensionPixelSize(R.dimen.scene_item_offset);
        this.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                Log.d(TAG, "getItemOffsets: " + position);
                outRect.bottom = mRoomItemOffset;
                if (position == 0) {
                    return;
                }
                // Each column gets 12dp of horizontal inset in total (0+12, 3+9, 6+6, 9+3, 12+0),
                // so all cells shrink equally and stay the same width. Neighbouring gaps are all
                // 15dp (12+3, 9+6, 6+9, 3+12), and the outer edges stay flush. Example: position 6
                // gives (6−1)%5 = 0, the left column. A detached view gives −1, and (−2)%5 is −2
                // in Java, so no case matches and only the bottom offset applies.
                switch ((position-1) % ROOM_PAGE_DEVICE_COLUMN) {
                    case 0:// 第一个
                        outRect.left = 0;
                        outRect.right = DisplayUtils.dp2px(getContext(), 12.0F);
                        break;
                    case 1:
                        outRect.left = DisplayUtils.dp2px(getContext(), 3.0F);
                        outRect.right = DisplayUtils.dp2px(getContext(), 9.0F);
                        break;
                    case 2:// 中间
                        outRect.left = DisplayUtils.dp2px(getContext(), 6.0F);
                        outRect.right = DisplayUtils.dp2px(getContext(), 6.0F);
                        break;
                    case 3:
                        outRect.left = DisplayUtils.dp2px(getContext(), 9.0F);
                        outRect.right = DisplayUtils.dp2px(getContext(), 3.0F);
                        break;
                    case 4:// 最后
                        outRect.left = DisplayUtils.dp2px(getContext(), 12.0F);
                        outRect.right = 0;
                        break;
                }
            }
        });
        // Without an animator, the frequent notifyDataSetChanged calls redraw at once instead of
        // cross-fading.
        this.mRecyclerView.setItemAnimator(null);
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling comes to rest at the very top, the host MainActivity is asked to
                // show its settings entry.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1) && getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).showSetting();
                }
            }
        });

        // The same busy check as mDeviceListRefreshRunnable. Here the first attempt is posted with
        // no delay; later retries use the runnable's own delay.
        if (this.mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || this.mRecyclerView.isInLayout() || this.mRecyclerView.isComputingLayout()) {
            getActivity().getWindow().getDecorView().removeCallbacks(this.mDeviceListRefreshRunnable);
            getActivity().getWindow().getDecorView().post(this.mDeviceListRefreshRunnable);
        }else{
            if (this.mAdapter != null && !getActivity().isFinishing() && !getActivity().isDestroyed()){
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.room_device_pager_fragment_new, container, false);
        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.home_devices_list);
        return mRoot;
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops a pending deferred refresh so it cannot run after the fragment is destroyed.
        getActivity().getWindow().getDecorView().removeCallbacks(mDeviceListRefreshRunnable);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Resets the load flags so a newly created view starts from the unloaded state.
        mIsLazyLoaded = false;
        mIsPrepared = false;
        // Removes any pending position check tied to the view being destroyed.
        this.mRecyclerView.removeCallbacks(this.mCheckPositionRunnable);
    }

    public void onNewDeviceDataArrived(List<Device> list) {
        // Ignored until the adapter exists and on non-device tabs; the list is taken by reference,
        // not copied.
        if (getAdapter() != null && list != null && getTabType().equals(DEVICE)) {
            this.mDevices = list;
            mAdapter.setData(mDevices);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onResume() {
        super.onResume();
    }


    public void onVisible() {

    }

    public void refreshAll(String roomId, String roomName, List<Device> list) {
        try {
            // A null list makes this log call throw before any field is set. The catch below
            // swallows it, so the call then changes nothing.
            Log.d(TAG, "refreshAll: " + roomId + "  " + roomName + "  " + list.size());
            this.mRoomId = roomId;
            this.mRoomName = roomName;
            this.mDevices = list;
            // Fields are stored even when no adapter exists yet, so a later onActivityCreated
            // picks them up.
            if (getAdapter() != null && !ActivityUtils.isActivityDestroyed(getActivity())) {
                // The update is moved to the UI thread because callers may be on other threads.
                // The lambda reads the fields when it runs, so it uses the newest values.
                getActivity().runOnUiThread(() -> {
                    mAdapter.setRoomInfo(mRoomId, mRoomName);
                    mAdapter.setData(mDevices);
                    mAdapter.notifyDataSetChanged();
                });
            }
        } catch (Exception e) {
        }
    }

    public void refreshList() {
        Log.d(TAG, "refreshList: ");
        try {
            if (getAdapter() != null && !ActivityUtils.isActivityDestroyed(getActivity())) {
                getActivity().runOnUiThread(() -> getAdapter().notifyDataSetChanged());
            }
        } catch (Exception e) {
        }
    }

    public void refreshOthers(boolean requestScroll) {
        Log.d(TAG, "refreshOthers: ");
        try {
            if (getAdapter() != null && !ActivityUtils.isActivityDestroyed(getActivity())) {
                getActivity().runOnUiThread(() -> {
                    if (mAdapter != null){
                        mAdapter.refreshOthers(requestScroll);
                    }
                    if (mRecyclerView != null){
                        // After the adapter refreshes its other content, the grid returns to its
                        // top.
                        mRecyclerView.scrollToPosition(0);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public void selectFirstChild(boolean requestScroll) {
        if (mRecyclerView != null) {
            int position = 0;
            // Without scenes, the header at 0 is skipped and focus goes to the first device at 1.
            if (isSceneEmpty()){ // 第一个选项为场景
                position = 1;
            }
            LogUtil.d(TAG, "firstRefresh, selectFirst device in fragment  firstItemPosition = " + position);
            // Gives null when that position is not laid out yet; then nothing is focused and the
            // adapter's focus index is left unchanged.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView != null) {
                LogUtil.d(TAG, "firstRefresh, do selectFirstChild");
                holder.itemView.requestFocus();
                // A header view passes focus on to its own first child.
                if (holder.itemView instanceof HomeHeaderView){
                    ((HomeHeaderView) holder.itemView).selectFirstChild();
                }
                if (mAdapter != null){
                    mAdapter.setFocusIndex(position);
                }
            }
        }
    }

    public void selectToDevice() {
        if (mRecyclerView != null) {
            LogUtil.d("RoomDevicesFragment", "firstRefresh, selectFirstChild in fragment");
            // Position 1 is the first device cell after the full-width header.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(1);
            if (holder != null && holder.itemView != null) {
                LogUtil.d("RoomDevicesFragment", "firstRefresh, do selectFirstChild");
                holder.itemView.requestFocus();
                if (mAdapter != null) {
                    mAdapter.setFocusIndex(1);
                }
            }
        }
    }

    public void setAdapter(RecyclerDeviceAdapter recyclerDeviceAdapter) {
        // A null argument leaves the current adapter in place.
        if (recyclerDeviceAdapter != null) {
            this.mAdapter = recyclerDeviceAdapter;
        }
    }

    public void setFocusedPosition(int index) {
        if (this.mAdapter != null) {
            this.mAdapter.setFocusIndex(index);
        }
    }

    public void setRoomName(String str) {
        this.mRoomName = str;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // This hint can arrive before onActivityCreated, hence the null check on the adapter;
        // becoming visible refreshes the adapter's other content without scrolling.
        if (isVisibleToUser) {
            Log.d(TAG, "setUserVisibleHint: " + mRoomId + "   " + mRoomName);
            if (mAdapter != null){
                mAdapter.refreshOthers(false);
            }
        }
    }

    public String toString() {
        // Lets the fragment print as its custom tag, or "" without arguments.
        return getCustomTag();
    }

    public RoomDevicesFragment(Context context, List<Device> list, String tag, String roomId, String roomName, int index) {
        // Tab type and tag go into the arguments, which the framework keeps across recreation.
        // Room id, name, devices and index are only in fields.
        Bundle bundle = new Bundle();
        bundle.putString(TAB_TYPE, DEVICE);
        bundle.putString("RoomDevicesFragment", tag);
        setArguments(bundle);
        setRoomName(roomName);
        mRoomId = roomId;
        mDevices = list;
        this.mIndex = index;
    }

    public boolean checkLeftEdgeOutScreen() {
        // Always reports that the left edge is on screen.
        return false;
    }

}

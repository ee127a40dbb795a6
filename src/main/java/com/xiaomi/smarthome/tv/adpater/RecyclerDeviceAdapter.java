/*
 * Lists one room's devices behind a header row at position 0, so device rows map to mData[position
 * - 1]. The focused row is tracked two ways: as an adapter position in focusPosition, and as an id
 * in mFocusItemDid. That id is the device did, "camera" for a device without one, or "id_header"
 * for the header, so focus can be found again after the data changes. A focused device scrolls the
 * list to bring itself near the middle, which needs setRecyclerView to have been called first.
 * Binding the header passes the room info and a one-shot force-refresh flag to HomeHeaderView,
 * which reports back whether the room's scene list is empty.
 */
package com.xiaomi.smarthome.tv.adpater;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.HomeHeaderView;
import com.xiaomi.smarthome.tv.ui.view.tab.DeviceTabView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RecyclerDeviceAdapter extends RecyclerAdapterBase<RecyclerDeviceAdapter.MyViewHolder, Device> {
    private static final String TAG = "RecyclerDeviceAdapter";
    /**
     * Stored as the focus id while the header has focus, and set as the header view's tag.
     */
    public static final String FOCUS_ID_HEADER = "id_header";
    /**
     * Stands in for a device whose did is null, both as a view tag and in focus lookups.
     */
    public static final String CAMERA_TAG = "camera";
    private Activity mContext;
    private List<Device> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_DEVICE = 2;
    private String mRoomId;
    private String mRoomName;
    /**
     * True after construction and after setRoomInfo, then cleared by the next header bind, so only
     * the first header bind for a room forces a scene refresh.
     */
    private boolean mForceRefreshScene = true;
    private boolean isSceneEmpty = false;
    /**
     * Adapter position of the focused row, header included. -1 means not yet known, which makes
     * getFocusPosition search by id.
     */
    public int focusPosition = -1;

    public void setRoomInfo(String roomId, String roomName) {
        mRoomId = roomId;
        mRoomName = roomName;
        // Re-arms the flag so the header reloads scenes for the new room on its next bind.
        mForceRefreshScene = true;
    }

    public boolean isSceneEmpty() {
        return isSceneEmpty;
    }

    public RecyclerDeviceAdapter(Activity context) {

        mContext = context;
    }

    @Override
    public List<Device> getData() {
        return mData;
    }

    @Override
    public void setData(List<Device> list) {
        // Copies the caller's items into the adapter's own list, and a null list leaves it empty.
        // No observer is notified here.
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
    }

    @Override
    public RecyclerDeviceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("jcj9", "onCreateViewHolder :viewType = " + viewType);
        View inflate;
        // viewType 1 (header) uses tab_item_header; every other type uses the device layout.
        if (viewType == ITEM_TYPE_HEADER) {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.tab_item_header, parent, false);
        } else {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.device_tab_view, parent, false);
        }
        MyViewHolder myViewHolder = new MyViewHolder(inflate,viewType);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerDeviceAdapter.MyViewHolder holder, int position) {
        // With the header at 0, adapter position 3 binds mData.get(2). Only device holders are
        // made non-recyclable.
        if (position == 0) {
            holder.bindHeader();
        } else {
            holder.setIsRecyclable(false);
            holder.bindDevices(mData.get(position - 1), position);
        }
    }

    private String mFocusItemDid = "";

    /**
     * Returns the cached position when it is set. Otherwise it resolves mFocusItemDid: an empty id
     * gives -1, the header id gives 0, and a did found at list index 2 gives 3. The result,
     * including -1, is cached in focusPosition.
     */
    public int getFocusPosition() {
        if (focusPosition != -1) {
            return focusPosition;
        }
        if (TextUtils.isEmpty(mFocusItemDid)) {
            LogUtil.d(TAG, "focus device item pos is " + -1);
            focusPosition = -1;
            return -1;
        } else {
            if (TextUtils.equals(mFocusItemDid, FOCUS_ID_HEADER)) {
                return 0;
            }
            int pos = -1;
            for (int i = 0; i < mData.size(); i++) {
                // A null did is compared as "camera", matching the tag bindDevices gives such a
                // device. So with several such devices, the first one wins.
                if (mFocusItemDid.equals(mData.get(i).did == null ? CAMERA_TAG : mData.get(i).did)) {
                    // adapter positions are shifted by the header
                    pos = i + getHeaderCount();
                    break;
                }
            }
            focusPosition = pos;
            LogUtil.d(TAG, "focus device item pos is " + pos);
            return pos;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerDeviceAdapter.MyViewHolder holder) {
        // Stops the device view's refresh when it leaves the window, and again when its holder is
        // recycled.
        if (holder.itemView instanceof DeviceTabView) {
            ((DeviceTabView) holder.itemView).stopRefresh();
        }
    }

    @Override
    public void onViewRecycled(RecyclerDeviceAdapter.MyViewHolder holder) {
        Log.d("jcj9", "onViewRecycled: " + holder.itemView.getTag() +
                ", position: " + holder.getAdapterPosition());
        if (holder.itemView instanceof DeviceTabView) {
            ((DeviceTabView) holder.itemView).stopRefresh();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView,int type) {
            super(itemView);
        }

        /**
         * The scroll amount comes from the view's top plus the list's on-screen top, minus half of
         * (visible bottom − view height). For example, height 200, rect 100..1000 and top 600 give
         * h = 800 and a scroll of 600 + 100 − 400 = 300.
         */
        private void scrollToMiddleH(View v) {
            int height = v.getHeight();
            Rect rect = new Rect();
            mRecyclerView.getGlobalVisibleRect(rect);
            int h = rect.bottom - height;
            int top = v.getTop();
            Log.d(TAG, "scrollToMiddleH: " + height + "  " + rect.top + "  " + rect.bottom + "  " + h + "  " + top);
            mRecyclerView.smoothScrollBy(0, top + rect.top - h / 2);
        }

        /**
         * Looks up, by reflection, a smoothScrollBy overload on the list's runtime class that
         * takes an interpolator and a duration, then calls it with 700. Any reflection failure is
         * printed and the list stays where it is.
         */
        private void scrollToAmount(RecyclerView recyclerView, int x, int y) {
            try {
                Method smoothScrollByMethod = recyclerView.getClass().getDeclaredMethod("smoothScrollBy", new Class[]{int.class, int.class, Interpolator.class, int.class});
                smoothScrollByMethod.invoke(recyclerView, new Object[]{x, y, new AccelerateDecelerateInterpolator(), 700});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * i is the adapter position, already shifted by the header. The tag set here is the same
         * key that getFocusPosition and setFocusIndex match against.
         */
        public void bindDevices(Device device, final int i) {
            if (device.getDid() != null) {
                itemView.setTag(device.getDid());
            } else {
                itemView.setTag(CAMERA_TAG);
            }
            ((DeviceTabView) itemView).setDevice(device);

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        // On focus gain, the id and position are recorded so focus can be
                        // restored, and the row is scrolled toward the middle.
                        mFocusItemDid = (String) itemView.getTag();
                        focusPosition = i;
                        LogUtil.d("adapter", "focus " + focusPosition);
                        scrollToMiddleH(view);
                    } else {
                        LogUtil.d("adapter", "unfocus ");
                    }
                    // Forwards both focus gain and focus loss to the device view.
                    if (itemView instanceof DeviceTabView) {
                        ((DeviceTabView) itemView).onFocus(b);
                    }
                }
            });
        }

        public void bindHeader() {
            if (itemView instanceof HomeHeaderView) {
                // With an empty room id the header is left unbound, so no listener, refresh or tag
                // is set.
                if (!TextUtils.isEmpty(mRoomId)) {
                    ((HomeHeaderView) itemView).setRoomInfo(mRoomId, mRoomName, mContext);
                    ((HomeHeaderView) itemView).setListener(new HomeHeaderView.HeaderListener() {
                        @Override
                        public void onHeaderFocus() {
                            mFocusItemDid = FOCUS_ID_HEADER;
                            focusPosition = 0;
                        }

                        @Override
                        public void setSceneEmpty(boolean isEmpty) {
                            Log.d(TAG, "setSceneEmpty: " + isEmpty);
                            isSceneEmpty = isEmpty;
                        }
                    });
                    ((HomeHeaderView) itemView).refreshView(mForceRefreshScene, mData == null || mData.size() == 0);
                    mForceRefreshScene = false;
                    itemView.setTag(FOCUS_ID_HEADER);
                }
            }
        }
    }

    public String getFocusItemDid() {
        return mFocusItemDid;
    }

    /**
     * index is an adapter position: 0 means the header, and n > 0 means mData.get(n - 1), so index
     * 2 takes the did of mData.get(1). Here an empty or null did becomes "camera". An index past
     * the data keeps the old id but still sets focusPosition.
     */
    public void setFocusIndex(int index) {
        focusPosition = index;
        if (index < 0) {
            mFocusItemDid = "";
        } else if (index == 0) {
            mFocusItemDid = FOCUS_ID_HEADER;
        } else {
            if (mData != null && mData.size() > index - 1) {
                mFocusItemDid = TextUtils.isEmpty(mData.get(index - 1).did) ? CAMERA_TAG : mData.get(index - 1).did;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so an empty room still has one row.
        return mData != null && mData.size() != 0 ? mData.size() + getHeaderCount() : getHeaderCount();
    }

    /**
     * Rebinds only the header row, with the chosen force flag.
     */
    public void refreshOthers(boolean forceRefresh) {
        mForceRefreshScene = forceRefresh;
        notifyItemChanged(0);
    }

    /**
     * Finds the first device with a matching did and rebinds its row at list index + 1. An unknown
     * did changes nothing.
     */
    public void refreshItem(String did) {
        int pos = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals(did, mData.get(i).getDid())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            // adapter positions are shifted by the header
            notifyItemChanged(pos + getHeaderCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns ITEM_TYPE_HEADER for position 0 and ITEM_TYPE_DEVICE for every other position.
        if (position == 0) return 1;
        return 2;
    }

    public int getHeaderCount() {
        return 1;
    }

    /**
     * Must be called before any device row gains focus, because scrollToMiddleH reads this list.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }
}

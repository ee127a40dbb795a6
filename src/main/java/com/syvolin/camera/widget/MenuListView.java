/*
 * Lists the items of a Menu in a RecyclerView, one row each, with an indicator shown on checked
 * items. init must run before any row is bound or clicked, since the adapter reads the menu stored
 * there. It picks a remembered index: either the one stored through SPUtil under
 * DEVICE_QUALITY_KEY plus the device id, or the first exclusive-checkable checked item. Row clicks
 * come back to onClick, which toggles checkable items, refreshes the rows involved, forwards the
 * item to the listener and may store the new index for the device.
 */
package com.syvolin.camera.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.xiaomi.smarthome.tv.core.utils.SPUtil;

public class MenuListView extends RecyclerView implements View.OnClickListener {
    static class ItemViewHolder extends ViewHolder {
        public TextView title;
        public ImageView right;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(ViewIds.title);
            right = (ImageView) view.findViewById(ViewIds.right);
        }
    }

    class MenuAdapter extends Adapter<ItemViewHolder> {
        /**
         * The menu argument is not kept; rows read the enclosing view's mMenu, and this sets the
         * enclosing view's inflater used by onCreateViewHolder.
         */
        public MenuAdapter(Context context, Menu menu) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return mMenu.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            MenuItem item = mMenu.getItem(position);
            holder.title.setText(item.getTitle());
            holder.right.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);

            // When the remembered row is bound, it takes focus through the parent of its indicator
            // icon.
            if (position == mLastClickedIndex) {
                ((View)holder.right.getParent()).requestFocus();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(LayoutIds.menu_item_layout, parent, false);
            // Every row shares the enclosing view as its click listener, which maps the row back
            // to its position in onClick.
            view.setOnClickListener(MenuListView.this);
            return new ItemViewHolder(view);
        }
    }
    /**
     * Prefix of the stored key; the device id is appended, so each device keeps its own index.
     */
    public static final String DEVICE_QUALITY_KEY = "device_quliaty_key";
    private Context mContext;
    private LayoutInflater mInflater;
    private Menu mMenu;
    private SideMenu.OnMenuItemClickListener mListener;
    /**
     * -1 means no row has been chosen yet.
     */
    private int mLastClickedIndex = -1;
    private String mDid;

    public MenuListView(Context context) {
        super(context);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the first item that passes isExclusiveCheckable() and is checked, or -1 if none does.
     */
    private int findExclusiveCheckedItem(Menu menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item instanceof MenuItemImpl) {
                if (((MenuItemImpl) item).isExclusiveCheckable() && item.isChecked()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void init(Menu menu, String did) {
        mContext = getContext();
        this.mMenu = menu;
        this.mDid = did;
        // Restore the selection saved for this device, unless this is the video quality menu
        if (mLastClickedIndex == -1
                && !TextUtils.isEmpty(this.mDid)
                && mMenu != null
                && mMenu.size() > 0
                && !TextUtils.equals(mMenu.getItem(0).getTitle(), mContext.getString(StringIds.video_quality))) {
            // With nothing stored the default is 0, so the first row is chosen.
            mLastClickedIndex = SPUtil.get().getInt(DEVICE_QUALITY_KEY + mDid, 0);
        } else {
            // Reached when the view was already initialised, there is no device id, the menu is
            // empty, or it is the video quality menu.
            mLastClickedIndex = findExclusiveCheckedItem(mMenu);
        }
        setLayoutManager(new LinearLayoutManager(mContext));
        setAdapter(new MenuAdapter(mContext, menu));
        // The stored index may not fit the current menu, so it is checked against the menu's size
        // before use.
        if (mLastClickedIndex >= 0 && menu.size() > mLastClickedIndex) {
            menu.getItem(mLastClickedIndex).setChecked(true);
        }
    }

    public void onClick(View v) {
        // Negative when the clicked view has no layout position, in which case the click is
        // ignored.
        int index = getChildLayoutPosition(v);
        if (index >= 0) {
            MenuItem item = mMenu.getItem(index);
            if (item.isCheckable()) {
                // Toggles rather than sets, so clicking a checked item unchecks it.
                item.setChecked(!item.isChecked());
                getAdapter().notifyItemChanged(index);
                if(mLastClickedIndex != index){
                    // The previously clicked row is also redrawn, so its indicator matches its
                    // current check state.
                    getAdapter().notifyItemChanged(mLastClickedIndex);
                }
            }
            // Recorded even for items that are not checkable, so it also drives focus and what is
            // saved below.
            mLastClickedIndex = index;
            if (mListener != null) {
                mListener.onMenuItemClicked(item);
            }
            // Saved only with a device id and when the menu's first item title is not the video
            // quality string.
            if (!TextUtils.isEmpty(mDid) && !TextUtils.equals(mMenu.getItem(0).getTitle(), mContext.getString(StringIds.video_quality))) {
                SPUtil.get().putInt(DEVICE_QUALITY_KEY + mDid, mLastClickedIndex);
            }
        }
    }

    public void setOnMenuItemClickListener(SideMenu.OnMenuItemClickListener listener) {
        mListener = listener;
    }
}

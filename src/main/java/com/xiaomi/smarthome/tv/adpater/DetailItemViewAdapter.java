/*
 * Supplies a list view with one DetailItemView1 per bean, reusing a recycled row when it can. Each
 * row gets the bean's title, content, arrows, value range or toggle support, focus, support and
 * loading state. The bean's left and right press flags are consumed while binding, so each press
 * plays its arrow animation once.
 */
package com.xiaomi.smarthome.tv.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.smarthome.tv.ui.view.DetailItemView1;
import com.xiaomi.smarthome.tv.ui.view.bean.ItemDetailV2Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a device page's list, each a DetailItemView1 styled from its ItemDetailV2Bean: the
 * focus, support and loading state, the value range and a one-time arrow flash for a press.
 */
public class DetailItemViewAdapter extends BaseAdapter {
    private final Context mContext;
    private List<ItemDetailV2Bean> mData = new ArrayList<>();

    public DetailItemViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy; callers must still call notifyDataSetChanged before
     * the list redraws.
     */
    public void setDataSource(List<ItemDetailV2Bean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ItemDetailV2Bean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled DetailItemView1 is reused; any other view is replaced with a new one.
        DetailItemView1 view = convertView instanceof DetailItemView1
                ? (DetailItemView1) convertView : new DetailItemView1(mContext);
        ItemDetailV2Bean bean = mData.get(position);
        view.setTitle(bean.getTitle());
        view.setContent(bean.getContent());
        if (bean.isHasArrows()) {
            view.visibleArrows();
        } else {
            view.invisibleArrows();
        }
        float[] extra = bean.getExtraFloat();
        // A float array switches the row to range mode with toggling off: index 0 is the current
        // value, and indices 1 to 3 go to setFloatLimit in that order.
        if (extra != null) {
            view.setSupportToggle(false);
            view.setFloatLimit(extra[1], extra[2], extra[3]);
            view.setFloatCurrent(extra[0]);
        } else {
            view.setSupportToggle(bean.isSupportToggle());
        }
        view.setFocus(bean.isFocus());
        view.setSupport(bean.isSupport());
        if (bean.isProcess()) {
            view.startProcess();
        }
        // The flag is reset before the animation so the next rebind doesn't repeat it. When both
        // flags are 1, left wins and the right flag stays set for a later bind.
        if (bean.getOnDPadLeftPress() == 1) {
            bean.setOnDPadLeftPress(0);
            view.onDPadLeftPress();
        } else if (bean.getOnDPadRightPress() == 1) {
            bean.setOnDPadRightPress(0);
            view.onDPadRightPress();
        }
        return view;
    }
}

/*
 * Holds the room tabs in a horizontal list and a settings entry that opens PrivacyPreActivity, and
 * moves focus between them on remote keys. Positions 0 to count-1 are tabs and position count
 * stands for the settings entry. originPosition marks the room shown and the adapter's
 * selectedPosition marks the focused tab.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerRoomAdapter;
import com.xiaomi.smarthome.tv.ui.PrivacyPreActivity;

import java.util.List;

/**
 * The title bar of the home: the room tabs, the consumables badge and the settings entry. Left
 * and Right move between the tabs and the settings entry; Enter opens the focused room.
 */
public class HomeTitleView extends LinearLayout {
    private RecyclerView mRoomList;
    private TextView mConsumables;
    private View mSetting;
    private RecyclerRoomAdapter mAdapter;

    public HomeTitleView(Context context) {
        super(context);
    }

    public HomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.home_title_view, this);
        mRoomList = findViewById(R.id.room_list);
        mConsumables = findViewById(R.id.consumable_count);
        mSetting = findViewById(R.id.title_setting);
        mRoomList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSetting.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), PrivacyPreActivity.class)));
    }

    /** The tabs are rebuilt only when the names or the current room change. */
    public void setRoomInfo(Activity activity, List<String> names, int index, RecyclerRoomAdapter.ItemListener listener) {
        // Returns early when the data repeats, which leaves the tabs and their focus untouched.
        if (mAdapter != null && mAdapter.originPosition == index && mAdapter.getData().equals(names)) {
            return;
        }
        if (mAdapter == null) {
            // The click callback records the chosen tab as the shown room before telling the
            // listener. The listener from the first call is the one kept for all later clicks.
            mAdapter = new RecyclerRoomAdapter(activity, index, pos -> {
                mAdapter.originPosition = pos;
                listener.onItemClick(pos);
            });
            mRoomList.setAdapter(mAdapter);
        }
        mAdapter.originPosition = index;
        mAdapter.setData(names);
        mAdapter.notifyDataSetChanged();
    }

    /** Focuses the tab of the room that is shown. */
    public void selectFirstChild() {
        if (mAdapter == null) {
            return;
        }
        // max with 0 turns a negative originPosition into the first tab; a tab that is not laid
        // out yet gets no focus.
        View tab = mRoomList.getLayoutManager().findViewByPosition(Math.max(mAdapter.originPosition, 0));
        if (tab != null) {
            tab.requestFocus();
        }
    }

    public void showComsumbleData(boolean show, int count) {
        mConsumables.setVisibility(show ? View.VISIBLE : View.GONE);
        mConsumables.setText(String.valueOf(count));
    }

    public void showOrHideSetting(boolean show) {
        // INVISIBLE keeps the entry's space in the layout, and onKeyDown will not move focus to it
        // while it is not visible.
        mSetting.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAdapter == null) {
            return false;
        }
        int count = mAdapter.getItemCount();
        // With the settings entry focused, the position is taken as count. For example, with three
        // tabs and settings focused, pos is 3, and Left makes it 2, focusing the last tab.
        int pos = mSetting.hasFocus() ? count : mAdapter.selectedPosition;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            pos += keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
            // Right from the last tab reaches settings only if settings is visible. Moves past
            // either end are consumed with no change, so focus cannot leave the bar sideways.
            if (pos == count && mSetting.getVisibility() == View.VISIBLE) {
                mSetting.requestFocus();
            } else if (pos >= 0 && pos < count) {
                // Scrolls first to bring the tab into view. findViewByPosition can still return
                // null until the next layout, and then focus stays where it is.
                mRoomList.scrollToPosition(pos);
                View tab = mRoomList.getLayoutManager().findViewByPosition(pos);
                if (tab != null) {
                    tab.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Enter and centre act on the same position: the settings entry at count, otherwise
            // the tab at pos if it is laid out.
            View target = pos == count ? mSetting : mRoomList.getLayoutManager().findViewByPosition(pos);
            if (target != null) {
                target.performClick();
            }
            return true;
        }
        return false;
    }
}

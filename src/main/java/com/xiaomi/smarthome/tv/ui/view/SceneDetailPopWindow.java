/*
 * Builds a popup from the scene_detail_pop_window layout with three items; clicking one sends a
 * local broadcast carrying that item's tab number and then closes the popup. The constructor wires
 * the items and hides sort and top when onlyOne is set. show then drops the popup below the anchor
 * and puts focus on the edit item, so the remote can move through the items at once.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.smarthome.tv.R;

/**
 * The menu of a long-pressed home scene: edit (1), sort (2) or move to top (3), sent to
 * SceneActivity as the scene_change_mode broadcast. With only one home scene, only edit is
 * offered.
 */
public class SceneDetailPopWindow extends PopupWindow {
    /**
     * The action and the extra key are public so a receiver can register for the action and read
     * the tab number under KEY_SELECT_TAB.
     */
    public static final String ACTION_CHANGE_MODE = "com.xiaomi.smarthome.tv.scene_change_mode";
    public static final String KEY_SELECT_TAB = "key_select_tab";
    private final Activity mActivity;

    public SceneDetailPopWindow(Activity activity, View anchor, boolean onlyOne) {
        // The last argument makes the popup focusable, so D-pad key events reach its items.
        super(LayoutInflater.from(activity).inflate(R.layout.scene_detail_pop_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        View root = getContentView();
        bind(root.findViewById(R.id.pop_edit), 1);
        bind(root.findViewById(R.id.pop_sort), 2);
        bind(root.findViewById(R.id.pop_top), 3);
        // Items are hidden after they are bound, so their listeners still exist, but GONE views
        // cannot take focus or clicks.
        if (onlyOne) {
            root.findViewById(R.id.pop_sort).setVisibility(View.GONE);
            root.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }
    }

    private void bind(View item, int tab) {
        // The lambda captures the tab number. LocalBroadcastManager delivers only to receivers in
        // this process, and the popup dismisses itself right after sending.
        item.setOnClickListener(v -> {
            Intent intent = new Intent(ACTION_CHANGE_MODE);
            intent.putExtra(KEY_SELECT_TAB, tab);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
            dismiss();
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
        // Focus is requested after showAsDropDown because the content view must be attached to a
        // window before it can take focus.
        getContentView().findViewById(R.id.pop_edit).requestFocus();
    }
}

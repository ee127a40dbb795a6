/*
 * Shows the current room's home scenes from SceneDataUtil in a horizontal list. The adapter is
 * created on the first setRoomInfo and reused for later rooms. refreshView toggles the no-devices
 * notice and renders, rebuilding the lists when forced. A receiver registered while the view is
 * attached rebuilds them on each scene refresh broadcast.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerSceneAdapter;
import com.xiaomi.smarthome.tv.model.SceneForUI;
import com.xiaomi.smarthome.tv.scene.SceneDataUtil;

import java.util.List;

/**
 * The first row of the room grid: the room's home scenes and the "all scenes" item. A forced
 * refresh asks MainDataManager for the scenes (at most every ten minutes); the scene refresh
 * broadcast shows the new ones.
 */
public class HomeHeaderView extends LinearLayout {

    public interface HeaderListener {
        void onHeaderFocus();

        void setSceneEmpty(boolean isEmpty);
    }

    private RecyclerView mSceneList;
    private View mNoDevices;
    private RecyclerSceneAdapter mAdapter;
    private HeaderListener mListener;
    private String mRoomId;
    /**
     * Each broadcast rebuilds the lists from the cache, so new cloud data and a newly stored order
     * both appear.
     */
    private final BroadcastReceiver mSceneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            render(true);
        }
    };

    public HomeHeaderView(Context context) {
        super(context);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSceneList = findViewById(R.id.scene_list);
        mNoDevices = findViewById(R.id.no_devices_in_room);
        mSceneList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setRoomInfo(String roomId, String roomName, Activity activity) {
        mRoomId = roomId;
        if (mAdapter == null) {
            mAdapter = new RecyclerSceneAdapter(activity, roomId, roomName);
            mAdapter.setShowAllItem(true);
            // setListener and setRoomInfo can come in either order. The listener is handed to the
            // adapter when it is created and again whenever it is set later.
            mAdapter.setHeaderListener(mListener);
            mSceneList.setAdapter(mAdapter);
        }
        mAdapter.updateRoomIdAndName(roomId, roomName);
    }

    public void setListener(HeaderListener listener) {
        mListener = listener;
        if (mAdapter != null) {
            mAdapter.setHeaderListener(listener);
        }
    }

    public void refreshView(boolean force, boolean noDevices) {
        mNoDevices.setVisibility(noDevices ? View.VISIBLE : View.GONE);
        if (force) {
            MainDataManager.getInstance().checkSceneData();
        }
        render(force);
    }

    private void render(boolean rebuild) {
        // Before the first setRoomInfo there is no adapter or room id, so nothing is rendered.
        if (mAdapter == null) {
            return;
        }
        List<SceneForUI> scenes = SceneDataUtil.getInstance().getHomePageSceneListByRoom(mRoomId, rebuild);
        mAdapter.setData(scenes);
        // The row is hidden when it has no scenes, and the listener is told whether it is empty
        // either way.
        mSceneList.setVisibility(scenes.isEmpty() ? View.GONE : View.VISIBLE);
        if (mListener != null) {
            mListener.setSceneEmpty(scenes.isEmpty());
        }
    }

    public void selectFirstChild() {
        // findViewByPosition returns null when item 0 is not laid out, for example before the
        // first layout pass or after scrolling away; focus is then left as it is.
        View first = mSceneList.getLayoutManager().findViewByPosition(0);
        if (first != null) {
            first.requestFocus();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(SceneDataUtil.ACTION_REFRESH_SCENE);
        // From Android 13 the receiver's export flag can be given. Not exported, it receives only
        // the app's own broadcasts and system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(mSceneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mSceneReceiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so each attach registers once and
        // each detach unregisters once.
        getContext().unregisterReceiver(mSceneReceiver);
    }
}

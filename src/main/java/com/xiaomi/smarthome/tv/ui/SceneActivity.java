/*
 * Lists a room's scenes in two grids, the home-page scenes and the others, and lets the user
 * rearrange them with the remote. A local broadcast switches mCurrentMode: in mode 1 a click moves
 * a scene between the two lists, in mode 2 the left and right keys shift the focused home scene,
 * and tab type 3 moves the focused item to the top. The adapters report focus through
 * onFocusChange, which sets mFoucusType and mFoucusPosition for those edits. On destroy, the home
 * order is compared with the one loaded at start, and only a changed order is stored and
 * announced.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerSceneSelectAdapter;
import com.xiaomi.smarthome.tv.model.SceneForUI;
import com.xiaomi.smarthome.tv.scene.SceneDataUtil;

import java.util.List;

public class SceneActivity extends AppCompatActivity implements RecyclerSceneSelectAdapter.ItemListener {

    private static final String TAG = "SceneActivity";

    /**
     * Both grids use five columns.
     */
    private static final int COLUMNS_COUNT = 5;

    RecyclerSceneSelectAdapter mHomeApater;
    RecyclerView mHomeSceneList;
    RecyclerSceneSelectAdapter mOtherAdapter;
    RecyclerView mOtherSceneList;
    TextView mRoomNameTv;
    TextView mTv1;
    TextView mTv2;
    TextView mTv3;
    TextView mHomeTitle;
    TextView mAllTitle;

    private List<SceneForUI> mHomeDatas;
    private List<SceneForUI> mOtherDatas;

    private String mRoomId = "";
    private String mRoomName = "";

    /**
     * Comma-joined home scene ids as first loaded; saveData compares against this to decide
     * whether anything changed.
     */
    private String mDataOrderStr = "";

    /**
     * 0 is normal browsing, 1 moves scenes between lists and 2 sorts with left and right; BACK
     * returns to 0.
     */
    private int mCurrentMode = 0;//默认普通

    private BroadcastReceiver receiver = new BroadcastReceiver() {//排序模式的改变与退出
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.xiaomi.smarthome.tv.scene_change_mode")) {
                // A missing extra gives 0, which changeMode ignores.
                int tabType = intent.getIntExtra("key_select_tab", 0);
                changeMode(tabType);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);

        // getStringExtra gives null when an extra is absent; mRoomName is then shown as is, and
        // mRoomId is passed on to SceneDataUtil.
        mRoomId = getIntent().getStringExtra("roomId");
        mRoomName = getIntent().getStringExtra("name");
        // initView must run first, because initData hands data to the adapters and views that
        // initView creates.
        initView();
        initData();
    }

    private void changeMode(int tabType) {
        // Types 1 and 2 become the current mode and refresh both grids, type 3 keeps the mode and
        // moves the focused item to the top, and any other value does nothing.
        if (tabType == 1) {
            mCurrentMode = tabType;
            notifyNormal();
        } else if (tabType == 2) {
            mCurrentMode = tabType;
            notifyNormal();
        } else if (tabType == 3) {
            itemToTop();
        }

    }


    private void initData() {
        mHomeDatas = SceneDataUtil.getInstance().getHomePageSceneListByRoom(mRoomId, false);
        mOtherDatas = SceneDataUtil.getInstance().getOtherSceneListByRoom(mRoomId);
        // The stored order for the room; when it is empty, the order of the list just loaded
        // becomes the baseline, so a screen left untouched saves nothing.
        mDataOrderStr = SceneDataUtil.getInstance().getSceneListOrder(mRoomId);
        if (TextUtils.isEmpty(mDataOrderStr)) {//初始化
            mDataOrderStr = getLocalOrderStr();
        }
        if (mOtherDatas.size() > 0) {
            mAllTitle.setVisibility(View.VISIBLE);
            mOtherSceneList.setVisibility(View.VISIBLE);
        } else {
            mAllTitle.setVisibility(View.GONE);
            mOtherSceneList.setVisibility(View.GONE);
        }
        mHomeApater.setData(mHomeDatas);
        mOtherAdapter.setData(mOtherDatas);
    }

    private void initView() {
        mRoomNameTv = (TextView) findViewById(R.id.name);
        mTv1 = (TextView) findViewById(R.id.tv1);
        mTv2 = (TextView) findViewById(R.id.tv2);
        mTv3 = (TextView) findViewById(R.id.tv3);

        mHomeTitle = (TextView) findViewById(R.id.tv_home_title);
        mAllTitle = (TextView) findViewById(R.id.tv_all_title);

        mHomeSceneList = (RecyclerView) findViewById(R.id.scene_home_list);
        mOtherSceneList = (RecyclerView) findViewById(R.id.scene_all_list);

        mRoomNameTv.setText(mRoomName);

        //初始化RecyclerView
        mHomeApater = new RecyclerSceneSelectAdapter(this, 1, mRoomId, this);
        // The second constructor argument, 1 here and 2 below, tells the adapters apart; elsewhere
        // a focus type of 1 is treated as the home list.
        mHomeApater.setHasStableIds(true);
        mHomeSceneList.setLayoutManager(new GridLayoutManager(this, COLUMNS_COUNT));
        mHomeSceneList.setAdapter(mHomeApater);
        mHomeSceneList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHomeSceneList.setHasFixedSize(true);
        mHomeSceneList.setNestedScrollingEnabled(false);


        mOtherAdapter = new RecyclerSceneSelectAdapter(this, 2, mRoomId, this);
        mOtherAdapter.setHasStableIds(true);
        mOtherSceneList.setLayoutManager(new GridLayoutManager(this, COLUMNS_COUNT));
        mOtherSceneList.setAdapter(mOtherAdapter);
        mOtherSceneList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOtherSceneList.setHasFixedSize(true);
        mOtherSceneList.setNestedScrollingEnabled(false);

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.smarthome.tv.scene_change_mode");
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void itemToTop() {
        // Position 0 is already first in either list, so nothing moves.
        if (mFoucusPosition == 0) {
            Log.d(TAG, "itemToTop: item is top now");
            return;
        }
        // Any focus type other than 1 is treated as the other list.
        if (mFoucusType == 1) {
            SceneForUI sceneForUI = mHomeDatas.get(mFoucusPosition);
            mHomeDatas.remove(mFoucusPosition);
            mHomeDatas.add(0, sceneForUI);
            if (mHomeApater != null) {
                mHomeApater.setMode(mCurrentMode);
                mHomeApater.notifyDataSetChanged();
            }
        } else {
            SceneForUI sceneForUI = mOtherDatas.get(mFoucusPosition);
            mOtherDatas.remove(mFoucusPosition);
            mOtherDatas.add(0, sceneForUI);
            if (mOtherAdapter != null) {
                mOtherAdapter.setMode(mCurrentMode);
                mOtherAdapter.notifyDataSetChanged();
            }
        }
    }

    private void notifyNormal() {
        if (mHomeApater != null) {
            mHomeApater.setMode(mCurrentMode);
            mHomeApater.notifyDataSetChanged();
        }
        if (mOtherAdapter != null) {
            mOtherAdapter.setMode(mCurrentMode);
            mOtherAdapter.notifyDataSetChanged();
        }
        // The three hint labels show only in normal mode.
        if (mCurrentMode != 0) {
            mTv1.setVisibility(View.GONE);
            mTv2.setVisibility(View.GONE);
            mTv3.setVisibility(View.GONE);
        } else {
            mTv1.setVisibility(View.VISIBLE);
            mTv2.setVisibility(View.VISIBLE);
            mTv3.setVisibility(View.VISIBLE);
        }
    }

    private void notifySort(int type) {//排序
        // Sorting acts only on the home list, and positions past its end are ignored.
        if (mFoucusPosition >= mHomeDatas.size()) {
            return;
        }
        if (type == 1) {//表示向左移动
            if (mFoucusPosition == 0) {//当前位置为第一个，不能进行操作
                return;
            }
            SceneForUI item = mHomeDatas.get(mFoucusPosition);
            mHomeDatas.remove(mFoucusPosition);
            // For example, focus at 2 moving left removes the item, reinserts it at 1, signals a
            // move from 2 to 1 and sets focus to 1, so the next press keeps moving the same scene.
            mHomeDatas.add(mFoucusPosition - 1, item);
            if (mHomeApater != null) {
                mHomeApater.notifyItemMoved(mFoucusPosition, mFoucusPosition - 1);
                --mFoucusPosition;
            }
        } else {//向右移动
            if (mFoucusPosition == mHomeDatas.size() - 1) {//当前位置为最后一个，不能进行操作
                return;
            }
            SceneForUI item = mHomeDatas.get(mFoucusPosition);
            mHomeDatas.remove(mFoucusPosition);
            mHomeDatas.add(mFoucusPosition + 1, item);
            if (mHomeApater != null) {
                mHomeApater.notifyItemMoved(mFoucusPosition, mFoucusPosition + 1);
                ++mFoucusPosition;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        // Because saving happens on destroy, leaving the screen by any path stores a changed
        // order.
        saveData();
    }

    private String getLocalOrderStr() {
        StringBuffer buffer = new StringBuffer();
        // Ids are joined with commas and no trailing comma, so ids a, b and c give "a,b,c", and an
        // empty list gives an empty string.
        for (int i = 0; i < mHomeDatas.size(); i++) {
            buffer.append(mHomeDatas.get(i).getId());
            if (i < mHomeDatas.size() - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    private void saveData() {
        String newOrderStr = getLocalOrderStr();
        Log.d(TAG, "saveData: originOrder = " + mDataOrderStr + "   &&newOrder = " + newOrderStr);
        // Storage and both notifications happen only when the home order string differs from the
        // one loaded at start.
        if (!TextUtils.equals(mDataOrderStr, newOrderStr)) {
            SceneDataUtil.getInstance().storeSceneListOrder(mRoomId, newOrderStr);
            SceneDataUtil.getInstance().setHomePageList(mRoomId, mHomeDatas, mOtherDatas);
            //组的顺序有影响
            Intent intent = new Intent("action_refresh_fragment_others");
            intent.putExtra("force", false);
            // The broadcast goes through the application context, which outlives this activity.
            LocalBroadcastManager.getInstance(SmartHomeClient.getAppContext()).sendBroadcast(intent);

            //发送场景刷新的消息
            SceneDataUtil.getInstance().sendDataChangeMessage();
        }
    }

    /**
     * The last focus reported by an adapter: type 1 means the home list, and position is the index
     * within that list.
     */
    private int mFoucusType = 1;
    private int mFoucusPosition = 0;

    @Override
    public void onFocusChange(int type, int position) {
        Log.d(TAG, "onFocusChange: " + type + "   " + position);
        mFoucusType = type;
        mFoucusPosition = position;
    }

    @Override
    public void onItemClick(int post) {
        // Clicks change the lists only in mode 1, and the click position, not mFoucusPosition,
        // picks the item.
        if (mCurrentMode == 1) {
            if (mFoucusType == 1) {
                // The home list always keeps at least one scene.
                if (mHomeDatas.size() == 1) {
                    Toast.makeText(this, "请至少保留一个", Toast.LENGTH_SHORT).show();
                    return;
                }
                SceneForUI sceneForUI = mHomeDatas.get(post);
                mHomeDatas.remove(post);
                mOtherDatas.add(sceneForUI);
                mAllTitle.setVisibility(View.VISIBLE);
                mOtherSceneList.setVisibility(View.VISIBLE);

            } else {//其他列场景移除的话，从首页取出一个来放到其他的列表
                SceneForUI otherSceneForUI = mOtherDatas.get(post);
                mOtherDatas.remove(post);
                // For example, with home [A,B,C,D] and other item X clicked, D goes to the front
                // of the other list and X to the front of home, giving [X,A,B,C]; with three or
                // fewer home items X is only added.
                if (mHomeDatas.size() > 3) { //只有首页长度大于三才可以转换
                    SceneForUI homeSceneForUI = mHomeDatas.get(3);
                    mHomeDatas.remove(3);
                    mOtherDatas.add(0, homeSceneForUI);
                }
                mHomeDatas.add(0, otherSceneForUI);

            }
            // Both grids are fully redrawn, since items may have moved between lists.
            notifyNormal();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK first leaves any edit mode; only in normal mode does it fall through to the
            // default handling, and saveData then runs from onDestroy when the screen closes.
            if (mCurrentMode != 0) {
                mCurrentMode = 0;
                notifyNormal();
                return true;
            } else {
                //默认按了保存并退出的操作
                return super.onKeyDown(keyCode, event);
            }

        }
        // In sort mode every key is consumed, so left and right move the focused home item instead
        // of moving focus.
        if (mCurrentMode == 2) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                notifySort(1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                notifySort(2);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Binds a list of scenes to TV rows, optionally followed by one extra row that opens SceneActivity
 * with the current roomId and name. Callers fill the rows through setData, which copies into the
 * adapter's own list. getItemCount adds one when the extra row is on, and onBindViewHolder treats
 * the last position as that row. Clicking a recommended scene opens RecommandSceneActivity for a
 * result; clicking any other scene starts the progress animation and asks MainDataManager to run
 * it, with a toast on success. Each row's focus listener swaps colours, arrow, icon and progress
 * visibility, and tells the header listener when a row gains focus.
 */
package com.xiaomi.smarthome.tv.adpater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.camera.utils.ToastUtil;
import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.model.SceneForUI;
import com.xiaomi.smarthome.tv.ui.RecommandSceneActivity;
import com.xiaomi.smarthome.tv.ui.SceneActivity;
import com.xiaomi.smarthome.tv.ui.view.HomeHeaderView;
import com.xiaomi.smarthome.tv.ui.view.scene.HorizontalProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses the same holder and layout, since onCreateViewHolder ignores viewType, so the
 * extra row reuses the scene layout.
 */
public class RecyclerSceneAdapter extends RecyclerAdapterBase<RecyclerSceneAdapter.SceneViewHolder, SceneForUI> {

    private static final String TAG = "RecyclerSceneAdapter";
    /**
     * The reference is only assigned here; setData replaces the contents, so getData hands out the
     * same list object for the adapter's whole life.
     */
    private ArrayList<SceneForUI> mData = new ArrayList<>();
    Activity mContext;
    private boolean isShowAllItem = false;
    /**
     * roomId and name are read when the extra row or a recommended row is clicked, not when it is
     * bound, so updateRoomIdAndName also affects rows already on screen.
     */
    public String roomId;
    public String name;
    public HomeHeaderView.HeaderListener listener;

    public RecyclerSceneAdapter(Activity context, String id, String name) {
        this.mContext = context;
        this.roomId = id;
        this.name = name;
    }

    @Override
    public List<SceneForUI> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        int count = mData.size();
        // With 4 scenes and the extra row on, this returns 5 and position 4 binds as the link to
        // the full list.
        return isShowAllItem ? count + 1 : count;
    }

    @Override
    public void setData(List<SceneForUI> data) {
        // The caller's list is copied, so later changes to it do not show until setData is called
        // again.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setHeaderListener(HomeHeaderView.HeaderListener listener) {
        this.listener = listener;
    }

    public void setShowAllItem(boolean isShow) {
        // No notify happens here, so RecyclerView sees the new row count only after a later
        // notify, for example from setData.
        isShowAllItem = isShow;
    }

    public void updateRoomIdAndName(String id, String name) {
        roomId = id;
        this.name = name;
    }

    @Override
    public void onBindViewHolder(SceneViewHolder sceneViewHolder, @SuppressLint("RecyclerView") final int position) {
        // This is assigned only in the scene branch, and the click lambda captures it, so the
        // value is fixed at bind time.
        boolean recomandScene;
        // The trailing extra item opens the full scene list
        if (isShowAllItem && position == getItemCount() - 1) {
            sceneViewHolder.name.setText(mContext.getString(R.string.scene_text_1));
            sceneViewHolder.itemView.setTag(position);
            sceneViewHolder.arrow.setVisibility(View.VISIBLE);
            sceneViewHolder.recommand.setVisibility(View.GONE);
            // A recycled view can already hold focus, so the icon is chosen from the current focus
            // state rather than assumed unfocused.
            boolean focus = sceneViewHolder.itemView.isFocused();
            sceneViewHolder.icon.setImageResource(focus ? R.drawable.scene_icon_selected_all : R.drawable.scene_icon_normal_all);
            sceneViewHolder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, SceneActivity.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("name", name);
                mContext.startActivityForResult(intent, 0x65);
            });
        } else {
            // Only positions below mData.size() reach this branch, because the extra row's index
            // equals size, so the position is a valid data index.
            SceneForUI information = mData.get(position);
            sceneViewHolder.name.setText(information.getName());
            recomandScene = information.isRecomandScene();
            if (recomandScene) {
                sceneViewHolder.arrow.setVisibility(View.VISIBLE);
                sceneViewHolder.recommand.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the arrow's space in the layout, so non-recommended rows line up
                // with recommended ones.
                sceneViewHolder.arrow.setVisibility(View.INVISIBLE);
                sceneViewHolder.recommand.setVisibility(View.GONE);
            }
            sceneViewHolder.icon.setImageResource(mData.get(position).getIconResource(sceneViewHolder.itemView.isFocused()));
            sceneViewHolder.itemView.setTag(position);

            sceneViewHolder.itemView.setOnClickListener((view) -> {
                if (recomandScene) {
                    STAT.mjtv.tv_excute_scene(information.getId(), "main_act", 2);
                    Intent intent = new Intent(mContext, RecommandSceneActivity.class);
                    intent.putExtra("param_id", information.getId());
                    intent.putExtra("param_roomid", roomId);
                    mContext.startActivityForResult(intent, 0x65);
                } else {
                    // The animation starts before the asynchronous call, and neither callback
                    // below touches the progress view.
                    sceneViewHolder.progressView.startProgressAnimation();
                    STAT.mjtv.tv_excute_scene(information.getId(), "main_act", 1);
                    MainDataManager.getInstance()
                            .excuteSceneNew(
                                    mContext,
                                    Long.valueOf(information.getId()),
                                    information.getType(),
                                    new AsyncCallback<Boolean, com.xiaomi.smarthome.frame.Error>() {
                                        @Override
                                        public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                                            // A null error logs an empty detail instead of
                                            // failing.
                                            Log.d(TAG, "onFailure: " + (error != null ? error.getDetail() : ""));
                                        }
                                        @Override
                                        public void onSuccess(Boolean result) {
                                            Log.d(TAG, "onSuccess: excute scene success.  result = " + result);
                                            ToastUtil.showTVMessage(mContext, "正在为你执行「" + information.getName() + "」");
                                        }
                                    });
                }
            });
        }
        sceneViewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFoucus) {
                Log.d(TAG, "onFocusChange: position =  " + position + "  &&count = " + getItemCount() + "   &&hasFoucus" + hasFoucus);
                int count = getItemCount();
                // The listener keeps the position from bind time. If the list has since shrunk,
                // for example a row bound at 5 when only 3 rows remain, it returns before touching
                // the data.
                if (position >= count) {
                    return;
                }
                if (hasFoucus) {
                    sceneViewHolder.arrow.setImageResource(R.drawable.icon_arrow_selected);
                    sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.black));
                    sceneViewHolder.recommand.setTextColor(mContext.getResources().getColor(R.color.black_60_transparent));
                    sceneViewHolder.progressView.setVisibility(View.VISIBLE);
                    // The header is notified only when focus is gained, never when it is lost.
                    if (listener != null) {
                        listener.onHeaderFocus();
                    }
                } else {
                    sceneViewHolder.arrow.setImageResource(R.drawable.icon_arrow_nomal);
                    sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    sceneViewHolder.recommand.setTextColor(mContext.getResources().getColor(R.color.white_50_transparent));
                    sceneViewHolder.progressView.setVisibility(View.GONE);
                }
                // Whether this is the extra row is worked out again from the current count, so a
                // change to isShowAllItem after bind changes which icon source is used.
                if (isShowAllItem && position == getItemCount() - 1) {
                    sceneViewHolder.icon.setImageResource(hasFoucus ? R.drawable.scene_icon_selected_all : R.drawable.scene_icon_normal_all);
                } else {
                    sceneViewHolder.icon.setImageResource(mData.get(position).getIconResource(hasFoucus));
                }
            }
        });
    }


    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new SceneViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scene, parent, false));
    }

    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView recommand;
        ImageView arrow;
        HorizontalProgressView progressView;

        public SceneViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            recommand = itemView.findViewById(R.id.tv_recommand);
            arrow = itemView.findViewById(R.id.right_icon);
            progressView = itemView.findViewById(R.id.progressView_horizontal);
        }
    }
}

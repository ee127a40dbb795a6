/*
 * Binds scenes to TV rows in three modes (normal, edit, sort) for either a home list or a full
 * list, with the list type fixed at construction. setMode rebinds every row. onBindViewHolder sets
 * the shared text and tags the row with mode and position. It then hands off to the edit binding,
 * whose click reports the position to ItemListener, or to the normal binding, whose click runs or
 * opens the scene; sort mode also uses the normal binding. Focus styling goes through viewOnFoucus
 * both at bind time and from each row's focus listener. That path reports focus to ItemListener
 * and, in sort mode on the home list, shows the left and right sort icons. On the home list, a
 * long click in normal mode opens SceneDetailPopWindow.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.camera.utils.ToastUtil;
import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.model.SceneForUI;
import com.xiaomi.smarthome.tv.ui.RecommandSceneActivity;
import com.xiaomi.smarthome.tv.ui.view.SceneDetailPopWindow;
import com.xiaomi.smarthome.tv.ui.view.scene.HorizontalProgressView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerSceneSelectAdapter extends RecyclerAdapterBase<RecyclerSceneSelectAdapter.SceneViewHolder, SceneForUI> {

    private static final String TAG = "RecyclerSceneAdapter";
    /**
     * This may become the caller's own list, or null, through setData, which is why getItemCount
     * checks for null.
     */
    private List<SceneForUI> mData = new ArrayList<>();
    Activity mContext;
    private int mTotalRow = 0;
    /**
     * The constructor sets this to TYPE_HOME or TYPE_ALL. It decides the edit icon, whether long
     * click is wired, whether sort icons show, and the first-row focus request.
     */
    private int mType = TYPE_HOME;
    /**
     * Read during bind and inside the focus and long-click listeners. setMode rebinds all rows so
     * the click handlers match the new mode.
     */
    private int mMode = TYPE_MODE_NORMAL;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_ALL = 2;

    public static final int TYPE_MODE_NORMAL = 0;
    public static final int TYPE_MODE_EDIT = 1;
    public static final int TYPE_MODE_SORT = 2;

    private String mRoomId;
    /**
     * This is cleared on the very first bind of a home-type adapter. If that bind is not position
     * 0, no focus request is ever made.
     */
    private boolean isFirst = true;
    /**
     * This may be null; every use checks it first.
     */
    private ItemListener mItemListener;

    public RecyclerSceneSelectAdapter(Activity activity, int type, String roomId, ItemListener listener) {
        this.mContext = activity;
        this.mType = type;
        this.mRoomId = roomId;
        this.mItemListener = listener;
    }

    @Override
    public List<SceneForUI> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void setData(List<SceneForUI> data) {
        // The adapter shows the caller's own list, so the caller's reorders show after a notify.
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * A full rebind is needed because each row's click handler and right icon are chosen per mode
     * inside onBindViewHolder.
     */
    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SceneViewHolder sceneViewHolder, @SuppressLint("RecyclerView") final int position) {
        if (isFirst && mType == TYPE_HOME) {
            isFirst = false;
            if (position == 0) {
                sceneViewHolder.itemView.requestFocus();
            }
        }
        Log.d(TAG, "onBindViewHolder: focused = " + sceneViewHolder.itemView.isFocused() + "  && position=" + position + " &&mType=" + mType + " &&mode=" + mMode);
        boolean recomandScene;
        SceneForUI information = mData.get(position);
        sceneViewHolder.name.setText(information.getName());
        recomandScene = information.isRecomandScene();
        sceneViewHolder.recommand.setVisibility(recomandScene ? View.VISIBLE : View.GONE);

        // The tag carries both the current mode and the position
        sceneViewHolder.itemView.setTag(position + mMode * 1000);
        // Sort mode binds like normal mode, so a click still runs or opens the scene; the sort
        // icons appear only through viewOnFoucus.
        switch (mMode) {
            case TYPE_MODE_EDIT:
                bindViewHolderEdit(sceneViewHolder, position, information);
                break;
            case TYPE_MODE_SORT:
                bindViewHolderNormal(sceneViewHolder, position, information);
                break;
            case TYPE_MODE_NORMAL:
                bindViewHolderNormal(sceneViewHolder, position, information);
                break;
        }
        // A row that already has focus when rebound, such as after setMode, gets focus styling
        // straight away, because no focus-change event fires for it.
        if (sceneViewHolder.itemView.isFocused()) {
            viewOnFoucus(sceneViewHolder, position, information);
        } else {
            // Holders are reused, so an unfocused row must undo any focus styling left by an
            // earlier bind.
            sceneViewHolder.icon.setImageResource(mData.get(position).getIconResource(false));
            sceneViewHolder.progressView.setVisibility(View.GONE);
            sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        sceneViewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFoucus) {
                Log.d(TAG, "onFocusChange: " + hasFoucus + "  position = " + position + "  &&itemType = " + mType);
                int count = mData.size();
                // The listener keeps the position and scene from bind time; if the list has shrunk
                // below that position, it does nothing.
                if (position >= count) {
                    return;
                }
                if (hasFoucus) {
                    viewOnFoucus(sceneViewHolder, position, information);
                } else {
                    sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    sceneViewHolder.recommand.setTextColor(mContext.getResources().getColor(R.color.white_50_transparent));
                    // Only the focus-loss path resets the container background here.
                    sceneViewHolder.sceneContainer.setBackgroundResource(R.drawable.scene_item_bg2);
                    // In edit mode the right icon stays as the delete or add image when focus is
                    // lost.
                    if (mMode == TYPE_MODE_NORMAL) {
                        sceneViewHolder.rightIcon.setImageResource(R.drawable.icon_arrow_nomal);
                    } else if (mMode == TYPE_MODE_SORT) {
                        sceneViewHolder.iconLeft.setVisibility(View.INVISIBLE);
                        sceneViewHolder.iconRight.setVisibility(View.INVISIBLE);
                        sceneViewHolder.iconUp.setVisibility(View.INVISIBLE);
                        sceneViewHolder.iconDown.setVisibility(View.INVISIBLE);
                    }
                    sceneViewHolder.icon.setImageResource(mData.get(position).getIconResource(false));
                    sceneViewHolder.progressView.setVisibility(View.GONE);
                }
            }
        });

        if (mType == TYPE_HOME) {
            sceneViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "onLongClick:");
                    // In edit or sort mode the long click is consumed without opening the popup,
                    // so no normal click follows it.
                    if (mMode != TYPE_MODE_NORMAL) {
                        return true;
                    }
                    // The last argument is true when the list holds only one scene.
                    SceneDetailPopWindow popWindow = new SceneDetailPopWindow(mContext, v, mData.size() == 1);
                    popWindow.show(v);
                    return true;
                }
            });
        }

    }

    /**
     * In edit mode a click only reports the bind-time position to the listener and never runs the
     * scene. Home lists show a delete icon, other lists an add icon.
     */
    private void bindViewHolderEdit(SceneViewHolder sceneViewHolder, int position, SceneForUI information) {
        sceneViewHolder.rightIcon.setVisibility(View.VISIBLE);
        if (mType == TYPE_HOME) {
            sceneViewHolder.rightIcon.setImageResource(R.drawable.icon_scene_delete);
        } else {
            sceneViewHolder.rightIcon.setImageResource(R.drawable.icon_scene_add);
        }
        sceneViewHolder.itemView.setOnClickListener((view) -> {
            if (mItemListener != null) {
                mItemListener.onItemClick(position);
            }
        });
    }

    /**
     * Handles both normal and sort mode. Recommended scenes show an arrow, and other scenes run
     * directly with a progress animation.
     */
    private void bindViewHolderNormal(SceneViewHolder sceneViewHolder, int position, SceneForUI information) {
        boolean recomandScene = information.isRecomandScene();

        // All four sort icons are hidden, because a reused holder may still show them from a
        // focused row in sort mode.
        sceneViewHolder.iconLeft.setVisibility(View.INVISIBLE);
        sceneViewHolder.iconRight.setVisibility(View.INVISIBLE);
        sceneViewHolder.iconUp.setVisibility(View.INVISIBLE);
        sceneViewHolder.iconDown.setVisibility(View.INVISIBLE);

        // The arrow image is set only for recommended scenes, since the icon is hidden for the
        // rest just below.
        if (recomandScene) {
            sceneViewHolder.rightIcon.setImageResource(sceneViewHolder.itemView.isFocused() ? R.drawable.icon_arrow_selected : R.drawable.icon_arrow_nomal);
        }

        sceneViewHolder.rightIcon.setVisibility(recomandScene ? View.VISIBLE : View.INVISIBLE);
        sceneViewHolder.itemView.setOnClickListener((view) -> {
            if (recomandScene) {
                STAT.mjtv.tv_excute_scene(information.getId(), "list", 2);
                Intent intent = new Intent(mContext, RecommandSceneActivity.class);
                intent.putExtra("param_id", information.getId());
                intent.putExtra("param_roomid", mRoomId);
                // Unlike the edit path, this opens the recommended-scene screen without asking for
                // a result.
                mContext.startActivity(intent);
            } else {
                // The animation starts before the asynchronous call, and neither callback touches
                // the progress view.
                sceneViewHolder.progressView.startProgressAnimation();
                STAT.mjtv.tv_excute_scene(information.getId(), "list", 1);
                MainDataManager.getInstance()
                        .excuteSceneNew(
                                mContext,
                                Long.valueOf(information.getId()),
                                information.getType(),
                                new AsyncCallback<Boolean, com.xiaomi.smarthome.frame.Error>() {
                                    @Override
                                    public void onFailure(com.xiaomi.smarthome.frame.Error error) {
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

    /**
     * Only the left and right icons are shown; up and down stay as bindViewHolderNormal or the
     * focus-loss path left them.
     */
    private void bindViewHolderSort(SceneViewHolder sceneViewHolder, int position) {
        sceneViewHolder.iconLeft.setVisibility(View.VISIBLE);
        sceneViewHolder.iconRight.setVisibility(View.VISIBLE);
    }

    /**
     * This runs both from bind, when the row is already focused, and from the focus listener, so
     * the listener can receive focus callbacks during rebinds as well as on real focus moves.
     */
    private void viewOnFoucus(SceneViewHolder sceneViewHolder, int position, SceneForUI information) {
        if (mItemListener != null) {
            mItemListener.onFocusChange(mType, position);
        }
        sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        sceneViewHolder.recommand.setTextColor(mContext.getResources().getColor(R.color.black_60_transparent));
        sceneViewHolder.icon.setImageResource(mData.get(position).getIconResource(true));
        sceneViewHolder.progressView.setVisibility(View.VISIBLE);

        // Normal mode shows the selected arrow. Sort mode shows the sort icons only on the home
        // list, and edit mode leaves the delete or add icon unchanged.
        if (mMode == TYPE_MODE_NORMAL) {
            sceneViewHolder.rightIcon.setImageResource(R.drawable.icon_arrow_selected);
        } else if (mType == TYPE_HOME) {
            if (mMode == TYPE_MODE_SORT) {
                bindViewHolderSort(sceneViewHolder, position);
            }
        }
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SceneViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scene_select, parent, false));
    }

    /**
     * The holder caches the row's views once, so binds do not look them up again.
     */
    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView recommand;
        ImageView rightIcon;
        ImageView iconLeft;
        ImageView iconRight;
        ImageView iconUp;
        ImageView iconDown;
        LinearLayout sceneContainer;
        HorizontalProgressView progressView;

        public SceneViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            recommand = itemView.findViewById(R.id.tv_recommand);
            rightIcon = itemView.findViewById(R.id.right_icon);
            iconLeft = itemView.findViewById(R.id.litter_icon_left);
            iconRight = itemView.findViewById(R.id.litter_icon_right);
            iconUp = itemView.findViewById(R.id.litter_icon_up);
            iconDown = itemView.findViewById(R.id.litter_icon_down);
            sceneContainer = itemView.findViewById(R.id.scene_container);
            progressView = itemView.findViewById(R.id.progressView_horizontal);
        }
    }

    /**
     * onItemClick comes only from edit-mode clicks. onFocusChange gets this adapter's type and the
     * focused position from viewOnFoucus.
     */
    public interface ItemListener {
        void onItemClick(int postion);

        void onFocusChange(int type, int position);
    }
}

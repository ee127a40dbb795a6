/*
 * Shows the camera list as a two-column grid in which each visible cell plays its camera at LOW
 * quality while attached to the window. The activity hands in devices through setCameraDevices,
 * and a weak reference to it receives the focused or clicked position in its mIndex, so rebinding
 * can put focus back on that cell. Focus changes inside the grid are forwarded by adapter position
 * to an optional OnFocusedChildListener, and a click opens that device in the activity's
 * single-camera view. Up and down arrow icons appear and disappear as the grid scrolls.
 */
package com.xiaomi.cameragroup.player;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class CameraListFragment extends Fragment {

    private static final String TAG = "CameraListFragment";

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    private List<TVCameraDevice> mCameras;
    private LayoutInflater mLayoutInflater;

    /**
     * This is the first visible position, refreshed on scroll and on click. It lives on the
     * fragment, not the view, so a recreated view scrolls back to it in onCreateView.
     */
    private int mListScrollPosition = 0;
    private int mLastScrollPosition = 0;
    private OnFocusedChildListener mOnFocusedChildListener = null;

    private ImageView iconTop;
    private ImageView iconDown;
    /**
     * Held weakly so the fragment does not keep the activity alive. Every read checks for a
     * cleared reference and a finishing activity before writing mIndex.
     */
    private WeakReference<YiCamerasPlayerActivity> mActivity = null;

    /**
     * A fragment built through the no-arg constructor has no activity reference, so it skips all
     * mIndex bookkeeping.
     */
    public static CameraListFragment newInstance(YiCamerasPlayerActivity activity) {
        CameraListFragment fragment = new CameraListFragment();
        fragment.setActivity(activity);
        return fragment;
    }

    private void setActivity(YiCamerasPlayerActivity activity) {
        this.mActivity = new WeakReference<YiCamerasPlayerActivity>(activity);
    }

    public CameraListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = inflater.inflate(LayoutIds.camera_list_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);

        // Two columns combined with half-height cells (see onCreateViewHolder) show a 2x2 page.
        // That is why more than four cameras turns on the down arrow below, which requires
        // setCameraDevices to have been called first.
        mLayoutManager = new GridLayoutManager(container.getContext(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(new CameraListAdapter());
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager.scrollToPosition(this.mListScrollPosition);
        // Registered on the view tree rather than on single cells. It is removed in onDestroyView
        // so a destroyed view does not keep calling back.
        mRecyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(this.mFocusChangeListener);

        iconTop = view.findViewById(ViewIds.icon_top);
        iconDown = view.findViewById(ViewIds.icon_down);
        if (mCameras != null && mCameras.size() > 4) {
            iconDown.setVisibility(View.VISIBLE);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mListScrollPosition = mLayoutManager.findFirstVisibleItemPosition();
                mLastScrollPosition = mLayoutManager.findLastVisibleItemPosition();
                Log.e(TAG, "onScrolled: " + mListScrollPosition + "  " + mLastScrollPosition);
                // Positions 0 and 1 form the top row, so the up arrow shows only once position 2
                // or later is the first visible item.
                if (mListScrollPosition < 2) {
                    iconTop.setVisibility(View.GONE);
                } else {
                    iconTop.setVisibility(View.VISIBLE);
                }
                // With 6 cameras, size minus 2 is 4, so the down arrow hides only when position 5,
                // the last item, is visible.
                if (mLastScrollPosition > mCameras.size() - 2) {
                    iconDown.setVisibility(View.GONE);
                } else {
                    iconDown.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.mFocusChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        YiCamerasPlayerActivity.sCurrentPlayDid = "ALL";
    }

    /**
     * Stores the list reference without notifying the adapter, so later changes appear only on the
     * next bind or view creation.
     */
    public void setCameraDevices(List<TVCameraDevice> cameras) {
        mCameras = cameras;
    }

    private class CameraListAdapter extends RecyclerView.Adapter<CameraViewHolder> {
        private int mSkipDelayCount = 0;

        @Override
        public int getItemCount() {
            return mCameras == null ? 0 : mCameras.size();
        }

        @Override
        public void onBindViewHolder(CameraViewHolder holder, int position) {
            holder.setCameraDevice(mCameras.get(position));
            // The position is kept as the tag so the focus lambda below can read it back and copy
            // it into activity.mIndex.
            holder.itemView.setTag(position);
            holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    int index = (int) view.getTag();
                    if (mActivity != null) {
                        YiCamerasPlayerActivity activity = mActivity.get();
                        if (activity != null && !activity.isFinishing()) {
                            activity.mIndex = index;
                        }
                    }
                }
            });
            if (mActivity != null) {
                YiCamerasPlayerActivity activity = mActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    // Focus moves to whichever cell matches the activity's recorded index, so
                    // rebinding restores focus to the last focused or clicked camera.
                    if (position == activity.mIndex) {
                        holder.itemView.requestFocus();
                    }
                }
            }
        }

        @Override
        public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(LayoutIds.camera_play_item, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each cell takes half of the parent's width and height, giving four cells per screen.
            // This relies on the parent already having been laid out, since an unmeasured view
            // reports 0.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(parent.getWidth() / 2, parent.getHeight() / 2);
            } else {
                layoutParams.width = parent.getWidth() / 2;
                layoutParams.height = parent.getHeight() / 2;
            }
            view.setLayoutParams(layoutParams);

            CameraViewHolder holder = new CameraViewHolder(view);
            view.setOnClickListener(mCameraItemClickListener);
            return holder;
        }

        @Override
        public void onViewAttachedToWindow(CameraViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Playback follows window attachment: a cell entering view is activated at LOW quality
            // and started with the "list" tag, and onViewDetachedFromWindow deactivates it.
            holder.mCameraView.setActive(true);
            holder.mCameraView.setQuality(TVCameraDevice.VideoQuality.LOW);

            mSkipDelayCount++;
            Log.e(TAG, "onViewAttachedToWindow: handleMessageDelay :" + mSkipDelayCount);

            holder.mCameraView.startPlay("list");

            LogUtil.e("guid", " onViewAttachedToWindow ");

        }

        @Override
        public void onViewDetachedFromWindow(CameraViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            LogUtil.e("guid", " onViewDetachedFromWindow ");

            holder.mCameraView.setActive(false);
        }

    }

    private static class CameraViewHolder extends RecyclerView.ViewHolder {
        final CameraView mCameraView;

        public CameraViewHolder(View itemView) {
            super(itemView);

            // Each holder keeps one CameraView for its lifetime, and setCameraDevice only swaps
            // the device when the holder is rebound.
            mCameraView = new CameraViewImpl(itemView, 2);
        }

        public void setCameraDevice(TVCameraDevice device) {
            mCameraView.setCameraDevice(device);
        }
    }

    private ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            if (mOnFocusedChildListener != null) {
                // The listener sees focus changes across the whole window, so only views whose
                // direct parent is the grid are turned into adapter positions.
                if (newFocus != null && newFocus.getParent() == mRecyclerView) {
                    final int index = mLayoutManager.getPosition(newFocus);
                    LogUtil.d(TAG, "on focused camera: " + index);
                    mOnFocusedChildListener.onFocusChild(index);
                }
            }
        }

    };

    public void setOnFocusedChildListener(OnFocusedChildListener l) {
        mOnFocusedChildListener = l;
        // Reports position 0 at once so the new listener starts in step before any focus event. A
        // null argument throws here.
        mOnFocusedChildListener.onFocusChild(0);
    }

    public interface OnFocusedChildListener {
        void onFocusChild(int index);
    }

    private View.OnClickListener mCameraItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The layout position doubles as the index into mCameras, because the adapter binds
            // position i to mCameras.get(i).
            int index = mRecyclerView.getChildLayoutPosition(v);
            // Refreshing the saved first visible position lets the list return to this scroll
            // offset when its view is recreated.
            mListScrollPosition = mLayoutManager.findFirstVisibleItemPosition();
            mLastScrollPosition = mLayoutManager.findLastVisibleItemPosition();
            for (int i = mListScrollPosition; i <= mLastScrollPosition; i++) {
            }
            TVCameraDevice camera = mCameras.get(index);
            ((YiCamerasPlayerActivity) getActivity()).showOneCamera(camera, true);
            StatHelper.recordCameraActionEvent("camera_list_to_one");
            // Recording the clicked index lets onBindViewHolder return focus to this cell when the
            // list is shown again.
            if (mActivity != null) {
                YiCamerasPlayerActivity activity = mActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.mIndex = index;
                }
            }
        }
    };
}

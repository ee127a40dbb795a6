/*
 * Shows every CameraPlayer in a two-column grid, where each cell is half the list's width and
 * height. A player starts at LOW quality when its cell is attached and stops when the cell is
 * detached. Clicking a cell stops the other visible players and asks YiCamerasPlayerActivity to
 * show the clicked one full screen. Focus changes are reported by adapter index to an optional
 * listener. When the view is destroyed, every player's view is cleared.
 */
package com.xiaomi.camera.player;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.xiaomi.camera.CameraDevice;
import com.yicamera.camera.R;

import java.util.List;

public class CameraListFragment extends Fragment {

    private LayoutInflater layoutInflater;
    /**
     * Set by setPlayers before the view is built. The adapter and the click handler index into
     * this list by layout position.
     */
    private List<CameraPlayer> players;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Saved on each click and reused in onCreateView, so coming back from full screen scrolls the
     * grid to the same place.
     */
    private int firstVisiblePosition = 0;

    private OnFocusedChildListener focusedChildListener = null;

    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // Only direct children of the grid count. Focus moving into a nested view or another
            // part of the screen is ignored.
            if (focusedChildListener != null && newFocus != null && newFocus.getParent() == recyclerView) {
                int index = layoutManager.getPosition(newFocus);
                Log.d("CameraListFragment", "on focused camera: " + index);
                focusedChildListener.onChildFocused(index);
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int postion = recyclerView.getChildLayoutPosition(v);
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // The clicked player keeps streaming, so full screen can take it over without
            // reconnecting. Only positions the grid currently shows are stopped, because
            // off-screen cells were already stopped on detach.
            for (int i = firstVisiblePosition; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                if (i != postion) {
                    players.get(i).stop();
                }
            }

            CameraPlayer player = players.get(postion);
            ((YiCamerasPlayerActivity) getActivity()).showPlayer(player, true);
        }
    };

    public static CameraListFragment newInstance() {
        return new CameraListFragment();
    }

    public void setPlayers(List<CameraPlayer> players) {
        this.players = players;
    }

    public void setOnFocusedChildListener(OnFocusedChildListener l) {
        focusedChildListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.camera_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Two columns. Together with the half-height cells below, this gives a 2x2 view of four
        // cameras at a time.
        layoutManager = new GridLayoutManager(container.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new CameraListAdapter());
        recyclerView.setHasFixedSize(true);
        layoutManager.scrollToPosition(firstVisiblePosition);
        // Removed again in onDestroyView. Without that, the anonymous listener would keep
        // reporting focus from a discarded view tree.
        recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        // Clears the players' views so frames and state updates stop going to cells of the
        // destroyed grid.
        if (players != null) {
            for (CameraPlayer player : players) {
                player.attachView((CameraView) null);
            }
        }
    }

    /**
     * Holds the CameraViewImpl built over the cell layout and the player last bound to it. The
     * attach and detach callbacks use that player.
     */
    private static class CameraViewHolder extends RecyclerView.ViewHolder {

        final CameraViewImpl viewImpl;
        private CameraPlayer player;

        public CameraViewHolder(View itemView) {
            super(itemView);
            viewImpl = new CameraViewImpl(itemView);
        }

        public void bindPlayer(CameraPlayer player) {
            this.player = player;
            this.player.attachView(viewImpl);
        }
    }

    private class CameraListAdapter extends RecyclerView.Adapter<CameraViewHolder> {

        @Override
        public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.camera_play_fragment, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each cell gets half the parent's current size. For example, a 1920x1080 parent gives
            // 960x540 cells.
            if (params == null) {
                params = new ViewGroup.LayoutParams(parent.getWidth() / 2, parent.getHeight() / 2);
            } else {
                params.width = parent.getWidth() / 2;
                params.height = parent.getHeight() / 2;
            }
            view.setLayoutParams(params);

            CameraViewHolder holder = new CameraViewHolder(view);
            view.setOnClickListener(itemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(CameraViewHolder holder, int position) {
            // Binding attaches the player to this cell's view. A recycled holder hands its view to
            // the new player.
            holder.bindPlayer(players.get(position));
        }

        @Override
        public int getItemCount() {
            return players == null ? 0 : players.size();
        }

        @Override
        public void onViewAttachedToWindow(CameraViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The view is marked visible before refreshView, because CameraPlayer only updates
            // visible views. The grid requests LOW quality to keep several streams light.
            holder.viewImpl.setViewVisible(true);
            holder.player.refreshView();
            holder.player.play();
            holder.player.setVideoQuality(CameraDevice.VideoQuality.LOW);
        }

        @Override
        public void onViewDetachedFromWindow(CameraViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Hiding first stops refreshes reaching an off-screen cell. stop also cancels any
            // pending reconnect.
            holder.viewImpl.setViewVisible(false);
            holder.player.stop();
        }
    }

    /**
     * Receives the grid position of the focused cell.
     */
    public interface OnFocusedChildListener {

        public void onChildFocused(int index);
    }
}

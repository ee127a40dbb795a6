/*
 * Shows a list of room names in which the row at originPosition is drawn focused and selected,
 * with its right icon visible, when bound. After that, focus changes move the selection and the
 * icon from row to row, and selectedPosition records the last focused row. Clicks report the row's
 * position to the ItemListener.
 */
package com.xiaomi.smarthome.tv.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerRoomAdapter extends RecyclerAdapterBase<RecyclerRoomAdapter.MyViewHolder, String> {
    private Context mContext;
    private List<String> mData = new ArrayList<>();
    private ItemListener mItemListener;
    public static final String TAG = "RecyclerRoomAdapter";
    /**
     * Last row that gained focus, or the origin row when it is bound; starts at 0.
     */
    public int selectedPosition = 0;
    /**
     * Row to highlight on bind, set from the constructor. -1 or any position outside the list
     * highlights nothing.
     */
    public int originPosition = -1;
    public interface ItemListener {
        public void onItemClick(int pos);
    }

    public RecyclerRoomAdapter(Context context, int position, ItemListener itemListener) {
        mContext = context;
        mItemListener = itemListener;
        originPosition = position;
    }

    @Override
    public List<String> getData() {
        return mData;
    }

    @Override
    public void setData(List<String> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
    }

    @Override
    public RecyclerRoomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.room_tab_view, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerRoomAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The origin row becomes selectedPosition and requests focus only if it does not already
        // hold it. Every other row is cleared and its icon hidden.
        if(originPosition == position){
            selectedPosition = position;
            if (!holder.itemView.hasFocus()) {
                holder.itemView.requestFocus();
            }
            holder.itemView.setSelected(true);
            holder.mRightIcon.setVisibility(View.VISIBLE);
        }else {
            holder.itemView.clearFocus();
            holder.itemView.setSelected(false);
            holder.mRightIcon.setVisibility(View.GONE);
        }
        holder.mNameV.setText(mData.get(position));
        // The position is captured at bind time and passed to the listener; a null listener
        // ignores clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(position);
                }
            }
        });
        // Focus gain selects the row, shows its icon and updates selectedPosition. Loss hides the
        // icon but leaves selectedPosition unchanged.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    selectedPosition = position;
                    holder.itemView.setSelected(true);
                    holder.mRightIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.itemView.setSelected(false);
                    holder.mRightIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameV;
        private ImageView mRightIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            mNameV = itemView.findViewById(R.id.room_name_v);
            mRightIcon = itemView.findViewById(R.id.icon);
            // The typeface is set once per holder, not on every bind.
            mNameV.setTypeface(FontUtils.getTypefaceLanProMedium());
        }
    }
}
